/*
 * Runs the server side of remote access. initialize reads the stored accounts, loads the native
 * screen server and starts it when web access or help desk is on, and restart tears it down and
 * saves. A viewer arrives in two steps: authenticate or registerTemporaryAccount yields a
 * redirect-session uid, then an HTTP session is made whose socket handleChildConnection or
 * acceptHelpDeskConnection hands to the native server. The native server calls back through
 * onNativeEvent to accept or remove clients and drop shared items. The properties window reads and
 * changes settings, accounts and clients through the FrameController methods, and registered
 * frames are refreshed after most state changes.
 */
package qnext.external.services.qnextmypc;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import qnext.client.http.HTTPConnect;
import qnext.client.implement.HTTPHelpDeskListener;
import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.qnextmypc.dialog.ConnectWaitDialog;
import qnext.external.services.qnextmypc.dialog.DialogFactory;
import qnext.external.services.qnextmypc.dialog.DialogHandle;
import qnext.external.services.qnextmypc.dialog.DialogHandleFactory;
import qnext.external.services.qnextmypc.dialog.ErrorReporter;
import qnext.external.services.qnextmypc.dialog.FrameController;
import qnext.external.services.qnextmypc.dialog.UpdateListener;
import qnext.external.services.qnextmypc.jni.ClientConfig;
import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;
import qnext.external.services.qnextmypc.jni.NativeException;
import qnext.external.services.qnextmypc.jni.NativeListener;
import qnext.external.services.qnextmypc.jni.RightsXmlWriter;
import qnext.external.services.qnextmypc.jni.XmlErrorResult;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.remote.AccountException;
import qnext.external.services.qnextmypc.remote.AccountListener;
import qnext.external.services.qnextmypc.remote.AccountManager;
import qnext.external.services.qnextmypc.remote.AccountName;
import qnext.external.services.qnextmypc.remote.AppList;
import qnext.external.services.qnextmypc.remote.ClientManager;
import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.external.services.qnextmypc.remote.HostInfo;
import qnext.external.services.qnextmypc.remote.PasswordUtil;
import qnext.external.services.qnextmypc.remote.ServerConfig;
import qnext.external.services.qnextmypc.remote.ServiceException;
import qnext.external.services.qnextmypc.remote.Session;
import qnext.external.services.qnextmypc.remote.SessionException;
import qnext.external.services.qnextmypc.remote.SharedApplication;
import qnext.external.services.qnextmypc.remote.SharedState;
import qnext.external.services.qnextmypc.util.HttpHandler;
import qnext.external.services.qnextmypc.util.ScreenInfo;
import qnext.external.services.qnextmypc.util.logging.Log;
import qnext.external.services.skin.widget.ColorParser;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * The server behind KMyPCHTTPApplication: it keeps the configuration, accounts and clients,
 * drives the native screen server and answers its events, and is the model of the properties
 * window.
 */
final class MyPcServer implements FrameController, NativeListener, AccountListener, MyPCCallback
{
  /** Frames of the properties window, the account editor and the accept dialog. */
  private static final String[] FRAMES = { "MYPC.PROPERTIES", "MYPC.ACCOUNT", "MYPC.CONNECT" };

  /**
   * These are the native events this server subscribes to while enabled; enable adds and removes
   * the listener for exactly these ids.
   */
  private static final int[] CLIENT_EVENTS = { KMyPCNativeServer.EVENT_ID_NEW_CLIENT,
      KMyPCNativeServer.EVENT_ID_REMOVE_CLIENT, KMyPCNativeServer.EVENT_ID_DELETE_SHARED_ITEM };

  /** Screens with fewer bits per pixel cannot be served. */
  private static final int MIN_PIXEL_SIZE = 16;

  /**
   * These kinds tell fireHelpDesk which HTTPHelpDeskListener method to call; any value other than
   * 1 to 3 ends in accountDisconnected.
   */
  private static final int HD_CREATED = 1, HD_REMOVED = 2, HD_CONNECTED = 3, HD_DISCONNECTED = 4;

