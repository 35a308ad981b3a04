/*
 * Callback for FrameController.registerFrame; UPDATE_CHANGED is a kind value.
 */
package qnext.external.services.qnextmypc.dialog;

public interface UpdateListener
{
    public static final int UPDATE_CHANGED = 1;
    
    public void notifyUpdate(int kind, Object what);
}
