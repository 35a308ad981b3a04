package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * The server ended the session with a code.
 */
public class AppletError extends AppletException
{
  /**
   * The code goes into the message too, e.g. 7 gives "Disconnected by the server: 7".
   */
  public AppletError(int errorCode)
  {
    super(errorCode, "Disconnected by the server: " + errorCode);
  }
}
