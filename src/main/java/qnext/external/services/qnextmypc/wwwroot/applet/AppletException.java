package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * A failure of the viewer's session, with the code that MypcMessageCatalog shows.
 */
public class AppletException extends Exception
{
  private final int errorCode;

  /**
   * The default message is just the code, e.g. 5 gives "Error 5"; pass a message for other text.
   */
  public AppletException(int errorCode)
  {
    this(errorCode, "Error " + errorCode);
  }

  public AppletException(int errorCode, String message)
  {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }
}
