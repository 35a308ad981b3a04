/*
 * Server-side plugin entry point that maps the host's HTTP plugin callbacks and the MyPCAccounts
 * account calls onto one MyPcServer, created lazily and shared by every instance through a static
 * field. onStart initializes that service with configuration callbacks and the plugin api, and
 * onShutdown restarts it. HTTP requests, child sockets, authentication and the properties action
 * are forwarded to it. Account calls are gated by isEnabled or isHelpDeskEnabled and return false
 * or -1 without forwarding when gated off. Tracing is controlled by flags copied from MyPCLog when
 * the class is initialized.
 */
package qnext.external.services.qnextmypc;

import com.qnext.utility.Toolbox;

import java.net.Socket;

import qnext.client.http.HTTPConnect;
import qnext.client.implement.HTTPHelpDeskListener;
import qnext.external.services.plugin.PluginConstants;
import qnext.external.services.plugin.HttpApplicationBase;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.qnextmypc.util.logging.Log;

/**
 * Entry point for server part
 * Maintenance Interface
 */
public final class KMyPCHTTPApplication
    extends HttpApplicationBase
    implements MyPCAccounts
{
  /**
   * Copied once at class initialization, so changing MyPCLog.traceApi later does not affect
   * tracing here.
   */
  private static final boolean verbose = MyPCLog.traceApi;
  private static final boolean testerHelpdesk = MyPCLog.testerHelpdesk;
  private static final boolean legacyMode = false;

  /** String table uid of the properties menu title */
  private static final String propertiesUid = "helpdeskmenu.HelpDesk.Properties";

  /**
   * Shared by all instances and only assigned inside getService; it is never cleared, so it
   * outlives onShutdown.
   */
  private static MyPcServer service;

  @Override
  protected PluginConstants getConstant() {
    return MyPCService.getInstance();
  }

  @Override
  public boolean isEnabled() {
    // Every account and menu method below checks this first, so when it is false the shared
    // service is never asked.
    return (Toolbox.getOS() == 1);
  }

  @Override
  public boolean isPublic() {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "isPublic: true");
    }
    return true;
  }

  @Override
  public boolean isActive() {
    // The && short-circuit means a disabled application returns false without creating the
    // service.
    boolean result = isEnabled() && getService().isActive();
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "isActive:" + result);
    }
    return result;
  }

  @Override
  protected boolean handleRequest(HTTPConnect con, int method) {
    boolean success;
    // GET and POST go to normal redirect handling; any other method is treated as a failed
    // validation.
    if ((method == GET_METHOD) ||
        (method == POST_METHOD)) {
      success = getService().processRedirect(con);
      if (MyPCLog.traceAuth) {
        MyPCLog.getInstance().logTrace("SrvApi", "processHttp success=" + success);
      }
    }
    else {
      success = getService().processValidationFailure(con);
    }
    return success;
  }

  @Override
  protected void handleChildConnection(HTTPConnect parent, int ssid, Socket sock) {
    try {
      if (verbose) {
        MyPCLog.getInstance().logTrace("SrvApi", "processChildConnection SSID=" + ssid);
      }
      // Any failure is logged and rethrown as an unchecked RuntimeException, so the caller sees
      // the child connection fail.
      getService().handleChildConnection(parent, ssid, sock);
    }
    catch (Throwable ex) {
      MyPCLog.getInstance().logException("Srv", ex);
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected int authenticate(final String username, final String password) {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "serverAuthenticationRequest " + username);
    }
    // The literal true is passed unchanged as the service's third authenticate argument.
    return getService().authenticate(username, password, true);
  }

  @Override
  protected  boolean onStart() {
    try {
      if (verbose) {
        MyPCLog.getInstance().logTrace("SrvApi", "Initialize");
      }
      // ConfigCallbacks routes the service's configuration reads and writes back to this
      // application's own getConfigurationData and setConfigurationData.
      getService().initialize(new ConfigCallbacks(), super.api);
      if (testerHelpdesk) {
        HelpDeskTesterFrame.attachHotKey(this, api.getClientThreadID());
      }
      Log.logInfoMessage(Log.MSG_SERVICE_INITIALIZED);
    } catch (Throwable ex) {
        MyPCLog.getInstance().logException("Srv", ex);
        Log.logWarningThrowable(Log.MSG_INIT_ERROR, ex);
        return false;
    }
    return true;
  }

  @Override
  protected void onShutdown() {
    // The service is restarted rather than discarded, so a later onStart initializes the same
    // static instance again.
    getService().restart();
    if (testerHelpdesk) {
      HelpDeskTesterFrame.detachHotKey();
    }
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "Close");
    }
    Log.logInfoMessage(Log.MSG_SERVICE_DESTROYED);
  }

  @Override
  protected String getMenuTitle() {
    // Returns null when disabled; otherwise tries the skin's string table and falls back to the
    // base title if the skin is missing or lacks the entry.
    String res = null;
    if (true == isEnabled()) {
      if ((null != api) && (null != api.skin) && (null != api.skin.getSkin())) {
        res = api.skin.getSkin().findStringTableEntry(propertiesUid, false);
        if (null == res) {
          MyPCLog.getInstance().logNotice("SrvRes", "Cannot find string with uid: " + propertiesUid);
        }
      } else {
          MyPCLog.getInstance().logNotice("SrvRes", "Skin is not init");
      }
      if (null == res) {
        res = super.getMenuTitle();
      }
    }
    return res;
  }

  @Override
  protected void performAction() {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "onShowProperties");
    }
    getService().openGui();
  }

  /**
   * Synchronized so concurrent first calls build only one service; ColorParser.initialize runs
   * only on that first call, before MyPcServer is constructed.
   */
  private static synchronized MyPcServer getService() {
    if (service == null)
    {
      ColorParser.initialize();
      service = new MyPcServer();
    }
    return service;
  }

  @Override
  public boolean processResourceRequest(HTTPConnect con) {
    return super.processResourceRequest(con);
  }

  /**
   * Adapter handed to the service that forwards both calls to the enclosing application instance.
   */
  private final class ConfigCallbacks implements ConfigurationHost {
    public String getConfigurationData() {
      return KMyPCHTTPApplication.this.getConfigurationData();
    }

    public void setConfigurationData(String data) {
      KMyPCHTTPApplication.this.setConfigurationData(data);
    }
  }

  // Always returns null
  private static final byte[] loadBytes(String name) {
    return null;
  }

  public int registerTemporaryAccount(String account, String password, boolean isViewOnly) {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "registerTemporaryAccount" + account + " isViewOnly=" + isViewOnly);
    }
    // Returns -1 when help desk is off, and isHelpDeskEnabled already returns false when the
    // application is disabled.
    return (true == isHelpDeskEnabled()) ? getService().registerTemporaryAccount(account, password, isViewOnly) : -1;
  }

  public boolean accountExists(String account) {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "accountExists" + account);
    }
    // Only requires the application to be enabled, not help desk.
    return (true == isEnabled()) ? getService().accountExists(account) : false;
  }

  public boolean disconnectAccount(String accountName) {
    return (true == isHelpDeskEnabled()) ? getService().removeClientsByAccount(accountName) : false;
  }

  public boolean addAccountListener(HTTPHelpDeskListener listener) {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "addAccountListener " + listener);
    }
    return (true == isEnabled()) ? getService().addHelpDeskListener(listener) : false;
  }

  public boolean removeAccountListener(HTTPHelpDeskListener listener) {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "removeAccountListener " + listener);
    }
    return (true == isEnabled()) ? getService().removeHelpDeskListener(listener) : false;
  }

  public boolean isHelpDeskEnabled() {
    // Example: with isEnabled false the result is false and the service is not created; with it
    // true the service's own flag decides.
    boolean ret = (true == isEnabled()) ? getService().isHelpDeskEnabled() : false;
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "isHelpDeskEnabled " + ret);
    }
    return ret;
  }

  public boolean isWebAccessEnabled() {
    // Web access is reported from the service's isStandardEnabled flag.
    boolean ret = (true == isEnabled()) ? getService().isStandardEnabled() : false;
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "isWebEnabled " + ret);
    }
    return ret;
  }

  public boolean attachAccountSocket(String account, int sid, Socket sock) {
    if (verbose) {
      MyPCLog.getInstance().logTrace("SrvApi", "attachAccountSocket username=" + account + ", uidSession=" + sid + ", socket=" + sock);
    }
    // When help desk is off this returns false without handing the socket to the service, so the
    // socket stays with the caller.
    return (true == isHelpDeskEnabled()) ? getService().acceptHelpDeskConnection(account, sid, sock) : false;
  }
}