  /**
   * Holds the web access, help desk, accept-without-asking and native timeout settings, and
   * converts the accounts to and from the stored XML.
   */
  private final ServerConfig config = new ServerConfig();
  private final KMyPCNativeServer nat = new KMyPCNativeServer(this);
  /**
   * Copy-on-write lists let listeners and frames be added or removed while another thread iterates
   * over them to notify.
   */
  private final List helpDeskListeners = new CopyOnWriteArrayList();
  private final List frames = new CopyOnWriteArrayList();
  /**
   * initialize replaces this with the stored accounts, and it rebuilds clients at that point too,
   * because a ClientManager is created over one particular AccountManager.
   */
  private AccountManager accounts = new AccountManager();
  private ClientManager clients = new ClientManager(accounts);
  private ConfigurationHost cfg;
  private SkinAPI skinApi;
  private MyPCResources res;
  private ErrorReporter err;
  private DialogHandle gui;

  /**
   * Reads the stored configuration, loads the native server and starts it when web access or
   * help desk is on.
   */
  void initialize(ConfigurationHost cfg, BaseAPI api) throws NativeException {
    this.cfg = cfg;
    this.skinApi = ColorParser.getSkinAPI(api);
    this.res = new MyPCResources(skinApi.getSkin(), api);
    this.err = new ErrorReporter(api, res);
    String data = cfg.getConfigurationData();
    AccountManager loaded = (null != data) ? config.fromXml(data) : null;
    // Missing stored data and a null result from fromXml both start with an empty account set.
    accounts = (null != loaded) ? loaded : new AccountManager();
    // The listener must go on the final manager, so that account edits reach onAccountChanged and
    // onAccountRemoved.
    accounts.setListener(this);
    clients = new ClientManager(accounts);
    // A frame that fails to load is only logged; the rest of initialization continues.
    for (int i = 0; i < FRAMES.length; i++) {
      try {
        DialogFactory.loadFrame(skinApi, FRAMES[i], null);
      } catch (com.qnext.skin.SkinException ex) {
        MyPCLog.getInstance().logException("SrvGui", ex);
      }
    }
    if (MyPCLog.testCommonDlg) {
      err.showStandardErrors();
    }
    // Below 16 bits per pixel the native server is never loaded and the service stays off, yet
    // initialize returns normally.
    if (ScreenInfo.getPixelSize() < MIN_PIXEL_SIZE) {
      err.showErrorKey(MyPCMessageKeys.unsupportedBitDepthMsg);
      return;
    }
    // Each failure shows its own message to the user and is then rethrown, so the caller learns
    // that initialization failed.
    try {
      nat.serverLoad();
    } catch (NativeException ex) {
      err.showErrorKey(MyPCMessageKeys.cannotLoadLibMsg);
      throw ex;
    } catch (OutOfMemoryError ex) {
      err.showErrorKey(MyPCMessageKeys.outOfMemoryMsg);
      throw ex;
    } catch (RuntimeException ex) {
      err.showErrorKey(MyPCMessageKeys.systemErrorMsg);
      throw ex;
    }
    // The native server runs when either setting is on; enable does nothing if it is already in
    // that state.
    enable(config.getLaunch() || config.getEnableHelpdesk());
  }

  /**
   * Stops the service: clients are dropped, the native server is stopped and released, then the
   * window closes (after the refreshes those events queued) and the configuration is saved. A
   * later initialize starts it again.
   */
  void restart() {
    // Disabling kills all clients and detaches the event listeners before the library is released.
    enable(false);
    nat.serverRelease();
    if (null != gui) {
      gui.hide();
      gui = null;
    }
    saveConfig();
  }

  boolean isActive() {
    return nat.serverIsStarted();
  }

  /**
   * @param web true for a standard account logging in from the web, false for a help-desk one
   * @return the redirect-session uid, or 0 or less when refused
   */
  int authenticate(String user, String password, boolean web) {
    // The setting checked depends on the login kind: a web login needs web access on, and a
    // help-desk login needs help desk on. In both cases the native server must be running.
    if ((false == isActive()) || (false == (web ? config.getLaunch() : config.getEnableHelpdesk()))) {
      Log.logInfoMessage(Log.MSG_NOT_STARTED);
      return 0;
    }
    try {
      int uid = clients.login(user, password, web);
      Log.logInfoWithTwoDetails(Log.MSG_RS_AUTH, user, String.valueOf(uid));
      notifyFrames();
      return uid;
    } catch (ServiceException ex) {
      Log.logWarningException(ex);
      // A refusal returns its error code negated; for example, code 5 comes back as -5.
      return -ex.getErrorCode();
    }
  }

