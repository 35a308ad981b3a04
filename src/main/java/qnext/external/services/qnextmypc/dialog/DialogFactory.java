/*
 * Builds skinned dialogs through the SkinAPI utility. loadFrame loads a frame definition from a
 * skin XML file under SKIN_PATH when the skin does not yet know it, so a later createDialog can
 * refer to it by id. The two createDialog variants differ in owner choice and in the exception
 * thrown when creation fails.
 */
package qnext.external.services.qnextmypc.dialog;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.external.services.qnextmypc.MyPCLog;
import qnext.services.api.SkinAPI;

public final class DialogFactory
{

    /**
     * Resource folder for skin files; it has no trailing slash, so loadFrame inserts one.
     */
    static final String SKIN_PATH = "qnext/external/services/qnextmypc";

    /**
     * For id MYPC.CONNECT it loads qnext/external/services/qnextmypc/MYPC.CONNECT.xml. It throws
     * SkinException if loading returns null or the frame is still unknown afterwards, and does
     * nothing when the frame already exists.
     */
    public final static void loadFrame(SkinAPI skinApi, String id, Object skinContext) throws SkinException
    {
        if (false == skinApi.getUtility().frameExists(id))
        {
            String skinFile = SKIN_PATH
                    + (SKIN_PATH.endsWith("/") ? "" : "/")
                    + id + ".xml";

            if (null == skinApi.loadSkinExtension(skinContext, skinFile, SKIN_PATH))
            {
                throw new SkinException("Cannot load skin file: " + skinFile);
            }

            if (false == skinApi.getUtility().frameExists(id))
            {
                throw new SkinException("Cannot load properly frame: " + id);
            }
        }
    }
    
    /**
     * Always owned by frame 0, with no owner choice; failure is reported as the checked
     * SkinException.
     */
    static final SkinDialog createDialog(SkinAPI skinApi, String frameId, ApplicationCallback callback)
        throws SkinException
    {
        SkinDialog dialog = skinApi.getUtility().createSkinDialog(
            callback, skinApi.getFrame(0), frameId, false, null);
        if (null == dialog)
        {
            throw new SkinException("Cannot create skin dialog with frame id: " + frameId);
        }
        return dialog;
    }
    
    /**
     * The runtime type of owner selects the JFrame or JDialog overload; any other owner, including
     * null, gives an unowned dialog. Failure is reported as an unchecked IllegalStateException.
     */
    public final static SkinDialog createDialog(SkinAPI skinApi, Window owner, String frameId, ApplicationCallback callback)
    {
        SkinDialog dialog;
        if (owner instanceof JFrame)
        {
            dialog = skinApi.getUtility().createSkinDialog(callback, (JFrame)owner, frameId, false, null);
        }
        else if( owner instanceof JDialog )
        {
            dialog = skinApi.getUtility().createSkinDialog(callback, (JDialog)owner, frameId, false, null);
        }
        else
        {
            // No usable owner: create an unowned dialog and give its owner frame the main icon
            MyPCLog.getInstance().logInfo("SrvGui", "Null owner for frame" + frameId);
            dialog = skinApi.getUtility().createSkinDialog(callback, (JFrame)null, frameId, false, null);
            if (dialog.getOwner() instanceof Frame)
            {
                Image icon = skinApi.getFrame(0).getIconImage();
                ((Frame)dialog.getOwner()).setIconImage( icon );
            }
        }
        if (null == dialog)
        {
            throw new IllegalStateException("Cannot create skin dialog with frame id: " + frameId);
        }
        return dialog;
    }
}
