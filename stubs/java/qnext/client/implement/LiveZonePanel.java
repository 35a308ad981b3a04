/* Stand-in for the host application's help-desk and live-zone interfaces (the host is not part of this project). */
package qnext.client.implement;

import javax.swing.JComponent;

public interface LiveZonePanel
{
    JComponent getZonePanel();
    String getName();
    void close();
}
