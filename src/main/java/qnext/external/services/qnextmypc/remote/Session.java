/*
 * Tracks one remote connection through a fixed chain of states, from NEW through redirect and HTTP
 * authorization to registration with a nonzero connection id and then ACTIVE, with CLOSED
 * reachable from every state but itself. changeState enforces the allowed steps, and authorize and
 * register first act on a session or the id and then call it. createHttpSession must run before
 * HTTP authorization. isStateConsistent checks that both sessions and the id match the current
 * state. The account name, type and shared state are taken from the Account when the object is
 * built.
 */
package qnext.external.services.qnextmypc.remote;

import java.security.SecureRandom;

import qnext.external.services.qnextmypc.HttpSession;
import qnext.external.services.qnextmypc.MyPCCallback;
import qnext.external.services.qnextmypc.MyPCLog;

public class Session {

  /**
   * States run 1 to 8 in the order changeState allows, except that REGISTERED may skip AUTHORIZED
   * and go straight to ACTIVE.
   */
  public static final int STATE_NEW = 1;
  public static final int STATE_AUTH_PENDING = STATE_NEW + 1;
  public static final int STATE_REDIRECT_PENDING = STATE_AUTH_PENDING + 1;
  public static final int STATE_HTTP_PENDING = STATE_REDIRECT_PENDING + 1;
  public static final int STATE_REGISTERED = STATE_HTTP_PENDING + 1;
  public static final int STATE_AUTHORIZED = STATE_REGISTERED + 1;
  public static final int STATE_ACTIVE = STATE_AUTHORIZED + 1;
  public static final int STATE_CLOSED = STATE_ACTIVE + 1;

  /**
   * authorize accepts only AUTH_REDIRECT and AUTH_HTTP; AUTH_CUSTOM and AUTH_NONE make it throw.
   */
  public static final int AUTH_REDIRECT = 1;
  public static final int AUTH_HTTP = 2;
  public static final int AUTH_CUSTOM = 3;
  public static final int AUTH_NONE = 0;

  private final HostInfo properties;
  private final AccountName account;
  /**
   * Zero means no connection is registered; register sets it and closing resets it to 0.
   */
  private int connectionUid;

  private final qnext.external.services.qnextmypc.Session redirectSession;
  private HttpSession httpSession = null;

  private int state = STATE_NEW;
  private final Account.AccountType type;

  private SharedState info;

  Session(final qnext.external.services.qnextmypc.Session session, final Account account) {

    this.info = account.getSharedState();
    this.properties = new HostInfo();
    this.account = account.getUser();
    this.type = account.getAccountType();
    this.connectionUid = 0;
    if (null == session) {
      throw new IllegalStateException("Invalid Redirect session");
    }
    this.redirectSession = session;
  }

  public Account.AccountType getType() {
    return this.type;
  }

  public boolean isHelpdesk() {
    return this.type == Account.AccountType.HELPDESK;
  }

  void register(int uid) throws ServiceException, IllegalArgumentException {
    // already registered
    if (0 != this.connectionUid) {
      // A nonzero id means register already succeeded, so a second call is rejected with
      // ERR_SESSION_IN_USE instead of overwriting the id.
      throw new SessionException(SessionException.ERR_SESSION_IN_USE,
          "Client is already registered");
    }
    if (0 == uid) {
      throw new IllegalArgumentException("Invalid connection UID: " + uid);
    }

    this.connectionUid = uid;
    // changeState accepts REGISTERED only from HTTP_PENDING and throws IllegalArgumentException
    // from any other state.
    changeState(STATE_REGISTERED);
  }

  @Override
  public String toString() {
    return new StringBuilder().append("").append("Account:")
        .append(this.account).append("; ").append("state:").append(this.state)
        .append("(").append("sid=").append(this.redirectSession)
        .append("; ").append("hid=").append(this.httpSession).append("; ")
        .append("cid=").append(this.connectionUid).append("; ")
        .append("props= ").append(this.properties).append(")").toString();
  }

  /**
   * Holds the host properties
   * 
   * @return Host properties
   */
  public HostInfo getProperties() {
    return this.properties;
  }

  public AccountName getAccount() {
    return this.account;
  }

  public qnext.external.services.qnextmypc.Session getRedirectSession() {
    return redirectSession;
  }

  public HttpSession getHttpSession() {
    return httpSession;
  }

  public int getConnectionUid() {
    return connectionUid;
  }

  public void createHttpSession(final MyPCCallback cb)
      throws IllegalStateException {

    // Only one HTTP session is allowed per Session, so a second call throws rather than replacing
    // it.
    if (null != this.httpSession) {
      throw new IllegalStateException("sessionHttp is already set to "
          + httpSession);
    }
    // Id type 2 gives a positive int from 1 up to Integer.MAX_VALUE.
    int hid = generateId(2);
    httpSession = new qnext.external.services.qnextmypc.HttpSession(hid, cb);
    if (MyPCLog.TRACE) {
      MyPCLog.getInstance().logTrace("SrvAuth",
          new StringBuilder().append("Generate HTTP Session: ").append(httpSession)
              .toString());
    }

  }

