/* Stand-in for the host application's help-desk and live-zone interfaces (the host is not part of this project). */
package qnext.client.implement;

import java.net.Socket;

public interface HTTPHelpDeskViewer
{
    void attachSocket(Socket socket);
}
