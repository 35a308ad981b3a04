package qnext.external.services.common.util.text;

/**
 * Text constants shared by the formatters.
 */
public interface TextConstants
{
    /**
     * Read once at class load, with "\n" when the property is not set.
     */
    public static final String NEW_LINE = System.getProperty("line.separator", "\n");
}
