package qnext.external.services.qnextmypc.wwwroot.applet.protocol.codec;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

/**
 * The colour models of the pixel formats the viewer asks for.
 */
public final class ColorModels
{
  /** 8 bits: red 3 bits at 0, green 3 bits at 3, blue 2 bits at 6. */
  private static final ColorModel BGR233 = new DirectColorModel(8, 0x07, 0x38, 0xC0);
  /** 32 bits, depth 24: red at 16, green at 8, blue at 0. */
  private static final ColorModel RGB888 = new DirectColorModel(32, 0xFF0000, 0xFF00, 0xFF);

  private ColorModels()
  {
  }

  /**
   * Only 1 and 4 bytes are supported; any other size, e.g. 2 or 3, throws. The same model instance
   * is returned on every call.
   */
  public static ColorModel forBytesPerPixel(int bytesPerPixel)
  {
    switch (bytesPerPixel)
    {
      case 1:
        return BGR233;
      case 4:
        return RGB888;
      default:
        throw new IllegalArgumentException("Unsupported bytes per pixel: " + bytesPerPixel);
    }
  }
}
