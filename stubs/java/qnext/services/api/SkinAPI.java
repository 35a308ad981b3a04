/* Stand-in for the host application's plug-in API (the host is not part of this project). */
package qnext.services.api;

import javax.swing.JFrame;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinUtility;

public class SkinAPI
{
    private final Skin skin;
    private final JFrame mainFrame;

    public SkinAPI(Skin skin, JFrame mainFrame)
    {
        this.skin = skin;
        this.mainFrame = mainFrame;
    }

    public Skin getSkin()
    {
        return skin;
    }

    public SkinUtility getUtility()
    {
        return skin.utility;
    }

    /** The host's main window; there is one. */
    public JFrame getFrame(int id)
    {
        return mainFrame;
    }

    /** Loads a frame view file from the class path; null when it cannot. */
    public Object loadSkinExtension(Object context, String file, String path)
    {
        return skin.utility.loadView(file) ? file : null;
    }
}
