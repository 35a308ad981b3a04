/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class InstanceTable extends javax.swing.JTable implements InstanceQuery
{
    public java.awt.Point getContainerFocusedItem()
    {
        return null;
    }
}
