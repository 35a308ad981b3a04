/* Stand-in for the host application's plug-in API (the host is not part of this project). */
package qnext.services.api;

import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.qnext.skin.SkinPopupMenu;

/** What the host gives every plug-in: its skin, its instance data and its configuration store. */
public class BaseAPI
{
    public SkinAPI skin;
    private final Map<String, Object> instanceData;
    private final Runnable configurationWriter;
    private final int clientThreadID;

    /**
     * @param instanceData the host's store of plug-in instance data
     * @param configurationWriter run when the plug-in asks the host to store its configuration
     */
    public BaseAPI(SkinAPI skin, Map<String, Object> instanceData, Runnable configurationWriter, int clientThreadID)
    {
        this.skin = skin;
        this.instanceData = (null != instanceData) ? instanceData : new ConcurrentHashMap<String, Object>();
        this.configurationWriter = configurationWriter;
        this.clientThreadID = clientThreadID;
    }

    /** The host's address table is not here: every id is unknown. */
    public String getURL(String uid)
    {
        return null;
    }

    public void performContactPopup(SkinPopupMenu popup, int uid, MouseEvent e)
    {
        if (null != popup)
        {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void setInstanceData(String key, String value, boolean global)
    {
        instanceData.put(key, value);
    }

    public Object getInstanceData(String key)
    {
        return instanceData.get(key);
    }

    public void writeConfiguration()
    {
        if (null != configurationWriter)
        {
            configurationWriter.run();
        }
    }

    public int getClientThreadID()
    {
        return clientThreadID;
    }
}
