/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

public interface SkinFrameListener
{
    /** @return false to refuse the show */
    boolean windowShow();
    void windowShown();
    /** @return false to refuse the hide */
    boolean windowHide();
    void windowHidden();
}
