/*
 * Session error whose numeric codes lookupMessage turns into English messages; a code it does not
 * know falls back to the ServiceException message for the same id. The three constructors pass the
 * id, an optional short description and an optional cause straight to ServiceException.
 */
package qnext.external.services.qnextmypc.remote;

public class SessionException extends ServiceException {

  /**
   * The codes need not be consecutive: this one sits in the 3000 range while the rest are in the
   * 1000 range.
   */
  static public final int ERR_INVALID_CREDENTIALS = 3006;
  static public final int ERR_REMOTE_ACCESS_REJECTED = 1007;
  static public final int ERR_INVALID_LOGIN = 1008;
  static public final int ERR_ACCOUNT_BLACKLISTED = 1010;
  static public final int ERR_HOST_BLACKLISTED = 1011;
  static public final int ERR_IP_BLACKLISTED = 1012;
  static public final int ERR_TOO_MANY_CLIENTS = 1013;
  static public final int ERR_REDIRECT_VALIDATION = 1015;
  static public final int ERR_HTTP_VALIDATION = 1016;
  static public final int ERR_REGISTER_FAILED = 1017;
  static public final int ERR_TCP_VALIDATION = 1018;
  static public final int ERR_SESSION_EXPIRED = 1019;
  /**
   * Thrown by Session.register when a connection id is already set.
   */
  static public final int ERR_SESSION_IN_USE = 1020;

  static public final int ERR_HELPDESK_ON_WEB = 1022;
  static public final int ERR_WEB_ON_HELPDESK = 1023;

  /**
   * @param errorId
   *          The id of this error
   */
  public SessionException(final int errorId) {
    super(errorId);
  }

  /**
   * @param errorId
   *          The id of this error
   * @param what
   *          A short description of the exceptional condition
   */
  public SessionException(final int errorId, final String what) {
    super(errorId, what);
  }

  /**
   * @param errorId
   *          The id of this error
   * @param what
   *          A short description of the exceptional condition
   * @param cause
   *          The throwable caught
   */

  public SessionException(final int errorId, final String what,
      final Throwable cause) {
    super(errorId, what, cause);
  }

  /**
   * Prefers the local text and falls back to the superclass only when lookupMessage returns null,
   * so an unknown id such as 9999 still gets a message.
   */
  @Override
  protected String messageFor(int errorId) {
    String msg = lookupMessage(errorId);
    return null == msg ? super.messageFor(errorId) : msg;
  }

  /**
   * Static and free of instance fields, so its answer depends only on the id and not on the state
   * of this object.
   */
  private static final String lookupMessage(int errorId) {

    String ret;
    switch (errorId) {
    case ERR_INVALID_CREDENTIALS:
      ret = "Invalid user name or password parameters";
      break;
    case ERR_REMOTE_ACCESS_REJECTED:
      ret = "The request for remote access was rejected";
      break;
    case ERR_INVALID_LOGIN:
      ret = "Invalid user name or password";
      break;
    case ERR_ACCOUNT_BLACKLISTED:
      ret = "Account is blacklisted";
      break;
    case ERR_HOST_BLACKLISTED:
      ret = "The host name of this URL (IP) is blacklisted";
      break;
    case ERR_IP_BLACKLISTED:
      ret = "The IP is blacklisted";
      break;
    case ERR_TOO_MANY_CLIENTS:
      ret = "Too many simultaneously connected clients";
      break;
    case ERR_REDIRECT_VALIDATION:
      ret = "Validation on the redirection session failed";
      break;
    case ERR_HTTP_VALIDATION:
      ret = "Validation on the HTTP session failed";
      break;
    case ERR_REGISTER_FAILED:
      ret = "Register Incoming Connection failed";
      break;
    case ERR_TCP_VALIDATION:
      ret = "Validation on the TCP session failed";
      break;
    case ERR_SESSION_EXPIRED:
      ret = "Client session is expired";
      break;
    case ERR_SESSION_IN_USE:
      ret = "Session already in use";
      break;
    case ERR_HELPDESK_ON_WEB:
      ret = "Invalid usage of a helpdesk account for web connection.";
      break;
    case ERR_WEB_ON_HELPDESK:
      ret = "Invalid usage of a web account for helpdesk connection.";
      break;
    // Null marks an id this class does not describe, which tells messageFor to defer to the
    // superclass.
    default:
      ret = null;
    }
    return ret;
  }

}
