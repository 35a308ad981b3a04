/*
 * Shows error dialogs over frame 0, with titles and texts looked up in MyPCMessageKeys. showError
 * reposts itself to the Swing event thread when called elsewhere. Since USE_SIMPLE_DIALOG is
 * false, it always uses CommonDialog. The key-based methods build on showError, and
 * showStandardErrors shows four fixed messages.
 */
package qnext.external.services.qnextmypc.dialog;

import com.qnext.common.dialog.common.CommonDialog;
import com.qnext.common.dialog.common.SimpleDialog;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.qnextmypc.MyPCMessageKeys;
import qnext.external.services.skin.widget.ColorParser;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class ErrorReporter
{
    /**
     * Unboxed when tested in showError; false selects CommonDialog.
     */
    private static final Boolean USE_SIMPLE_DIALOG = false;
    
    private final BaseAPI api;
    private final SkinAPI skinApi;
    private final MyPCMessageKeys messageKeys;
    private final JFrame frame;
    
    public ErrorReporter(BaseAPI api, MyPCMessageKeys messageKeys)
    {
        this.api = api;
        this.messageKeys = messageKeys;
        // The skin API comes from the base API through ColorParser, and frame 0 becomes the parent
        // of every dialog.
        this.skinApi = ColorParser.getSkinAPI(api);
        this.frame = skinApi.getFrame(0);
    }
    
    public void showError(final String title, final String message)
    {
        if (null == message)
        {
            throw new NullPointerException("message");
        }
        // The null check above runs on the caller's thread, so a null message fails there and not
        // in the queued call.
        if (false == SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showError(title, message);
                }
            });
        }
        else if (USE_SIMPLE_DIALOG)
        {
            SimpleDialog.showErrorDialog(api, frame, title, message, 0);
        }
        else
        {
            CommonDialog.showErrorDialog(skinApi, frame, title, message, 1);
        }
    }
    
    public void showErrorMessage(String message)
    {
        // The title always comes from MYPC.SRV.MSG.title.errdialog; only the message varies.
        showError(messageKeys.getString("MYPC.SRV.MSG.title.errdialog"), message);
    }

    public void showErrorKey(String key)
    {
        showErrorMessage(messageKeys.getString(key));
    }
    
    /**
     * Calls showErrorKey for four keys in a fixed order, so four separate dialogs are requested.
     */
    public void showStandardErrors()
    {
        showErrorKey("MYPC.SRV.MSG.unsupproted.bitdepth");
        showErrorKey("MYPC.SRV.MSG.cannot.load.lib");
        showErrorKey("MYPC.SRV.MSG.out.of.memory");
        showErrorKey("MYPC.SRV.MSG.err.system");
    }
}
