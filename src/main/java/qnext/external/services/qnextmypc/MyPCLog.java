/*
 * Holds the MyPC module's lazily created logging singleton, which wraps one BaseLogger built from
 * the MyPC module name, the list of submodule names and a DebugProperties source for that name.
 * The static flags below read their values from that singleton during class initialization, so
 * each flag is fixed once per class load. The instance methods either read typed properties with a
 * caller default or route tagged messages to the logger's warning, severe or finest calls.
 */
package qnext.external.services.qnextmypc;

import javax.swing.SwingUtilities;

import qnext.external.services.debug.BaseLogger;
import qnext.external.services.debug.DebugProperties;
import qnext.external.services.qnextmypc.wwwroot.applet.IMyPCDbg;

@SuppressWarnings("nls")
public final class MyPCLog implements IMyPCDbg {

  /**
   * Passed to both BaseLogger and DebugProperties in the constructor, so both are keyed by the
   * same module name.
   */
  private static final String moduleName = "MyPC";//$NON-NLS-1$
  public static final boolean traceSrv = false;

  public static final String srvName = "Srv";
  public static final String srvIoName = "SrvIO";
  public static final String srvSystemName = "SrvSystem";
  public static final String srvHttpName = "SrvHttp";
  public static final String srvAuthName = "SrvAuth";
  public static final String srvManageName = "SrvManage";
  public static final String srvXmlName = "SrvXml";
  public static final String srvJniName = "SrvJni";
  public static final String srvApiName = "SrvApi";
  public static final String srvResName = "SrvRes";
  public static final String srvGuiName = "SrvGui";
  public static final String srvGuiEditName = "SrvGuiEdit";
  public static final String srvGuiConnName = "SrvGuiConn";
  public static final String srvDirtyName = "SrvDirty";
  public static final String srvHdtName = "SrvHDT";
  public static final String srvLogName = "SrvLog";

  public static final String clnName = "Cln";
  public static final String clnIoName = "ClnIO";
  public static final String clnResName = "ClnRes";
  public static final String clnGuiName = "ClnGUI";
  public static final String clnGuiClipboardName = "ClnGUIClipboard";
  public static final String srvGuiPropsName = "SrvGUIProps";
  public static final String srvGuiAccName = "SrvGUIAcc";
  public static final String clnOptionName = "ClnOption";

  /**
   * Submodule names handed to BaseLogger; the index comments give each name's position, so
   * inserting a name anywhere but the end shifts every later index. It must be initialized before
   * the flag fields below, because they trigger the constructor that reads it.
   */
  private static final String[] moduleNames = { srvName, // 0
      srvIoName, // 1
      srvSystemName, // 2
      srvHttpName, // 3
      srvAuthName, // 4
      srvManageName, // 5
      srvXmlName, // 6
      srvJniName, // 7
      srvApiName, // 8
      srvResName, // 9
      srvGuiName, // 10
      srvGuiEditName, // 11
      srvGuiConnName, // 12
      srvDirtyName, // 13
      srvHdtName, // 14
      srvLogName, // 15

      clnName, // 16
      clnIoName, // 17
      clnResName, // 18
      clnGuiName, // 19
      clnGuiClipboardName, // 20
      srvGuiPropsName, // 21
      srvGuiAccName, // 22
      clnOptionName, // 23
  };

  /**
   * 24 with the current list of names.
   */
  static final int moduleCount = moduleNames.length;

  // always returns null
  public static final String[] emptyArray() {
      return null;
    }

  /**
   * Its position matters: its null initializer runs before the flag fields below call getInstance,
   * and if it came after them it would reset the instance they created, so the next call would
   * build a second logger.
   */
  private static MyPCLog instance = null;

  private final BaseLogger logger;

