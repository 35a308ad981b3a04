/* Stand-in for the host application's web server API (the host is not part of this project). */
package qnext.client.http;

/** One request to an application, with the response it fills. */
public class HTTPConnect
{
    public final Request request;
    public final Response response = new Response();
    private final String sessionID;
    private final int destinationUID;
    private final int[] listenerPorts;

    /**
     * @param sessionID the text after the application name in the path (e.g. "12" of "qnextmypc.12")
     */
    public HTTPConnect(Request request, String sessionID, int destinationUID, int[] listenerPorts)
    {
        this.request = request;
        this.sessionID = sessionID;
        this.destinationUID = destinationUID;
        this.listenerPorts = listenerPorts;
    }

    public int getSessionID() throws NumberFormatException
    {
        return Integer.parseInt(sessionID);
    }

    public int getDestinationUID()
    {
        return destinationUID;
    }

    public int[] getListenerPorts()
    {
        return listenerPorts;
    }
}
