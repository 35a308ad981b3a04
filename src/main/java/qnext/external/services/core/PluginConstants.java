package qnext.external.services.core;

/**
 * Names and version a plug-in base reads from its service.
 */
public interface PluginConstants
{
    /**
     * @param id 4 the display name, 5 the service name
     */
    public String getProperty(int id);

    /**
     * The id of the HTTP application.
     */
    public String getIdentifier();

    /**
     * The id of the live zone.
     */
    public String getIdentification();

    /**
     * The version as text; AbstractService gives its version number in decimal.
     */
    public String getVersion();
}
