/*
 * Encodes the viewer's client messages into a shared in-memory buffer through a DataOutputStream;
 * send then copies the whole buffer to the socket stream, empties the buffer and flushes. Because
 * the buffer is shared, every public writer is synchronized and ends with send, so the bytes of
 * two messages never interleave. writePointerEvent also keeps the held mouse buttons across calls,
 * and key events are turned into X keysyms before they are written.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the viewer's messages, big-endian. Each message goes out whole in one write, and the
 * methods are synchronized, as the event thread and the session thread both write.
 */
public class MessageWriter
{
  /**
   * Message type codes, each written as the first byte of its message.
   */
  private static final int SET_PIXEL_FORMAT = 0, SET_ENCODINGS = 2, UPDATE_REQUEST = 3, KEY = 4, POINTER = 5,
    CLIPBOARD = 6, SETTING = 7;
  /**
   * Mask bits for buttons 4 and 5, used to send wheel notches.
   */
  private static final int WHEEL_UP = 8, WHEEL_DOWN = 16;

  private final OutputStream out;
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(64);
  private final DataOutputStream message = new DataOutputStream(buffer);
  /**
   * Buttons currently held, as bits 1, 2 and 4 for AWT buttons 1 to 3; only writePointerEvent
   * changes it.
   */
  private int buttonMask = 0;

  public MessageWriter(OutputStream out)
  {
    this.out = out;
  }

  private void send() throws IOException
  {
    buffer.writeTo(out);
    // Reset after writeTo, so the next message starts in an empty buffer.
    buffer.reset();
    out.flush();
  }

  public synchronized void writeVersion(String version) throws IOException
  {
    // The version goes out as raw ASCII bytes, with no type or length byte.
    message.write(version.getBytes(StandardCharsets.US_ASCII));
    send();
  }

  /** @param visible true shares the desktop */
  public synchronized void writeSessionParams(boolean visible) throws IOException
  {
    message.writeByte(visible ? 1 : 0);
    send();
  }

  public synchronized void writePixelFormat(int bitsPerPixel, int depth, boolean bigEndian, boolean trueColour,
    int redMax, int greenMax, int blueMax, int redShift, int greenShift, int blueShift) throws IOException
  {
    // The message is 20 bytes in all: the type, 3 padding bytes, then the 16-byte format, which
    // ends in 3 padding bytes.
    message.writeByte(SET_PIXEL_FORMAT);
    message.write(new byte[3]);
    message.writeByte(bitsPerPixel);
    message.writeByte(depth);
    message.writeByte(bigEndian ? 1 : 0);
    message.writeByte(trueColour ? 1 : 0);
    message.writeShort(redMax);
    message.writeShort(greenMax);
    message.writeShort(blueMax);
    message.writeByte(redShift);
    message.writeByte(greenShift);
    message.writeByte(blueShift);
    message.write(new byte[3]);
    send();
  }

  public synchronized void writeEncodings(int[] codes, int count) throws IOException
  {
    message.writeByte(SET_ENCODINGS);
    message.writeByte(0);
    // count, not codes.length, sets how many entries go out, so it must not exceed the array's
    // length.
    message.writeShort(count);
    for (int n = 0; n < count; n++)
    {
      message.writeInt(codes[n]);
    }
    send();
  }

  public synchronized void writeUpdateRequest(int x, int y, int width, int height, boolean incremental) throws IOException
  {
    message.writeByte(UPDATE_REQUEST);
    message.writeByte(incremental ? 1 : 0);
    message.writeShort(x);
    message.writeShort(y);
    message.writeShort(width);
    message.writeShort(height);
    send();
  }

  /** The key as an X keysym; a key that has none is not sent. */
  public synchronized void writeKeyEvent(KeyEvent event) throws IOException
  {
    int keysym = keysym(event);
    // A key with no keysym produces no message and no flush.
    if (0 == keysym)
    {
      return;
    }
    message.writeByte(KEY);
    message.writeByte(KeyEvent.KEY_PRESSED == event.getID() ? 1 : 0);
    message.writeShort(0);
    message.writeInt(keysym);
    send();
  }

