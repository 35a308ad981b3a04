package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;


/**
 * Header of an update message: its type and a value (a target or window id).
 */
public class UpdateHeader
{
  private final int type;
  /**
   * What value holds depends on type; this class never interprets either one.
   */
  private final int value;

  public UpdateHeader(int type, int value)
  {
    this.type = type;
    this.value = value;
  }

  public int getType()
  {
    return type;
  }

  public int getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return "UpdateHeader[type=" + type + ", value=" + value + "]";
  }
}
