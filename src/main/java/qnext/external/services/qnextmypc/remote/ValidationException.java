/*
 * Wraps one of five username or password error codes. It builds an English message holding an
 * optional value and the code, and maps the code to a message key through getMessageKey.
 */
package qnext.external.services.qnextmypc.remote;

public class ValidationException extends Exception {

  private final int errorId;

  public static final int USERNAME_LENGTH = 1;
  public static final int USERNAME_SYMBOLS = 2;
  public static final int PASSWORD_LENGTH = 3;
  public static final int PASSWORD_SYMBOLS = 4;
  public static final int PASSWORD_MISMATCH = 5;

  public ValidationException(final int errorId) {
    // Passing null leaves the value out of the message.
    this(errorId, null);
  }

  public ValidationException(final int errorId, final String value) {
    // Unknown ids throw IllegalStateException from buildMessage here, so getMessageKey never meets
    // one on a built instance.
    super(buildMessage(errorId, value));
    this.errorId = errorId;
  }

  private static final String buildMessage(int errorId, String value) {

    String msg;
    switch (errorId) {
    case USERNAME_LENGTH:
      msg = "Invalid username length";
      break;
    case USERNAME_SYMBOLS:
      msg = "Invalid username symbols";
      break;
    case PASSWORD_MISMATCH:
      msg = "Password differs from the confirmation";
      break;
    case PASSWORD_LENGTH:
      msg = "Invalid password length";
      break;
    case PASSWORD_SYMBOLS:
      msg = "Invalid password symbols";
      break;
    default:
      throw new IllegalStateException("Invalid error id " + errorId);
    }
    // Example: code 3 with value "4" gives "Invalid password length 4 [ErrUID=3]"; with no value,
    // the space before the bracket is doubled.
    return msg + ' ' + (null != value ? value : "") + " [ErrUID=" + errorId
        + ']';
  }

  public final String getMessageKey() {
    String ret;
    switch (errorId) {
    case USERNAME_LENGTH:
      ret = "MYPC.CFG.MSG.account.username.len";
      break;
    case USERNAME_SYMBOLS:
      ret = "MYPC.CFG.MSG.account.username.invalid";
      break;
    case PASSWORD_MISMATCH:
      ret = "MYPC.CFG.MSG.account.pass.not.conf";
      break;
    case PASSWORD_LENGTH:
      ret = "MYPC.CFG.MSG.account.pass.len";
      break;
    case PASSWORD_SYMBOLS:
      ret = "MYPC.CFG.MSG.account.pass.invalid";
      break;
    default:
      throw new IllegalStateException("Invalid error id " + errorId);
    }
    return ret;
  }
}
