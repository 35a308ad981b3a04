/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import javax.swing.JComponent;

public interface InstanceQuery
{
    default JComponent getBaseComponent()
    {
        return (JComponent)this;
    }
}
