/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class InstanceMenuItem extends javax.swing.JMenuItem implements InstanceQuery
{
    public void setState(boolean state)
    {
        setEnabled(state);
    }
}
