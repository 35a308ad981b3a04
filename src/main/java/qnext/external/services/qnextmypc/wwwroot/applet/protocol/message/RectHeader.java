package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;


/**
 * The number of rectangles that follow.
 */
public class RectHeader
{
  /**
   * The count is kept as given and never checked, so a negative value passes through.
   */
  private final int count;

  public RectHeader(int count)
  {
    this.count = count;
  }

  public int getCount()
  {
    return count;
  }
}
