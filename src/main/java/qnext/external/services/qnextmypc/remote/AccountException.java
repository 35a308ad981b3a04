/*
 * Wraps one of two account error codes, exists (1) or does not exist (2). Each code gives an
 * English message for the exception text and a message key through getMessageKey.
 */
package qnext.external.services.qnextmypc.remote;

public class AccountException extends Exception {

  public static final int ERR_EXISTS = 1;
  public static final int ERR_NOT_EXIST = 2;

  private final int errorId;

  public AccountException(final int errorId) {
    // The message is built before the id is stored, so any id other than 1 or 2 throws
    // IllegalStateException here, and no instance ever holds an unknown id.
    super(buildMessage(errorId));
    this.errorId = errorId;
  }

  public final String getMessageKey() {
    String ret;
    switch (errorId) {
    case ERR_EXISTS:
      ret = "MYPC.CFG.MSG.account.exist";
      break;
    case ERR_NOT_EXIST:
      ret = "MYPC.CFG.MSG.account.notexist";
      break;
    default:
      throw new IllegalStateException("Not valid error id " + errorId);
    }
    return ret;
  }

  private static final String buildMessage(int errorId) {
    String msg;
    switch (errorId) {
    case ERR_EXISTS:
      msg = "Account exists";
      break;
    case ERR_NOT_EXIST:
      msg = "Account does not exist";
      break;
    default:
      throw new IllegalStateException("Not valid error id " + errorId);
    }
    return msg;
  }
}
