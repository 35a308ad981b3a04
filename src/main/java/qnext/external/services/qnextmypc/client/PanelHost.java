/*
 * Supplies a service window's host panel and a way to close it.
 */
package qnext.external.services.qnextmypc.client;

import javax.swing.JPanel;

public interface PanelHost {
    public JPanel getPanel();
    public void close();
}
