/* Stand-in for the host application's help-desk and live-zone interfaces (the host is not part of this project). */
package qnext.client.implement;

public interface HTTPHelpDeskListener
{
    void accountCreated(String account);
    void accountRemoved(String account);
    void accountConnected(String account);
    void accountDisconnected(String account);
}
