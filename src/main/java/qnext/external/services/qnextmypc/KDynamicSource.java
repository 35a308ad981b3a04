package qnext.external.services.qnextmypc;

/**
 * Dynamic source information
 * JAR_VERSION is reported to the native server library
 */
public class KDynamicSource
{
  /** Current version */
  public static final String JAR_VERSION = "04.00.000.0071";
  /**
   * Compile-time constants: code guarded by these flags is dropped when they are false.
   */
  public static final boolean isDEBUG = false;
  public static final String DATE_BUILD = "2009.10.16 16:37:39:109 GMT";
}