  /**
   * Serves the page of a redirect session, or redirects to the error page when the session is
   * unknown, expired or used.
   */
  boolean processRedirect(HTTPConnect con) {
    // The same page URL serves as the template for a valid session and as the target of error
    // redirects.
    URL rs = res.resolveUrl(MyPCMessageKeys.urlMy);
    try {
      int sid = HttpHandler.getSessionId(con);
      // A request without a session id takes the same path as a failed redirect validation.
      if (0 == sid) {
        throw new SessionException(SessionException.ERR_REDIRECT_VALIDATION);
      }
      // The session is found by its redirect-session uid. The HTTP session created next has its
      // own uid, which the served page carries and the viewer's socket later presents to
      // handleChildConnection.
      Session c = clients.validateSession(sid, ClientManager.TYPE_CLIENT_UID);
      c.createHttpSession(this);
      c.changeState(Session.STATE_REDIRECT_PENDING);
      Log.logInfoWithDetail(Log.MSG_HTTP_AUTH, c.getAccountName());
      HttpHandler.serveHtmlTemplate(MyPcServer.class, rs, con, c.getHttpSession().getUid());
      Log.logInfoWithDetail(Log.MSG_HTTP_NORMAL_RESPONSE, c.getAccountName());
    } catch (ServiceException ex) {
      Log.logWarningException(ex);
      HttpHandler.sendRedirect(ex.getErrorCode(), rs, con);
      Log.logInfoWithDetail(Log.MSG_HTTP_REJECTED, String.valueOf(ex.getErrorCode()));
    }
    // Frames are refreshed whether the page was served or the viewer was redirected.
    notifyFrames();
    return true;
  }

  boolean processValidationFailure(HTTPConnect con) {
    // Every call answers with a redirect carrying the HTTP validation error code.
    HttpHandler.sendRedirect(SessionException.ERR_HTTP_VALIDATION, res.resolveUrl(MyPCMessageKeys.urlMy), con);
    Log.logInfoWithDetail(Log.MSG_HTTP_REJECTED, String.valueOf(SessionException.ERR_HTTP_VALIDATION));
    return true;
  }

  /**
   * A viewer's connection for the HTTP session ssid: the client is registered and handed to the
   * native server.
   */
  void handleChildConnection(HTTPConnect parent, int ssid, Socket s) {
    Log.logInfoWithTwoDetails(Log.MSG_TCP_CONNECTION, s.getInetAddress().getHostAddress(), String.valueOf(ssid));
    // A socket that arrives while the server is off is closed without any session lookup.
    if (false == isActive()) {
      Log.logInfoMessage(Log.MSG_NOT_STARTED);
      close(s);
      return;
    }
    Session c = null;
    try {
      // Here the session is found by its HTTP uid, the one the page served by processRedirect
      // carries.
      c = clients.validateSession(ssid, ClientManager.TYPE_HTTP_UID);
      startClient(c, s);
    } catch (Exception ex) {
      Log.logWarningThrowable(Log.MSG_TCP_AUTH_ERROR, ex);
      close(s);
      // c is still null when validation itself failed, so there is no client to drop.
      if (null != c) {
        dropClient(c);
      }
    }
  }

  /**
   * A help-desk viewer's connection for the redirect session uid of a temporary account.
   */
  boolean acceptHelpDeskConnection(String account, int uid, Socket s) {
    Session c = null;
    try {
      c = clients.validateSession(uid, ClientManager.TYPE_CLIENT_UID);
      // The redirect session must belong to a help-desk account with exactly this name; otherwise
      // it is refused with the web-on-help-desk error.
      if ((false == c.isHelpdesk()) || (false == c.getAccount().equals(new AccountName(account)))) {
        throw new SessionException(SessionException.ERR_WEB_ON_HELPDESK, account);
      }
      // Help-desk viewers get no web page, so the HTTP session is created and validated here
      // before the client starts.
      c.createHttpSession(this);
      c.changeState(Session.STATE_REDIRECT_PENDING);
      clients.validateSession(c.getHttpSession().getUid(), ClientManager.TYPE_HTTP_UID);
      startClient(c, s);
      return true;
    } catch (Exception ex) {
      Log.logWarningThrowable(Log.MSG_TCP_AUTH_ERROR, ex);
      close(s);
      if (null != c) {
        dropClient(c);
      }
      return false;
    }
  }

