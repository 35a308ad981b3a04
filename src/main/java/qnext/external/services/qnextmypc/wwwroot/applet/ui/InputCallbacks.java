package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import java.awt.event.KeyEvent;

/**
 Input status callbacks
*/


public interface InputCallbacks
{
    /**
     * Mode values are small distinct codes and are not independent bit flags: MODE_CHECK (3)
     * equals MODE_SINGLE | MODE_MULTI, so testing them with a bit mask would give wrong results.
     */
    public final static int MODE_SINGLE = 0x1;

    public final static int MODE_MULTI = 0x2;


    public final static int MODE_CHECK = 0x3;


    public final static int MODE_RANGE = 0x4;


    /**
     * Single mode is the default.
     */
    public final static int MODE_DEFAULT = MODE_SINGLE;


    /* -------------------------------------------------------------- */


    /** Send a pointer event */
    public void sendPointerEvent(int eventId, int x, int y, int modifiers, int wheelRotation, boolean onlyMove);


    /** Handle keyboard input */
    public void handleKey(KeyEvent event);


    /** Send a command with its value */
    public void sendCommand(int commandId, long value, boolean selected);


    /** Set item flag value */
    public void setFlag(int pageIndex, boolean flag);


    /** Set relative cursor position */
    public void setPosition(int page, int item);


    /** Set entire state of the input */
    public void setActive(boolean flag);


    /** Send clipboard text */
    public void sendClipboard(String message);
}
