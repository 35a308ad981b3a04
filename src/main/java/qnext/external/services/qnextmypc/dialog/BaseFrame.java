/*
 * Base class for the skinned dialogs: the constructor creates the dialog through DialogFactory,
 * looks up its controls, prepares a status line and registers with the FrameController. destroy
 * unregisters the frame and disposes the dialog, so subclasses must call it last. Every controller
 * update is turned into a deferred call to the subclass's refresh through ColorParser.invokeLater.
 * setFrameVisible and showStatus are shared helpers for showing the frame and reporting messages.
 */
package qnext.external.services.qnextmypc.dialog;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinFrameListener;
import com.qnext.skin.SkinWindow;
import com.qnext.skin.StatusControl;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;

import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.skin.widget.SkinComponentLookup;
import qnext.external.services.skin.widget.StatusHolder;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.services.api.SkinAPI;

public abstract class BaseFrame implements UpdateListener {
    private static final boolean debugEnabled = MyPCLog.DEBUG;
    
    /**
     * Skin name of the status control looked up in every frame.
     */
    private static final String statusName = "Status";

    protected final String uid;

    protected final SkinAPI skinApi;

    protected final FrameController model;

    protected final SkinComponentLookup controls;

    protected final SkinDialog dialog;
    
    private final StatusHolder statusHolder;
    
    /**
     * Set only when the status label is an InstanceLabel; otherwise showStatus falls back to
     * statusHolder.
     */
    private StatusControl statusControl = null;

    public BaseFrame(SkinAPI skinApi, Window parent, String uidFrame, FrameController model) {
        // skinApi is not checked here.
        if (null == uidFrame) { throw new NullPointerException("uidFrame"); }
        if (null == model) { throw new NullPointerException("model"); }
        
        this.uid = uidFrame;
        this.skinApi = skinApi;
        this.model = model;
        
        this.dialog = DialogFactory.createDialog(skinApi, parent, uidFrame, null);
        
        SkinWindow window = dialog.getSkinContentPane();
        
        this.controls = new SkinComponentLookup(window, null, -1);
        
        this.statusHolder = this.controls.getAccessor(statusName);
        if (this.statusHolder.getLabel() instanceof InstanceLabel) {
            InstanceLabel label = (InstanceLabel)this.statusHolder.getLabel();            
            this.statusControl = new StatusControl(label);
            
            // A missing color falls back to dark red (128, 0, 0); identity 2 is the one the alert
            // path of showStatus selects.
            Color errColor = model.getMessageKeys().getColor("Status.Error.Color");
            if (null == errColor) {
                errColor = new Color(128, 0, 0);
            }
            
            this.statusControl.registerIdentity(2, "error", errColor);
        }
        
        // Lets the controller call notifyUpdate; destroy undoes this.
        this.model.registerFrame(this);
    }
    

    /**
     * code and data are ignored; each notification schedules one refresh run later.
     */
    @Override
    public final void notifyUpdate(int code, Object data) {
        Runnable doRefresh = new Runnable() {
            public void run() {
                BaseFrame.this.refresh();                
            }
        };
        
        ColorParser.invokeLater(doRefresh);
    }

    public void setFrameVisible(boolean visible) {
        MyPCLog.getInstance().checkEventThread("SrvGui");
        if (visible) {
            if (debugEnabled) {
               MyPCLog.getInstance().logTrace("SrvGui", "Show frame: "+uid);
            }
           
            if (false == this.dialog.isVisible()) {
                this.dialog.setVisible(true);
            }
            
            Window parent = dialog.getOwner();
            
            // If the owner's skin window state is neither 2 nor 3, it is set to 3 before the
            // dialog is raised.
            if (parent instanceof SkinFrame && parent instanceof Frame) {
                SkinFrame skinFrame = (SkinFrame) parent;
                int state = skinFrame.getWindowState();
                if(state != 3 && state != 2){
                    skinFrame.setWindowState(3);
                }
            }
            
            dialog.toFront();
            
        } else {
            if (debugEnabled) {
                MyPCLog.getInstance().logTrace("SrvGui", "Hide frame: "+uid);
            }            
            this.dialog.setVisible(false);
        }

    }

    public void destroy() {        
        model.unregisterFrame(this);

        dialog.dispose();
        
        if (debugEnabled) {
           MyPCLog.getInstance().logTrace("SrvGui", "Destroy frame: "+uid);
        }
    }

    public void addFrameListener(SkinFrameListener l) {
        dialog.addSkinFrameListener(l);
    }

    public void removeFrameListener(SkinFrameListener l) {
        dialog.removeSkinFrameListener(l);
    }
    
    /**
     * An alert goes out as a timed status with identity 2; without a StatusControl, the label is
     * recolored with the error color before the text is set.
     */
    protected final void showStatus(String message, boolean alert) {
        if (null != this.statusControl) {
            if (true == alert) {
                this.statusControl.setTimedStatus(2, message);
            } else {
                this.statusControl.setStatus(message);
            }
        }
        else if (null != this.statusHolder) {
            if (true == alert) {
                Color errColor = this.model.getMessageKeys().getColor("Status.Error.Color");
                if (null == errColor) {
                    errColor = new Color(128, 0, 0);
                }

                this.statusHolder.getLabel().setForeground(errColor);
            }
                
            this.statusHolder.setStatus(message);
        }
    }
    
    /**
     * Subclasses re-read the controller's state here; it runs after each notifyUpdate.
     */
    protected abstract void refresh();
}
