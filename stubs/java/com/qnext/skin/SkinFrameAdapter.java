/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class SkinFrameAdapter implements SkinFrameListener
{
    public boolean windowShow()
    {
        return true;
    }

    public void windowShown()
    {
    }

    public boolean windowHide()
    {
        return true;
    }

    public void windowHidden()
    {
    }
}
