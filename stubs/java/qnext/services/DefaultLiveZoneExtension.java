/* Stand-in for the host application's plug-in base classes (the host is not part of this project). */
package qnext.services;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.services.api.LiveExtensionAPI;

public abstract class DefaultLiveZoneExtension implements LiveZonePanel
{
    protected LiveExtensionAPI api;
    private final JPanel zonePanel = new JPanel(new java.awt.BorderLayout());

    /** The host hands the zone its API before it initializes it. */
    public final void attach(LiveExtensionAPI api)
    {
        this.api = api;
    }

    public void initialize(boolean restoreState, Hashtable arguments)
    {
    }

    /** Closing a zone takes it out of the host. */
    public void close()
    {
        if (null != api)
        {
            api.remove(this);
        }
    }

    public void serverInitialized()
    {
    }

    public JComponent getZonePanel()
    {
        return zonePanel;
    }
}
