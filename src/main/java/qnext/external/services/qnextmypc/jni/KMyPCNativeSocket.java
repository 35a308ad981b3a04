/*
 * Wraps a Connection as a byte-level socket whose data passes through two fixed arrays: read fills
 * the start of bufIn from the stream and write sends the first bytes of bufOut. The two arrays are
 * the shared exchange area between the caller and the buffered streams. Each operation reports
 * failure as a return value (-1, false or a nonzero code) and logs it instead of throwing. The
 * constructor clears the timeout and wraps the connection streams in 32768-byte buffers before any
 * transfer.
 */
package qnext.external.services.qnextmypc.jni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import qnext.external.services.qnextmypc.Connection;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.util.logging.Log;

public final class KMyPCNativeSocket
{

  public static native int initStatic();

  private static final boolean TRACE_ENABLED = false;

  private static final boolean VERBOSE = false;

  /**
   * The only property id that setPrpertyInt accepts.
   */
  private static final int PROP_TIMEOUT = 1;

  private static final int BUFFER_SIZE_IN = 0x8000, BUFFER_SIZE_OUT = 0x8000;


  private static final int TIMEOUT_NONE = -1;
  private static final int PROP_NONE = 0;
    
  private final Connection session;

  private final BufferedInputStream bufferedIn;
  private final BufferedOutputStream bufferedOut;

  private final byte[] bufIn;
  private final byte[] bufOut;
  

  private final static boolean LOGGING = false;
  
  public KMyPCNativeSocket(Connection connectionSession) throws IOException
  {
    if ( null == connectionSession )
      throw new NullPointerException("connectionSession");
    session = connectionSession;
    // The timeout is set before the streams are built; setPrpertyInt with PROP_TIMEOUT can change
    // it later.
    session.setTimeout(0);

    bufferedOut = new BufferedOutputStream(session.getOutputStream(),BUFFER_SIZE_OUT);
    bufferedIn = new BufferedInputStream(session.getInputStream(),BUFFER_SIZE_IN);
    bufIn = new byte[BUFFER_SIZE_IN];
    bufOut = new byte[BUFFER_SIZE_OUT];

    Log.logInfoWithDetail(Log.MSG_TCP_SOCKET_CREATED, getInetAddress());
  }

  public String getInetAddress()
  {
    return session.getAddress();
  }

  /**
   * Returns 0 on success, 23 when setting the timeout throws, and 3 for any property other than
   * PROP_TIMEOUT.
   */
  private int setPrpertyInt(final int property, final int value)
  {
    
    int result;
    switch (property)
    {
    case PROP_TIMEOUT:
    {
      try
      {
        session.setTimeout(value);
        result = 0;
      } catch (Throwable t)
      {
        MyPCLog.getInstance().logWarningWithCause("SrvIO","Can not set socket timeout",t);
        result = 23 ;
      }
      break;
    }
    default:
    {
      MyPCLog.getInstance().logDebug("SrvIO","Unknown property from native: " + property);
      result = 3 ;
    }

    } // switch

    return result;
  }

  /**
   * Disconnects only while isConnected reports true, so a repeated call does nothing once the
   * session is down.
   */
  public void close()
  {
    if (true == session.isConnected())
    {
      session.disconnect();
    }
  }

  /**
   * Returns the count of bytes placed at the start of bufIn, or -1 for end of stream or any
   * failure; a maxSize above bufIn's 32768 bytes makes the read throw, which is also caught and
   * returned as -1.
   */
  private int read(final int maxSize) // read data and return length
  {
    int result = -1;

    try
    {
      result = bufferedIn.read(bufIn,0,maxSize);
    } catch (SocketTimeoutException stex)
    {
      MyPCLog.getInstance().logException("SrvIO", stex);

      result = -1;
    } catch (IOException ioex)
    {
      result = -1;

      MyPCLog.getInstance().logInfo("SrvIO", "Read failed: " + ioex.toString());
    } catch (Throwable t)
    {
      result = -1;

      MyPCLog.getInstance().logException("SrvIO",t);
    }

    return result;
  }

  /**
   * Returns true only when the session reports connected and the write and flush both succeed; the
   * flush sends the bytes at once rather than leaving them in the buffer.
   */
  private boolean write(final int length) // write data into socket
  {
    boolean result = false;
    if (false == session.isConnected())
    {
      MyPCLog.getInstance().logInfo("SrvIO", "Tying to write on closed socket");
      result = false;
    } else
    {
      try
      {
        bufferedOut.write(bufOut, 0, length);
        bufferedOut.flush();

        result = true;
      } catch (IOException ioex)
      {
        MyPCLog.getInstance().logInfo("SrvIO", "Write failed: " + ioex.toString());

        result = false;
      } catch (Throwable t)
      {
        MyPCLog.getInstance().logException("SrvIO", t);

        result = false;
      }
    }

    return result;
  }

  /**
   * Returns the bytes readable without blocking, or -1 if available() throws.
   */
  private int availableRead() // available to read
  {
    int result = -1;
    try
    {
      result = bufferedIn.available();
    } catch (Throwable t)
    {
      MyPCLog.getInstance().logException("SrvIO", t);

      result = -1;
    }

    return result;
  }
  
}