  public String getAccountName() {

    return account.getName();
  }

  /**
   * Returns a positive random id; for id type 3 it is below 200
   */
  final static int generateId(int idType) {
    SecureRandom rnd = new SecureRandom();

    int val = 0;

    // Draws until the value is positive. nextInt() is negative about half the time, so two draws
    // are needed on average. For type 3, nextInt(200) gives 0 to 199, and only 0 is redrawn, so
    // the result is 1 to 199.
    do {
      if (idType == 3) {
        val = rnd.nextInt(200);
      } else {
        val = rnd.nextInt();
      }

      // skip 0 and avoid negative values
    } while ((val == 0) || (val < 0));
    return val;
  }

  void authorize(final int type) throws IllegalArgumentException {

    if (AUTH_REDIRECT == type) {
      // changeState then accepts AUTH_PENDING only from NEW.
      redirectSession.authorize();
      changeState(STATE_AUTH_PENDING);
    } else if (2 == type) {
      httpSession.authorize();
      changeState(STATE_HTTP_PENDING);
    } else {
      throw new IllegalArgumentException("Invalid authorization type:" + type);
    }
  }

  public int getState() {
    return this.state;
  }

  public synchronized void changeState(int state) {

    // Each branch lists the states reachable from the current one. Every state but CLOSED may
    // close, and CLOSED has no branch, so any change out of it, even to CLOSED again, throws.
    boolean isStateValid = false;
    if (this.state == STATE_NEW) {
      isStateValid = (state == STATE_AUTH_PENDING || state == STATE_CLOSED);
    } else if (this.state == STATE_AUTH_PENDING) {
      isStateValid = (state == STATE_REDIRECT_PENDING || state == STATE_CLOSED);
    } else if (this.state == STATE_REDIRECT_PENDING) {
      isStateValid = (state == STATE_HTTP_PENDING || state == STATE_CLOSED);
    } else if (this.state == STATE_HTTP_PENDING) {
      isStateValid = (state == STATE_REGISTERED || state == STATE_CLOSED);
    } else if (this.state == STATE_REGISTERED) {
      isStateValid = (state == STATE_AUTHORIZED || state == STATE_ACTIVE || state == STATE_CLOSED);
    } else if (this.state == STATE_AUTHORIZED) {
      isStateValid = (state == STATE_ACTIVE || state == STATE_CLOSED);
    } else if (this.state == STATE_ACTIVE) {
      isStateValid = (state == STATE_CLOSED);
    }

    if (!isStateValid) {
      throw new IllegalArgumentException("Cannot change state from: "
          + this.state + " to: " + state);
    }

    this.state = state;

    // Closing clears the id so the session reads as unregistered, and expires the HTTP session
    // when one exists.
    if (STATE_CLOSED == this.state) {
      this.connectionUid = 0;
      if (null != this.httpSession) {
        this.httpSession.expire();
      }
    }
  }

  boolean isStateConsistent() {

    // This starts false, so ACTIVE and CLOSED, which have no branch, always report inconsistent.
    boolean stateConsistent = false;
    if (STATE_NEW == state) {
      // A fresh session needs a live, not yet authorized redirect session, no HTTP session and no
      // id.
      stateConsistent = null != redirectSession
          && false == redirectSession.isExpired()
          && false == redirectSession.isAuthorized() && null == httpSession
          && 0 == connectionUid;
    } else if (STATE_AUTH_PENDING == state) {
      stateConsistent = null != redirectSession
          && true == redirectSession.isAuthorized() && null == httpSession
          && 0 == connectionUid;
    } else if (STATE_REDIRECT_PENDING == state) {
      stateConsistent = null != redirectSession
          && true == redirectSession.isAuthorized() && null != httpSession
          && false == httpSession.isExpired() && false == httpSession.isAuthorized()
          && 0 == connectionUid;
    } else if (STATE_HTTP_PENDING == state) {
      stateConsistent = null != redirectSession
          && true == redirectSession.isAuthorized() && null != httpSession
          && false == httpSession.isExpired() && true == httpSession.isAuthorized()
          && 0 == connectionUid;
    } else if (STATE_REGISTERED == state) {
      // Example: in REGISTERED with connectionUid 42, both sessions authorized and the HTTP one
      // not expired, this is true; if the HTTP session has expired it is false.
      stateConsistent = null != redirectSession
          && true == redirectSession.isAuthorized() && null != httpSession
          && false == httpSession.isExpired() && true == httpSession.isAuthorized()
          && 0 != connectionUid;
    } else if (STATE_AUTHORIZED == state) {
      // Unlike REDIRECT_PENDING through REGISTERED, AUTHORIZED does not check that the HTTP
      // session is unexpired.
      stateConsistent = null != redirectSession
          && true == redirectSession.isAuthorized() && null != httpSession
          && true == httpSession.isAuthorized() && 0 != connectionUid;
    }
    return stateConsistent;
  }

  public SharedState getInfo() {
    return this.info;
  }

  /**
   * Replaces the shared state that was taken from the account at construction.
   */
  void setInfo(SharedState info) {
    this.info = info;
  }

}
