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
     * A mode is expected by configureLayout as one of the codes above, and single mode is the
     * default.
     */
    public final static int MODE_DEFAULT = MODE_SINGLE;


    /* -------------------------------------------------------------- */


    /** Configure dialog layout and operation mode */
    public void configureLayout(int mode, int itemCount, int fontSize, int fontWeight, int fontPitch, boolean inputAllowed);


    /** Handle keyboard input */
    public void handleKey(KeyEvent event);


    /** Set item text value on input */
    public void setValue(int pageIndex, long value, boolean itemFlag);


    /** Set item flag value */
    public void setFlag(int pageIndex, boolean flag);


    /** Set relative cursor position */
    public void setPosition(int page, int item);


    /** Set entire state of the input */
    public void setActive(boolean flag);


    /** Show message */
    public void showMessage(String message);
}
