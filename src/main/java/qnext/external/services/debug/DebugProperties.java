package qnext.external.services.debug;

import qnext.services.api.DebugPropertyFile;

/** used to check for debug properties */
public class DebugProperties implements BaseLogger.LogConfig {

    /////////////////////////
    // ### Members ####
    private DebugPropertyFile propertyFile = null;

    /** The prefix to make this properties unique to the module! */
    protected final String prefix;

    /** Passes in the short name of the module's properties. The full module's
     * name is the lower-cased short prefix with "_dev" concatenated.
     * @param entityShortName The short code name of the module's properties.
     */
    public DebugProperties(final String entityShortName) {
        // A null name is rejected up front, since the constructor uses it to build the property
        // file name.
        if (null == entityShortName) {
            throw new NullPointerException("prefix");
        }
        this.prefix = entityShortName;
        try {
            // The file name is the lower-cased prefix plus "_dev"; for example, "Net" becomes
            // "net_dev".
            final String propName = entityShortName.toLowerCase() + "_dev";
            propertyFile = new DebugPropertyFile(propName);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up optional debug properties associated with a module.
     *
     * @param key
     *            The module's property string to check.
     * @return The corresponding result value, or {@code null} if there is none.
     */
    public String lookup(final String key) {
        String result = null;
        if (null != propertyFile) {
            try {
                result = propertyFile.getProperty(key);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}// DebugProperties
