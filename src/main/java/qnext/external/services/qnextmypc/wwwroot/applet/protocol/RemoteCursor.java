/*
 * Holds the server-drawn cursor as an ARGB image plus its hot spot and position. decode replaces
 * the shape from the stream, moveTo updates the position, and paint draws the image so that its
 * hot spot lands on the position. Every method is synchronized, so decoding on one thread and
 * painting on another see a consistent shape and place. decode returns the screen area the caller
 * must repaint.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.protocol;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.IOException;

import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSessionClient;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.codec.RectDecoder;

/**
 * The cursor the server draws: its shape, hot spot and place.
 */
public class RemoteCursor
{
  private final Component component;
  private BufferedImage shape;
  private int hotX, hotY, x, y;

  public RemoteCursor(Component component)
  {
    this.component = component;
  }

  public synchronized boolean isVisible()
  {
    return null != shape;
  }

  public synchronized Rectangle getBounds()
  {
    // The top-left is the position minus the hot spot: at (100,50) with hot spot (3,2) and a 16x16
    // shape the bounds are (97,48,16,16); when hidden, the bounds are an empty rectangle at the
    // position.
    return (null == shape) ? new Rectangle(x, y, 0, 0) : new Rectangle(x - hotX, y - hotY, shape.getWidth(), shape.getHeight());
  }

  /** @return true when the place changed */
  public synchronized boolean moveTo(int x, int y)
  {
    boolean moved = (x != this.x) || (y != this.y);
    this.x = x;
    this.y = y;
    return moved;
  }

  public synchronized void clear()
  {
    shape = null;
  }

  public synchronized void paint(Graphics g)
  {
    if (null != shape)
    {
      g.drawImage(shape, x - hotX, y - hotY, component);
    }
  }

  /**
   * Reads a cursor shape: X cursor (colours, bitmap, mask) or rich cursor (pixels of the colour
   * model, mask). An empty size hides the cursor.
   * @return the area to repaint, or null
   */
  public synchronized Rectangle decode(DataInputStream in, ColorModel cm, int encoding, int hotX, int hotY, int width, int height)
    throws IOException
  {
    // Old bounds are taken before the shape changes, so the result covers both where the cursor
    // was and where it is now.
    Rectangle old = isVisible() ? getBounds() : null;
    if (0 == width * height)
    {
      shape = null;
      return old;
    }
    int[] argb = new int[width * height];
    // Bitmap and mask rows are padded to whole bytes: a width of 10 takes 2 bytes a row.
    int rowBytes = (width + 7) / 8;
    byte[] bits = null;
    if (RemoteSessionClient.ENCODING_X_CURSOR == encoding)
    {
      // Both colours are opaque; bitmap bits set to 1 take fg and bits set to 0 take bg.
      int fg = 0xFF000000 | (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
      int bg = 0xFF000000 | (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
      bits = in.readNBytes(rowBytes * height);
      for (int n = 0; n < argb.length; n++)
      {
        argb[n] = bit(bits, rowBytes, n % width, n / width) ? fg : bg;
      }
    }
    else
    {
      // Each pixel is as many bytes as the colour model's size, is read little-endian and is
      // forced opaque.
      int bytes = cm.getPixelSize() / 8;
      byte[] data = in.readNBytes(argb.length * bytes);
      for (int n = 0; n < argb.length; n++)
      {
        argb[n] = 0xFF000000 | cm.getRGB(RectDecoder.pixel(data, n, bytes));
      }
    }
    // The mask follows in both encodings; a clear bit makes that pixel fully transparent.
    byte[] mask = in.readNBytes(rowBytes * height);
    for (int n = 0; n < argb.length; n++)
    {
      if (false == bit(mask, rowBytes, n % width, n / width))
      {
        argb[n] = 0;
      }
    }
    shape = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    shape.setRGB(0, 0, width, height, argb, 0, width);
    this.hotX = hotX;
    this.hotY = hotY;
    Rectangle now = getBounds();
    return (null == old) ? now : now.union(old);
  }

  private static boolean bit(byte[] bits, int rowBytes, int x, int y)
  {
    // Bits are read most significant first: x=9, y=1 with 2 bytes a row tests byte 3 against 0x40.
    return 0 != (bits[y * rowBytes + x / 8] & (0x80 >> (x % 8)));
  }
}
