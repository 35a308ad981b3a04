package qnext.external.services.skin;

/**
 * String table providing general access to strings in a single table.
 *
 */
public interface StringResources
{
    /**
     * DefaultUiDefaults maps this id to UNKNOWN_STRING.
     */
    String DEFAULT_STRING_UID = "IDS_DEFAULT";
    /**
     * Returned by both implementations when a string cannot be found, so callers need not check
     * for null.
     */
    String UNKNOWN_STRING = "???";
    
    /**
     * Get string from the string table given the identifier uidString.
     * @param uidString The string identifier to lookup in the string table.
     * @return The localized string corresponding to uidString.
     */
    String getString(String uidString);

    /**
     * Get string from the string table given the identifier uidString and substituting values from parameters to make
     * the string specific to those values.
     * @param uidString The string identifier to lookup in the string table.
     * @param values The values to format into the string if uidString is found.
     * @return The localized string corresponding to uidString.
     */
    String getFormattedString(String uidString, Object[] values);
}
