/* Stand-in for the host application's utilities (the host is not part of this project). */
package com.qnext.utility;

public class Toolbox
{
    /** 1 is the platform the plug-in supports; the native-server stand-in replaces its library. */
    public static int getOS()
    {
        return 1;
    }
}
