/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class InstanceTree extends javax.swing.JTree implements InstanceQuery
{
    public int getContainerFocusedItem()
    {
        return -1;
    }
}