  private void startClient(Session c, Socket s) throws ServiceException, NativeException, IOException {
    clients.getClientByHttpUid(c.getHttpSession().getUid());
    // The viewer's address is stored so that acceptClient can show it in the accept dialog.
    c.getProperties().setIp(s.getInetAddress().getHostAddress());
    Log.logInfoWithDetail(Log.MSG_TCP_AUTH, c.getAccountName());
    // The socket goes to the native server together with the session's rights as XML. Whether the
    // local user accepts the viewer is decided separately, in acceptClient, when the new-client
    // event arrives.
    nat.onNewClient(new KMyPCNativeSocket(new SocketConnection(s)), rightsXml(c));
    notifyFrames();
  }

  private static String rightsXml(Session c) {
    // Result code 0 wraps the rights of the session's connection uid in the result format that is
    // handed to the native server.
    return new XmlErrorResult(0, new RightsXmlWriter(c, c.getConnectionUid()), RightsXmlWriter.TAG_RIGHTS).toXmlString();
  }

  /** A client whose start failed leaves the list. */
  private void dropClient(Session c) {
    try {
      int state = c.getState();
      // A registered or authorized client is moved to active before removal, the same transition
      // clientRemoved makes.
      if ((Session.STATE_REGISTERED == state) || (Session.STATE_AUTHORIZED == state)) {
        c.changeState(Session.STATE_ACTIVE);
      }
      clients.removeClient(c);
    } catch (RuntimeException ex) {
      MyPCLog.getInstance().logException("SrvManage", ex);
    }
    notifyFrames();
  }

  private static void close(Socket s) {
    try {
      s.close();
    } catch (IOException ex) {
      MyPCLog.getInstance().logWarnException("SrvIO", ex);
    }
  }

  /**
   * A connected client is closed by the native server, which then reports it removed; any other
   * leaves the list at once.
   */
  private void disconnect(Session c) throws NativeException {
    if ((0 != c.getConnectionUid()) && isActive()) {
      nat.onKillClients(c.getConnectionUid());
    } else {
      clients.removeClient(c);
    }
  }

  int registerTemporaryAccount(String name, String password, boolean viewOnly) {
    try {
      // A name already in use is refused before anything is created, returning the negated exists
      // code.
      if (accounts.containsAccount(new AccountName(name))) {
        Log.logInfoWithDetail(Log.MSG_ACCOUNT_EXISTS, name);
        return -AccountException.ERR_EXISTS;
      }
      // The help-desk account gets the default shared application and either view-only or full
      // control. It then logs in at once as a non-web login, so the caller receives a
      // redirect-session uid.
      accounts.addAccount(new Account(new AccountName(name), PasswordUtil.hashValidatedPassword(password, password),
          viewOnly ? ControlRights.VIEW_ONLY : ControlRights.FULL_CONTROL,
          Collections.singletonList(SharedApplication.DEFAULT), null, Account.AccountType.HELPDESK));
      int uid = clients.login(name, password, false);
      Log.logInfoWithTwoDetails(Log.MSG_RS_AUTH, name, String.valueOf(uid));
      return uid;
    } catch (ServiceException ex) {
      Log.logWarningException(ex);
      return -ex.getErrorCode();
    } catch (Exception ex) {
      Log.logWarningThrowable(Log.MSG_RS_AUTH_ERROR, ex);
      // Any other failure maps to the general code, negated like the rest.
      return -ServiceException.ERROR_GENERAL;
    }
  }

  boolean accountExists(String name) {
    return accounts.containsAccount(new AccountName(name));
  }

  boolean removeClientsByAccount(String name) {
    // Every session of the account is disconnected, and one failure does not stop the rest. The
    // result only says whether any session was found, not whether every disconnect succeeded.
    Collection found = clients.getClients(new AccountName(name));
    for (Iterator it = found.iterator(); it.hasNext();) {
      try {
        disconnect((Session) it.next());
      } catch (Exception ex) {
        MyPCLog.getInstance().logException("SrvManage", ex);
      }
    }
    return false == found.isEmpty();
  }

  boolean addHelpDeskListener(HTTPHelpDeskListener l) {
    return helpDeskListeners.add(l);
  }

  boolean removeHelpDeskListener(HTTPHelpDeskListener l) {
    return helpDeskListeners.remove(l);
  }

