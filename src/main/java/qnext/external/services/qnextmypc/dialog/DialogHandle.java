/*
 * Lets callers show, hide and report errors for a FrameController-driven dialog.
 */
package qnext.external.services.qnextmypc.dialog;

public interface DialogHandle {
   public void show();
   public void hide();
   public void handleError(Throwable t);
   public void setController(FrameController c);
   public FrameController getController();
}
