package qnext.external.services.qnextmypc.wwwroot.applet.transport.secure;

/**
 * The secure channel could not be set up.
 */
public class CipherException extends Exception
{
  /**
   * Carries the IOException from the SSL handshake as its cause.
   */
  public CipherException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
