/*
 * Describes a service to the plug-in base. Subclasses supply the names and a version number, and
 * the PluginConstants accessors map onto them: getIdentifier returns the HTTP name,
 * getIdentification returns the service id, and getVersion returns the number as text.
 */
package qnext.external.services.base;

import qnext.external.services.plugin.PluginConstants;

/**
 * Names of a service; the plug-in bases read them through PluginConstants.
 */
public abstract class AbstractService implements PluginConstants
{
    public static final int PROPERTY_DISPLAY_NAME = 4;
    public static final int PROPERTY_SERVICE_NAME = 5;

    protected AbstractService()
    {
    }

    public abstract String getServiceName();

    public abstract String getServiceId();

    public abstract String getHttpName();

    public abstract String getDisplayName();

    public abstract String getRootName();

    public abstract String getTitle();

    protected abstract int getVersionNumber();

    public String getProperty(int id)
    {
        // Only ids 4 and 5 are answered; any other id gives null rather than an exception.
        switch (id)
        {
            case PROPERTY_DISPLAY_NAME:
                return getDisplayName();
            case PROPERTY_SERVICE_NAME:
                return getServiceName();
            default:
                return null;
        }
    }

    public String getIdentifier()
    {
        return getHttpName();
    }

    public String getIdentification()
    {
        return getServiceId();
    }

    public String getVersion()
    {
        // A version number of 3 comes back as the string "3".
        return String.valueOf(getVersionNumber());
    }
}
