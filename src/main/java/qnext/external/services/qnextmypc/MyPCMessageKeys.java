/*
 * Gathers the string keys for MyPC texts and URLs as constants. Because the interface also extends
 * UiDefaults and UrlResolver, a class implementing it gets these keys along with both lookup
 * contracts, as MyPCResources does.
 */
package qnext.external.services.qnextmypc;

import qnext.external.services.util.resource.UrlResolver;
import qnext.external.services.skin.UiDefaults;

@SuppressWarnings("nls")
public interface MyPCMessageKeys extends UiDefaults, UrlResolver {

  /**
   * The two URL keys are bare strings with no dotted MYPC prefix, unlike every key below.
   */
  public static final String urlMy = "URLMY";
  public static final String urlQc = "URLQC";
  /**
   * Keys under MYPC.SRV.MSG name server-side texts: the error dialog title and messages for bit
   * depth, library loading, memory and system errors.
   */
  public static final String errDialogTitle = "MYPC.SRV.MSG.title.errdialog";
  public static final String unsupportedBitDepthMsg = "MYPC.SRV.MSG.unsupproted.bitdepth";
  public static final String cannotLoadLibMsg = "MYPC.SRV.MSG.cannot.load.lib";
  public static final String outOfMemoryMsg = "MYPC.SRV.MSG.out.of.memory";
  public static final String systemErrorMsg = "MYPC.SRV.MSG.err.system";

  /**
   * Keys under MYPC.CFG.MSG cover share and account checks: whether an account exists, username
   * and password length, password confirmation and validity.
   */
  public static final String noSharesMsg = "MYPC.CFG.MSG.no.shares";
  public static final String accountExistsMsg = "MYPC.CFG.MSG.account.exist";
  public static final String accountNotExistMsg = "MYPC.CFG.MSG.account.notexist";
  public static final String accountPassLenMsg = "MYPC.CFG.MSG.account.pass.len";
  public static final String accountPassNotConfMsg = "MYPC.CFG.MSG.account.pass.not.conf";
  public static final String accountUsernameLenMsg = "MYPC.CFG.MSG.account.username.len";
  public static final String accountPassInvalidMsg = "MYPC.CFG.MSG.account.pass.invalid";
  public static final String accountUsernameInvalidMsg = "MYPC.CFG.MSG.account.username.invalid";

  /**
   * Labels for the two permission levels, the desktop name and the idle and connected states.
   */
  public static final String permissionViewOnly = "MYPC.permission.viewonly";
  public static final String permissionControl = "MYPC.permission.control";
  public static final String desktopName = "MYPC.desktop";
  public static final String stateIdle = "MYPC.state.idle";
  public static final String stateConnected = "MYPC.state.connected";
  public static final String stateConnectedX = "MYPC.state.connectedx";

  /**
   * Column titles under MYPC.PROPERTIES, next to the disabled, enabled and helpdesk status texts.
   */
  public static final String columnAccount = "MYPC.PROPERTIES.column.account";
  public static final String columnAccess = "MYPC.PROPERTIES.column.access";
  public static final String columnPermission = "MYPC.PROPERTIES.column.permission";
  public static final String columnState = "MYPC.PROPERTIES.column.state";


  public static final String statusDisabled = "MYPC.PROPERTIES.status.disabled";
  public static final String statusEnabled = "MYPC.PROPERTIES.status.enabled";
  public static final String statusEnabledHelpdesk = "MYPC.PROPERTIES.status.enabled.helpdesk";

  /**
   * Keys under MYPC.ACCOUNT.app give the share type choices (none, window, process or path) plus
   * name and property texts.
   */
  public static final String appTypeShare = "MYPC.ACCOUNT.app.typeshare";
  public static final String appName = "MYPC.ACCOUNT.app.name";
  public static final String appTypeShareNone = "MYPC.ACCOUNT.app.typeshare.none";
  public static final String appTypeShareWindow = "MYPC.ACCOUNT.app.typeshare.window";
  public static final String appTypeShareProcess = "MYPC.ACCOUNT.app.typeshare.process";
  public static final String appTypeSharePath = "MYPC.ACCOUNT.app.typeshare.path";
  public static final String appTt = "MYPC.ACCOUNT.app.tt";
  public static final String appPropUnknown = "MYPC.ACCOUNT.app.prop.unknown";

}
