package qnext.external.services.qnextmypc.wwwroot.applet.protocol;

/**
 * Update data that does not fit the state of the view; the session goes on with a full refresh.
 */
public class ProtocolException extends Exception
{
  /**
   * Carries only a message; no code or region travels with it.
   */
  public ProtocolException(String message)
  {
    super(message);
  }
}