  public static final boolean traceCln = false;
  /**
   * Each flag calls getInstance during static initialization, which builds the logger on the first
   * call; the second argument is the default passed to the property read.
   */
  public static final boolean traceAuth = getInstance()
      .getBoolean("TraceAuth", false);//$NON-NLS-1$
  public static final boolean traceManage = getInstance().getBoolean(
      "TraceManage", false);//$NON-NLS-1$


  public static final boolean traceIo = getInstance().getBoolean("TraceIO",
      false);

  public static final boolean testCommonDlg = getInstance().getBoolean(
      "TestCommonDlg", false);
  public static final boolean testerHelpdesk = getInstance().getBoolean(
      "TesterHelpdesk", false);
  public static final boolean traceApi = getInstance().getBoolean(
      "TraceApi", false);
  public static final boolean traceHttp = getInstance().getBoolean(
      "TraceHttp", false);
  public static final boolean DEBUG = getInstance().getBoolean(
      "Debug", false);
  public static final boolean TRACE = getInstance().getBoolean(
      "Trace", false);
  public static final boolean debugAccountGui = getInstance().getBoolean(
      "DebugAccountGui", false);
  public static final boolean debugClientOptions = getInstance().getBoolean(
      "DebugClientOptions", false);
  public static final boolean checkClientMessages = getInstance().getBoolean(
      "CheckClientMessages", false);
  /**
   * The only property flag here whose default is true.
   */
  public static final boolean dirtyRegion = getInstance().getBoolean(
      "DirtyRegion", true);

  // prevent multiple object creation
  private MyPCLog() {
    logger = new BaseLogger(moduleName, moduleNames, new DebugProperties(moduleName));
  }

  /**
   * Synchronized so concurrent first calls still create a single MyPCLog; callers receive it
   * through the IMyPCDbg interface.
   */
  public final static synchronized IMyPCDbg getInstance() {
    if (null == instance) {
      instance = new MyPCLog();
    }
    return instance;
  }

  /**
   * The typed readers all delegate to the logger and hand def through unchanged as the fallback.
   */
  public final boolean getBoolean(String property, boolean def) {
    return logger.getBoolean(property, def);
  }

  public final int getInt(String property, int def) {
    return logger.getInt(property, def);
  }

  public final String getString(String property, String def) {
    return logger.getProperty(property, def);
  }

  public final long getLong(String property, long def) {
    return logger.getLong(property, def);
  }

  /**
   * Warning-level entry carrying both a message and the throwable that caused it.
   */
  public final void logWarningWithCause(final String tag, final String msg,
      final Throwable cause) {
    logger.warningWithThrowable(tag, msg, cause);
  }

  public final void logWarnException(final String tag, final Throwable t) {
    logger.warning(tag, t);
  }

  public final void logInfo(final String tag, final String msg) {
    logger.warning(tag, msg);
  }

  /**
   * Uses the same warning call as a plain message but with the extra argument true.
   */
  public final void logNotice(final String tag, final String msg) {
    logger.warning(tag, msg, true);
  }

  /**
   * Severe-level entries, either for a throwable alone or for a message with its cause.
   */
  public final void logException(final String tag, final Throwable t) {
    logger.severe(tag, t);
  }

  public final void logErrorWithCause(final String tag, final String msg,
      Throwable cause) {
    logger.severe(tag, msg, cause);
  }

  public void logDebug(final String tag, final String msg) {
    logger.severe(tag, msg, null);
  }

  @Override
  public final void logTrace(final String tag, final String msg) {
    logger.finest(tag, msg);
  }

  @Override
  public final void logSevere(final String tag, final String msg) {
    logger.severe(tag, msg);
  }

  @Override
  public final boolean isEnabled(String name) {
    return logger.isAllEnabled(name);
  }

  // warns when called outside the Swing event dispatch thread
  public void checkEventThread(String tag) {
    // Reported through logNotice, so the check only logs and never stops the caller.
    if (false == SwingUtilities.isEventDispatchThread())
      logNotice(tag, "Not Event Dispatch Thread");
  }
}
