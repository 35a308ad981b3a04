package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the server's messages, big-endian, from the stream the session reads too; it reads no
 * more than each message holds.
 */
public class MessageReader
{
  private final DataInputStream in;

  public MessageReader(DataInputStream in)
  {
    this.in = in;
  }

  private String readBytes(int length) throws IOException
  {
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    // Decoded as UTF-8, which reads ASCII text unchanged.
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /** n ASCII characters, such as the version. */
  public String readString(int n) throws IOException
  {
    return readBytes(n);
  }

  public int readMessageType() throws IOException
  {
    return in.readUnsignedByte();
  }

  public int readCode() throws IOException
  {
    return in.readInt();
  }

  /** U16 width, U16 height, 16 bytes of pixel format, U32 name length, name. */
  public ServerInit readServerInit() throws IOException
  {
    int width = in.readUnsignedShort();
    int height = in.readUnsignedShort();
    // The server's pixel format and name are read and dropped; only the size reaches ServerInit.
    in.skipNBytes(16);
    // A negative or zero length skips nothing.
    in.skipNBytes(in.readInt());
    return new ServerInit(width, height);
  }

  /** 3 padding bytes, U32 byte length, UTF-8 text. */
  public String readText() throws IOException
  {
    in.skipNBytes(3);
    // A negative length throws NegativeArraySizeException when the buffer is made.
    return readBytes(in.readInt());
  }

  public UpdateHeader readHeader() throws IOException
  {
    // U8 then S32.
    return new UpdateHeader(in.readUnsignedByte(), in.readInt());
  }

  public RectHeader readRectHeader() throws IOException
  {
    return new RectHeader(in.readUnsignedShort());
  }

  /** U16 x, y, width, height, S32 encoding, U8 bits per pixel. */
  public RectInfo readRect() throws IOException
  {
    return new RectInfo(in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(),
      in.readUnsignedShort(), in.readInt(), in.readUnsignedByte());
  }

  public ResizeInfo readResize() throws IOException
  {
    return new ResizeInfo(in.readUnsignedShort(), in.readUnsignedShort());
  }

  private Rectangle readRectangle() throws IOException
  {
    return new Rectangle(in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort());
  }

  /** U8 flags (bit 0: error), the area, U32 length and UTF-8 title. */
  public CursorInfo readCursorInfo() throws IOException
  {
    // Only bit 0 counts; the other flag bits are ignored.
    boolean error = 0 != (in.readUnsignedByte() & 1);
    Rectangle area = readRectangle();
    return new CursorInfo(error, area, readBytes(in.readInt()));
  }

  /** U8 local, S32 image id, the region. */
  public ImageUpdate readImageUpdate() throws IOException
  {
    // Any non-zero byte means local.
    boolean local = 0 != in.readUnsignedByte();
    int imageId = in.readInt();
    return new ImageUpdate(local, imageId, readRectangle());
  }
}