  boolean isStandardEnabled() {
    return config.getLaunch();
  }

  boolean isHelpDeskEnabled() {
    return config.getEnableHelpdesk();
  }

  void openGui() {
    // The dialog handle is created once and reused; showing it is deferred through
    // ColorParser.invokeLater.
    if (null == gui) {
      gui = DialogHandleFactory.create(skinApi);
      gui.setController(this);
    }
    ColorParser.invokeLater(new Runnable() {
      public void run() {
        gui.show();
      }
    });
  }

  private void enable(boolean on) {
    // A call that would not change the running state returns early, so a repeated enable(true)
    // never registers the listeners twice.
    if (on == nat.serverIsStarted()) {
      return;
    }
    try {
      if (on) {
        // The server is switched on first, and only then are its properties set and the listeners
        // attached.
        nat.serverEnable(true);
        nat.setNativeServerProps(config.getFrameOnDragging(), config.getPoolTimeoutHigh(), config.getPoolTimeoutLow());
        for (int i = 0; i < CLIENT_EVENTS.length; i++) {
          nat.addListener(CLIENT_EVENTS[i], this);
        }
      } else {
        nat.onKillClients(KMyPCNativeServer.ID_ALL_CLIENTS);
        for (int i = 0; i < CLIENT_EVENTS.length; i++) {
          nat.removeListener(CLIENT_EVENTS[i], this);
        }
        nat.serverEnable(false);
      }
    } catch (NativeException ex) {
      // A native failure is only logged with its code, and the caller is not told whether the
      // state changed.
      Log.logLevelMessage(Level.WARNING, on ? Log.MSG_ENABLE_ERROR : Log.MSG_DISABLE_ERROR, String.valueOf(ex.getCode()));
    }
  }

  private void saveConfig() {
    // Before initialize, cfg is null and nothing is saved.
    if (null != cfg) {
      cfg.setConfigurationData(config.toXml(accounts));
    }
  }

  private void notifyFrames() {
    for (Iterator it = frames.iterator(); it.hasNext();) {
      ((UpdateListener) it.next()).notifyUpdate(UpdateListener.UPDATE_CHANGED, null);
    }
  }

  private void fireHelpDesk(int kind, String account) {
    for (Iterator it = helpDeskListeners.iterator(); it.hasNext();) {
      HTTPHelpDeskListener l = (HTTPHelpDeskListener) it.next();
      switch (kind) {
      case HD_CREATED:
        l.accountCreated(account);
        break;
      case HD_REMOVED:
        l.accountRemoved(account);
        break;
      case HD_CONNECTED:
        l.accountConnected(account);
        break;
      default:
        l.accountDisconnected(account);
      }
    }
  }

  // ---- NativeListener

  public String onNativeEvent(int eventId, String xml) {
    // Code 0 tells the native server the event was handled. For a new client, a non-zero value is
    // the refusal code from acceptClient.
    int code = 0;
    try {
      switch (eventId) {
      case KMyPCNativeServer.EVENT_ID_NEW_CLIENT:
        // The native server reports clients by connection uid, so the lookup uses that id type. A
        // null session is refused by acceptClient with the TCP validation code.
        code = acceptClient(clients.findClient(new ClientConfig(xml).getUid(), ClientManager.TYPE_CONNECTION_UID));
        break;
      case KMyPCNativeServer.EVENT_ID_REMOVE_CLIENT:
        clientRemoved(clients.findClient(new ClientConfig(xml).getUid(), ClientManager.TYPE_CONNECTION_UID));
        break;
      case KMyPCNativeServer.EVENT_ID_DELETE_SHARED_ITEM:
        // Each shared item the host deleted is applied to every stored account and every live
        // client, and then the accounts are saved once.
        for (Iterator it = SharedState.fromXml(XmlParser.parse(xml).getDocumentElement()).getItems().iterator(); it.hasNext();) {
          SharedApplication app = (SharedApplication) it.next();
          accounts.applyToAllAccounts(app);
          clients.visitClients(app);
        }
        saveConfig();
        break;
      case KMyPCNativeServer.EVENT_ID_SERVER_CHANGE_STATE:
        // A missing or non-numeric State element falls back to the undefined state, which logs
        // nothing.
        int state = XmlParser.getInt(XmlParser.findChild(XmlParser.parse(xml).getDocumentElement(), "State"),
            KMyPCNativeServer.SERVER_STATE_UNDEFINED);
        if (KMyPCNativeServer.SERVER_STATE_START == state) {
          Log.logInfoMessage(Log.MSG_SERVICE_ENABLED);
        } else if (KMyPCNativeServer.SERVER_STATE_STOP == state) {
          Log.logInfoMessage(Log.MSG_SERVICE_DISABLED);
        }
        break;
      default:
        MyPCLog.getInstance().logInfo("SrvJni", "Unknown native event: " + eventId);
      }
    } catch (RuntimeException ex) {
      MyPCLog.getInstance().logException("SrvJni", ex);
      code = ServiceException.ERROR_GENERAL;
    }
    notifyFrames();
    return new XmlErrorResult(code, null, null).toXmlString();
  }

