/*
 * Opens an AccountsPanel on show, owned by the focused window and given the current controller. On
 * hide, a listener destroys the panel and clears the field, so the next show builds a new one.
 * Both show and hide check the event thread first.
 */
package qnext.external.services.qnextmypc.dialog;

import com.qnext.skin.SkinFrameAdapter;

import java.awt.Window;

import javax.swing.FocusManager;

import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.properties.table.AccountsPanel;
import qnext.external.services.skin.widget.ColorParser;
import qnext.services.api.SkinAPI;

final class DialogHandleImpl
    implements DialogHandle
{
    private final SkinAPI skinApi;
    private FrameController controller;
    /**
     * Null when no panel is open; set by show and cleared by the windowHidden listener.
     */
    private AccountsPanel dialog = null;
    
    public DialogHandleImpl(SkinAPI skinApi)
    {
        this.skinApi = skinApi;
    }
    
    public void show()
    {
        MyPCLog.getInstance().checkEventThread("SrvGui");
        try
        {
            if (null == dialog)
            {
                // The focused window can be null when the application has no focus; the panel is
                // then built with a null owner.
                Window frame = FocusManager.getCurrentManager().getFocusedWindow();
                // The controller is passed only here, so setController has to be called before
                // show to reach a new panel.
                dialog = new AccountsPanel(skinApi, frame, controller);
                SkinFrameAdapter sfl = new SkinFrameAdapter()
                {
                    public void windowHidden()
                    {
                        dialog.removeFrameListener(this);
                        dialog.destroy();
                        dialog = null;
                    }
                };
                dialog.addFrameListener(sfl);
            }
            dialog.setFrameVisible(true);
        }
        catch (Throwable t)
        {
            MyPCLog.getInstance().logException("SrvGui", t);
        }
    }
    
    public void hide()
    {
        MyPCLog.getInstance().checkEventThread("SrvGui");
        // Deferred through ColorParser.invokeLater; the null check covers a panel already
        // destroyed by the time it runs.
        ColorParser.invokeLater(new Runnable()
        {
            public void run()
            {
                if (null != dialog)
                {
                    dialog.setFrameVisible(false);
                }
            }
        });
    }
    
    public void handleError(Throwable t)
    {
        MyPCLog.getInstance().logException("SrvGui", t);
    }
    
    public void setController(FrameController controller)
    {
        this.controller = controller;
    }

    public FrameController getController()
    {
        return controller;
    }

}