  private static int keysym(KeyEvent event)
  {
    switch (event.getKeyCode())
    {
      case KeyEvent.VK_BACK_SPACE: return 0xFF08;
      case KeyEvent.VK_TAB: return 0xFF09;
      case KeyEvent.VK_ENTER: return 0xFF0D;
      case KeyEvent.VK_ESCAPE: return 0xFF1B;
      case KeyEvent.VK_INSERT: return 0xFF63;
      case KeyEvent.VK_DELETE: return 0xFFFF;
      case KeyEvent.VK_HOME: return 0xFF50;
      case KeyEvent.VK_END: return 0xFF57;
      case KeyEvent.VK_PAGE_UP: return 0xFF55;
      case KeyEvent.VK_PAGE_DOWN: return 0xFF56;
      case KeyEvent.VK_LEFT: return 0xFF51;
      case KeyEvent.VK_UP: return 0xFF52;
      case KeyEvent.VK_RIGHT: return 0xFF53;
      case KeyEvent.VK_DOWN: return 0xFF54;
      case KeyEvent.VK_SHIFT: return 0xFFE1;
      case KeyEvent.VK_CONTROL: return 0xFFE3;
      case KeyEvent.VK_META: return 0xFFE7;
      case KeyEvent.VK_ALT: return 0xFFE9;
      default:
    }
    if ((event.getKeyCode() >= KeyEvent.VK_F1) && (event.getKeyCode() <= KeyEvent.VK_F12))
    {
      // F1 maps to 0xFFBE and each later function key adds one, so F12 gives 0xFFC9.
      return 0xFFBE + event.getKeyCode() - KeyEvent.VK_F1;
    }
    char c = event.getKeyChar();
    // With Control down, the key char is a control code, so the letter comes from the key code:
    // Ctrl+C sends 'c'.
    if (event.isControlDown() && (c < 32) && (event.getKeyCode() >= KeyEvent.VK_A) && (event.getKeyCode() <= KeyEvent.VK_Z))
    {
      return 'a' + event.getKeyCode() - KeyEvent.VK_A;
    }
    if ((KeyEvent.CHAR_UNDEFINED == c) || (c < 32))
    {
      return 0;
    }
    // Latin-1 characters are their own keysym; any other character gets 0x01000000 added, so
    // U+20AC becomes 0x010020AC.
    return (c < 256) ? c : 0x01000000 + c;
  }

  /**
   * @param eventId the AWT mouse event id
   * @param modifiers the AWT modifiers; a press sets and a release clears the button's bit
   * @param wheelRotation notches of a wheel event, sent as presses of button 4 (up) or 5 (down)
   */
  public synchronized void writePointerEvent(int eventId, int x, int y, int modifiers, boolean changed, int wheelRotation)
    throws IOException
  {
    int buttons = ((0 != (modifiers & InputEvent.BUTTON1_MASK)) ? 1 : 0)
      | ((0 != (modifiers & InputEvent.BUTTON2_MASK)) ? 2 : 0)
      | ((0 != (modifiers & InputEvent.BUTTON3_MASK)) ? 4 : 0);
    // Presses and releases both update the held mask, so move events during a drag carry the
    // buttons still down.
    if (MouseEvent.MOUSE_PRESSED == eventId)
    {
      buttonMask |= buttons;
    }
    else if (MouseEvent.MOUSE_RELEASED == eventId)
    {
      buttonMask &= ~buttons;
    }
    if (MouseEvent.MOUSE_WHEEL == eventId)
    {
      int wheel = (wheelRotation < 0) ? WHEEL_UP : WHEEL_DOWN;
      // Each notch is a press then a release of the wheel button on top of the held buttons:
      // rotation -2 writes four pointer messages, with bit 8 set on the first and third, all in
      // one send; rotation 0 writes none.
      for (int n = 0; n < Math.abs(wheelRotation); n++)
      {
        pointer(buttonMask | wheel, x, y);
        pointer(buttonMask, x, y);
      }
    }
    else
    {
      pointer(buttonMask, x, y);
    }
    send();
  }

  private void pointer(int mask, int x, int y) throws IOException
  {
    // Not synchronized itself: it is only called from writePointerEvent, which holds the lock, and
    // it leaves sending to that caller.
    message.writeByte(POINTER);
    message.writeByte(mask);
    message.writeShort(x);
    message.writeShort(y);
  }

  /** 3 padding bytes, U32 byte length, UTF-8 text. */
  public synchronized void writeClipboard(String text) throws IOException
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    message.writeByte(CLIPBOARD);
    message.write(new byte[3]);
    // The length counts UTF-8 bytes, not chars, so "é" is sent with length 2.
    message.writeInt(bytes.length);
    message.write(bytes);
    send();
  }

  public synchronized void writeSetting(long value) throws IOException
  {
    message.writeByte(SETTING);
    // The value goes out as 8 big-endian bytes after the type byte.
    message.writeLong(value);
    send();
  }
}
