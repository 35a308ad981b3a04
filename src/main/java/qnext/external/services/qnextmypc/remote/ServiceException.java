/*
 * Exception carrying a numeric service error code; its message is built from the code, a fixed
 * text found through a code-to-index table, and an optional detail.
 */
package qnext.external.services.qnextmypc.remote;

import qnext.external.services.qnextmypc.MyPCLog;

public class ServiceException extends Exception
{

  /**
   * ERROR_NONE has no row in CODE_TABLE, so its message text is " Unknown".
   */
  public static final int ERROR_NONE=0, ERROR_GENERAL = 3004, ERROR_NOT_STARTED = 1014,
      ERROR_RESOURCE_NOT_FOUND = 3005;

  private static final String MESSAGES[] = 
  {
      "General error: ",
      "Service is not started on the remote machine",
      "Cannot find resource "  
  };

  /**
   * Each row maps an error code to an index into MESSAGES; rows are searched in order and the
   * first match wins.
   */
  private static final int CODE_TABLE[][] =
  {
      {ERROR_GENERAL, 0}, // General error
      {ERROR_NOT_STARTED, 1}, // Service is not started
      {ERROR_RESOURCE_NOT_FOUND, 2}
  };
  /**
   * A size mismatch between the two tables is only logged; class loading still completes.
   */
  static
  {
    if (MESSAGES.length != CODE_TABLE.length)
      MyPCLog.getInstance().logSevere("Srv","Invalid descriptors");
  }

  private final int errorCode;
  private final String detail;

  public ServiceException(final int errorCode)
  {
    this(errorCode, null, null);
  }

  public ServiceException(final int errorCode, final String detail)
  {
    this(errorCode, detail, null);
  }

  /**
   * Wraps a cause as ERROR_GENERAL with no detail.
   */
  public ServiceException(final Throwable cause)
  {
    this(ERROR_GENERAL, null, cause);
  }

  public ServiceException(final int errorCode, final String detail,
      final Throwable cause)
  {
    super(null, cause);
    this.errorCode = errorCode;
    this.detail = detail;
  }

  public final int getErrorCode()
  {
    return errorCode;
  }

  /**
   * The super message is null, so the text is always built here: ERROR_NOT_STARTED with detail "x"
   * gives "(1014)Service is not started on the remote machine x".
   */
  @Override
  public final String getMessage()
  {
    String message = "(" + errorCode + ")" + messageFor(errorCode);
    if (null != detail)
      message += " " + detail;
    return message;
  }

  protected String messageFor(int errorCode)
  {
    for (int i = 0; i < CODE_TABLE.length; i++)
    {
      if (errorCode == CODE_TABLE[i][0])
        return MESSAGES[CODE_TABLE[i][1]];
    }
    return " Unknown";
  }
}
