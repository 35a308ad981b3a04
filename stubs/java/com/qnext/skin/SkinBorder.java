/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class SkinBorder extends javax.swing.border.EmptyBorder
{
    public SkinBorder(FrameBorder border)
    {
        super(1, 1, 1, 1);
    }
}
