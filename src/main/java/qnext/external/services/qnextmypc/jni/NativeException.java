package qnext.external.services.qnextmypc.jni;

/**
 * A failure of the native server, with its code (1 general, 3 unknown property, 6 library not
 * loaded, 12 not started or event not supported, 16 library not ready, 23 timeout not set, or the
 * non-zero result of a native call).
 */
public class NativeException extends Exception
{
  private final int code;

  /**
   * The code is kept as given and the message only repeats it, so callers should branch on
   * getCode.
   */
  public NativeException(int code)
  {
    super("Native error: " + code);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