  /**
   * Asks the local user unless "accept without asking" is on.
   * @return 0 to accept, else the code the viewer is refused with
   */
  private int acceptClient(Session c) {
    if (null == c) {
      return SessionException.ERR_TCP_VALIDATION;
    }
    // With accept-without-asking off, the local user must answer OK in the wait dialog; any other
    // result refuses the viewer.
    if ((false == config.getAcceptNoAsk())
        && (ConnectWaitDialog.RESULT_OK != new ConnectWaitDialog(skinApi).showWait(c.getAccountName(), c.getProperties().getIp()))) {
      return SessionException.ERR_REMOTE_ACCESS_REJECTED;
    }
    // Authorized is the state that getValue counts as connected.
    c.changeState(Session.STATE_AUTHORIZED);
    Log.logClientEvent(Log.MSG_CLIENT_CONNECTED, c);
    fireHelpDesk(HD_CONNECTED, c.getAccountName());
    return 0;
  }

  private void clientRemoved(Session c) {
    if (null == c) {
      return;
    }
    c.changeState(Session.STATE_ACTIVE);
    clients.removeClient(c);
    Log.logClientEvent(Log.MSG_CLIENT_DISCONNECTED, c);
    fireHelpDesk(HD_DISCONNECTED, c.getAccountName());
  }

  // ---- MyPCCallback

  public void sessionExpired() {
    notifyFrames();
  }

  // ---- AccountListener

  public void onAccountChanged(Account a) {
    // Help-desk accounts are announced to the listeners and not saved here; a standard account
    // change is saved at once.
    if (a.isHelpdesk()) {
      fireHelpDesk(HD_CREATED, a.getUserName());
    } else {
      saveConfig();
    }
    notifyFrames();
  }

  public void onAccountRemoved(Account a) {
    if (a.isHelpdesk()) {
      fireHelpDesk(HD_REMOVED, a.getUserName());
    } else {
      saveConfig();
    }
    notifyFrames();
  }

  // ---- FrameController

