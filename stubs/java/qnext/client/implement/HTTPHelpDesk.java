/* Stand-in for the host application's help-desk and live-zone interfaces (the host is not part of this project). */
package qnext.client.implement;

public interface HTTPHelpDesk
{
    boolean disconnectAccount(String account);
}
