/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class MenuHost 
{
    /** The host remembers which component a popup belongs to; nothing to do here. */
    public MenuHost(javax.swing.JComponent owner, SkinPopupMenu popup)
    {
    }
}
