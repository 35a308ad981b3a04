/*
 * Static helpers that send the viewer's log calls to the MyPCLog singleton, all under one module
 * tag, with each helper mapped to one MyPCLog level. The class has a private constructor and holds
 * no state, so callers use the static methods directly from any thread.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Rectangle;

import qnext.external.services.qnextmypc.MyPCLog;

/**
 * Log of the viewer, written to the MyPC debug log under the module tag "Cln".
 */
public final class AppletLog
{
  private static final String TAG = "Cln";

  private AppletLog()
  {
  }

  public static void debug(String msg)
  {
    MyPCLog.getInstance().logDebug(TAG, msg);
  }

  /** Traces the calling method. */
  public static void trace()
  {
    // Index 0 of a fresh Throwable's stack is trace itself, so index 1 is the method that called
    // it.
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    MyPCLog.getInstance().logTrace(TAG, caller.getClassName() + "." + caller.getMethodName());
  }

  public static void log(String msg)
  {
    MyPCLog.getInstance().logTrace(TAG, msg);
  }

  public static void log(Throwable t)
  {
    MyPCLog.getInstance().logWarnException(TAG, t);
  }

  public static void message(String msg)
  {
    MyPCLog.getInstance().logTrace(TAG, msg);
  }

  public static void info(String msg)
  {
    MyPCLog.getInstance().logInfo(TAG, msg);
  }

  /**
   * Logs at notice level, while warning below logs at info level.
   */
  public static void warn(String msg)
  {
    MyPCLog.getInstance().logNotice(TAG, msg);
  }

  public static void warning(String msg)
  {
    MyPCLog.getInstance().logInfo(TAG, msg);
  }

  public static void logWarning(Throwable t)
  {
    MyPCLog.getInstance().logWarnException(TAG, t);
  }

  public static void error(String msg)
  {
    MyPCLog.getInstance().logSevere(TAG, msg);
  }

  /**
   * Throwables go to logException, while plain strings go to logSevere.
   */
  public static void error(Throwable t)
  {
    MyPCLog.getInstance().logException(TAG, t);
  }

  public static void logError(Throwable t)
  {
    MyPCLog.getInstance().logException(TAG, t);
  }

  public static void exception(Throwable t)
  {
    MyPCLog.getInstance().logException(TAG, t);
  }

  /** The debug log writes through at once; nothing is held back. */
  public static void flush()
  {
  }

  public static String describe(String prefix, Rectangle r)
  {
    // A null rectangle prints as "null"; otherwise prefix "clip" and (2,3,40,10) give "clip[2,3
    // 40x10]".
    return prefix + (null == r ? "null" : ("[" + r.x + "," + r.y + " " + r.width + "x" + r.height + "]"));
  }
}
