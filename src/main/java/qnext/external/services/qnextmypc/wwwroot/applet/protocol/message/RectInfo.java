package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;


/**
 * A rectangle of an update: where, how its data is encoded and its bits per pixel.
 */
public class RectInfo
{
  /**
   * All six values are stored as given; no range is checked, nor whether the encoding and
   * bitsPerPixel fit together.
   */
  private final int x, y, width, height, encoding, bitsPerPixel;

  public RectInfo(int x, int y, int width, int height, int encoding, int bitsPerPixel)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.encoding = encoding;
    this.bitsPerPixel = bitsPerPixel;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public int getEncoding()
  {
    return encoding;
  }

  public int getBitsPerPixel()
  {
    return bitsPerPixel;
  }
}
