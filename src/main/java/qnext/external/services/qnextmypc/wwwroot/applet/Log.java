package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * Short name for the viewer's error log.
 */
public final class Log
{
  private Log()
  {
  }

  /**
   * Same as AppletLog.error(String): severe level under the tag "Cln".
   */
  public static void error(String msg)
  {
    AppletLog.error(msg);
  }
}
