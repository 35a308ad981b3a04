package qnext.external.services.qnextmypc.wwwroot.applet.protocol.codec;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.IOException;

import qnext.external.services.qnextmypc.wwwroot.applet.protocol.render.ImageRenderer;

/**
 * Decodes a rectangle's pixel data straight off the session's stream, reading exactly its bytes:
 * raw pixels (little-endian, as the viewer asks) and copies of another area. Other encodings
 * cannot be skipped and end the session.
 */
public class RectDecoder
{
  public static final int RAW = 0, COPY_RECT = 1;

  public void decode(int encoding, DataInputStream in, Rectangle r, ColorModel src, ColorModel dst, ImageRenderer renderer)
    throws IOException
  {
    switch (encoding)
    {
      case RAW:
        // Bytes per pixel come from the source model: 32 bits gives 4, so a 10x2 rectangle reads
        // 80 bytes.
        int bytes = src.getPixelSize() / 8;
        byte[] data = new byte[r.width * r.height * bytes];
        in.readFully(data);
        int[] argb = new int[r.width * r.height];
        for (int n = 0; n < argb.length; n++)
        {
          argb[n] = src.getRGB(pixel(data, n, bytes));
        }
        renderer.drawRGB(r.x, r.y, r.width, r.height, argb);
        break;
      case COPY_RECT:
        // U16 source x, then U16 source y, of the area to copy into r.
        renderer.copyArea(in.readUnsignedShort(), in.readUnsignedShort(), r);
        break;
      default:
        throw new IOException("Unsupported encoding " + encoding);
    }
  }

  /** @return pixel n of the data, bytes long, little-endian */
  public static int pixel(byte[] data, int n, int bytes)
  {
    // Byte 0 is the lowest, so the bytes 0x34, 0x12 give 0x1234.
    int pixel = 0;
    for (int b = bytes - 1; b >= 0; b--)
    {
      pixel = (pixel << 8) | (data[n * bytes + b] & 0xFF);
    }
    return pixel;
  }
}
