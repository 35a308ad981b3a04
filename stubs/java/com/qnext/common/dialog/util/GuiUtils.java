/* Stand-in for the host application's common dialogs (the host is not part of this project). */
package com.qnext.common.dialog.util;

import java.awt.Window;

public class GuiUtils
{
    public static void setAlwaysOnTop(Window window, boolean onTop)
    {
        window.setAlwaysOnTop(onTop);
    }
}