  /**
   * @param field 2 web access, 3 accept without asking, 7 help desk (Boolean)
   */
  public void setValue(int field, Object value) {
    // A non-Boolean value fails with a ClassCastException before any setting changes.
    boolean on = ((Boolean) value).booleanValue();
    switch (field) {
    case 2:
      config.setLaunch(on);
      break;
    case 3:
      config.setAcceptNoAsk(on);
      break;
    case 7:
      config.setEnableHelpdesk(on);
      if (false == on) {
        // Turning help desk off disconnects every session of each help-desk account found in the
        // client list.
        for (Iterator it = clients.getClients(null).iterator(); it.hasNext();) {
          Session c = (Session) it.next();
          if (c.isHelpdesk()) {
            removeClientsByAccount(c.getAccountName());
          }
        }
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown field: " + field);
    }
    // Every setting change re-evaluates whether the native server should run, then saves and
    // refreshes the frames.
    enable(config.getLaunch() || config.getEnableHelpdesk());
    saveConfig();
    notifyFrames();
  }

  /**
   * @param field 2 web access, 3 accept without asking, 7 help desk (Boolean); 4 connected and
   *          5 pending standard clients, 6 help-desk clients (Integer)
   */
  public Object getValue(int field) {
    switch (field) {
    case 2:
      return Boolean.valueOf(config.getLaunch());
    case 3:
      return Boolean.valueOf(config.getAcceptNoAsk());
    case 7:
      return Boolean.valueOf(config.getEnableHelpdesk());
    case 4:
    case 5:
    case 6:
      // For example, take one authorized and two other standard clients plus one help-desk client.
      // Field 4 gives 1, field 5 gives 2 and field 6 gives 1, because a help-desk client counts in
      // field 6 whatever its state.
      int count = 0;
      for (Iterator it = clients.getClients(null).iterator(); it.hasNext();) {
        Session c = (Session) it.next();
        boolean connected = Session.STATE_AUTHORIZED == c.getState();
        if ((6 == field) ? c.isHelpdesk() : ((false == c.isHelpdesk()) && (connected == (4 == field)))) {
          count++;
        }
      }
      return Integer.valueOf(count);
    default:
      throw new IllegalArgumentException("Unknown field: " + field);
    }
  }

  public void registerFrame(UpdateListener ul) {
    frames.add(ul);
    // A new frame is refreshed at once, so it shows the current state without waiting for a
    // change.
    ul.notifyUpdate(UpdateListener.UPDATE_CHANGED, null);
  }

  public void unregisterFrame(UpdateListener ul) {
    frames.remove(ul);
  }

  /**
   * @param type 1 the clients (remote.Session), 2 the accounts
   */
  public Collection getList(int type) {
    // Any type other than 1 returns the accounts.
    return (1 == type) ? clients.getClients(null) : accounts.getAccounts();
  }

  /**
   * @param mode 1 adds newAccount, 2 removes oldAccount, 3 replaces oldAccount with newAccount
   */
  public void updateAccount(Account oldAccount, Account newAccount, int mode) throws AccountException {
    // The name written to the error log comes from the new account, or from the old one when
    // removing.
    Account named = (null != newAccount) ? newAccount : oldAccount;
    try {
      if (1 == mode) {
        if (accounts.containsAccount(newAccount.getUser())) {
          throw new AccountException(AccountException.ERR_EXISTS);
        }
        accounts.addAccount(newAccount);
      } else if (2 == mode) {
        // The removed account's sessions are disconnected before the account itself goes.
        removeClientsByAccount(oldAccount.getUserName());
        accounts.removeAccount(oldAccount);
      } else {
        accounts.replaceAccount(oldAccount, newAccount);
        for (Iterator it = clients.getClients(oldAccount.getUser()).iterator(); it.hasNext();) {
          Session c = (Session) it.next();
          clients.updateClientPermissions(c, newAccount.getSharedState(), null);
          if (0 != c.getConnectionUid()) {
            nat.setPermissions(rightsXml(c));
          }
        }
      }
    } catch (AccountException ex) {
      Log.logInfoWithDetail(Log.MSG_ACCOUNT_UPDATE_ERROR, named.getUserName());
      throw ex;
    } catch (NativeException ex) {
      // A native failure while pushing rights is logged and not rethrown, so the account
      // replacement stands.
      Log.logInfoWithDetail(Log.MSG_ACCOUNT_UPDATE_ERROR, named.getUserName());
    } catch (RuntimeException ex) {
      Log.logInfoWithDetail(Log.MSG_ACCOUNT_UPDATE_ERROR, named.getUserName());
      // Any runtime failure reaches the caller as an account that does not exist.
      throw new AccountException(AccountException.ERR_NOT_EXIST);
    }
  }

  /** Disconnects the session; the other arguments are unused. */
  public void disconnectClient(Session session, SharedState state, HostInfo host, int type) throws AccountException {
    try {
      disconnect(session);
    } catch (Exception ex) {
      MyPCLog.getInstance().logException("SrvManage", ex);
      throw new AccountException(AccountException.ERR_NOT_EXIST);
    }
    notifyFrames();
  }

  public boolean accountExists(Account account, int reason) {
    return accounts.containsAccount(account.getUser());
  }

  /**
   * @return the host's windows (WindowInfo) that can be shared
   */
  public List getSharedApplications() {
    try {
      // The native application list is parsed from its XML; any failure gives an empty list
      // instead of an error.
      return AppList.fromXml(nat.getApplicationManager()).getApps();
    } catch (Exception ex) {
      Log.logLevelMessage(Level.WARNING, Log.MSG_APP_LIST_ERROR, ex.toString());
      return Collections.EMPTY_LIST;
    }
  }

  public MyPCMessageKeys getMessageKeys() {
    return res;
  }
}
