/* Stand-in for the host application's plug-in API (the host is not part of this project). */
package qnext.services.api;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.WindowConstants;

import com.qnext.skin.SkinFrame;

import qnext.client.implement.LiveZonePanel;
import qnext.services.DefaultLiveZoneExtension;

/** The host's live-zone API: each zone instance is shown in a host window of its own. */
public class LiveExtensionAPI extends BaseAPI
{
    private final Map<String, String> configurations = new ConcurrentHashMap<String, String>();
    private final Map<String, Supplier<DefaultLiveZoneExtension>> factories = new ConcurrentHashMap<String, Supplier<DefaultLiveZoneExtension>>();
    private final Map<LiveZonePanel, SkinFrame> windows = new ConcurrentHashMap<LiveZonePanel, SkinFrame>();
    private final List<LiveZonePanel> instances = new CopyOnWriteArrayList<LiveZonePanel>();

    public LiveExtensionAPI(SkinAPI skin, Map<String, Object> instanceData)
    {
        super(skin, instanceData, null, 0);
    }

    /** The host registers how to build a zone of each plug-in id. */
    public void register(String id, Supplier<DefaultLiveZoneExtension> factory)
    {
        factories.put(id, factory);
    }

    public String getConfiguration(String id)
    {
        return configurations.get(id);
    }

    public void setConfiguration(String id, String value)
    {
        configurations.put(id, value);
    }

    public LiveZonePanel create(String id, Hashtable arguments)
    {
        DefaultLiveZoneExtension zone = factories.get(id).get();
        zone.attach(this);
        SkinFrame window = new SkinFrame(id);
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                zone.close();
            }
        });
        window.getSkinContentPane().setLayout(new java.awt.BorderLayout());
        window.getSkinContentPane().add(zone.getZonePanel());
        window.setSize(800, 600);
        windows.put(zone, window);
        instances.add(zone);
        window.setTitle(zone.getName());
        window.setVisible(true);
        // Initialised once the caller has the zone and its window is shown.
        javax.swing.SwingUtilities.invokeLater(() -> zone.initialize(false, arguments));
        return zone;
    }

    public void activate(LiveZonePanel zone)
    {
        SkinFrame window = windows.get(zone);
        if (null != window)
        {
            window.toFront();
        }
    }

    public LiveZonePanel[] getInstances(String id)
    {
        return instances.toArray(new LiveZonePanel[0]);
    }

    public void close(LiveZonePanel zone)
    {
        zone.close();
    }

    public void remove(LiveZonePanel zone)
    {
        instances.remove(zone);
        SkinFrame window = windows.remove(zone);
        if (null != window)
        {
            window.dispose();
        }
    }
}
