/*
 * Passes a message with a numeric level to the MyPC log singleton under one fixed tag; initStatic
 * is declared native and has no Java body.
 */
package qnext.external.services.qnextmypc.jni;

import qnext.external.services.qnextmypc.MyPCLog;

public final class KMyPCNativeLog
{

  public static native int initStatic();

  private static final int
      LEVEL_DEBUG = 0, LEVEL_INFO = 1, LEVEL_ERROR = 2;

  final static void trace(final int level, final int t, final String msg)
  {
    // Every value of t takes the default branch, so t never changes the tag or the log method.
    switch (t)
    {
    default:
    {
      final String tag = "SrvJni";

      switch (level)
      {
      case LEVEL_DEBUG:
        MyPCLog.getInstance().logTrace(tag, msg);
        break;
      case LEVEL_INFO:
        MyPCLog.getInstance().logInfo(tag, msg);
        break;
      default:
        MyPCLog.getInstance().logDebug(tag, msg);
      }
    }
    }
  }
}
