/*
 * Declares what the applet needs from a debug facility: typed settings looked up by name with a
 * default from the caller, log methods that each take a tag, a per-name enabled test and an
 * event-thread check keyed by subsystem tag.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

/** Debug log and instrumentation interface. */
public interface IMyPCDbg
{
  public boolean getBoolean(String name, boolean defaultValue );


  public int getInt(String name, int defaultValue );


  public long getLong(String name, long defaultValue );


  public String getString(String name, String defaultValue );


  public void logWarningWithCause(String tag, String message, Throwable e );


  public void logWarnException(String tag, Throwable t);


  public void logInfo(String tag, String msg);


  public void logNotice(String tag, String msg);


  public void logException(String tag, Throwable t);


  public void logErrorWithCause(String tag, String message, Throwable e);


  public void logDebug(String tag, String msg);


  public void logSevere(String tag, String msg);


  public void logTrace(String tag, String msg);


  public boolean isEnabled(String string);


  public void checkEventThread(String subSystemTag);
}
