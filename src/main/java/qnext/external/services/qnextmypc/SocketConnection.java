/*
 * Adapts a TCP Socket to the Connection interface: streams, read timeout and peer address come
 * straight from the socket, and disconnect closes it and then logs the closing.
 */
package qnext.external.services.qnextmypc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import qnext.external.services.qnextmypc.util.logging.Log;

/**
 * A Connection over a TCP socket; the timeout is in milliseconds, 0 waits for ever.
 */
public class SocketConnection implements Connection
{
  private final Socket socket;

  public SocketConnection(Socket socket)
  {
    // Rejects null at construction, so every later method can use the socket without checking it.
    if (null == socket)
      throw new NullPointerException("socket");
    this.socket = socket;
  }

  public void setTimeout(int timeout) throws IOException
  {
    socket.setSoTimeout(timeout);
  }

  public InputStream getInputStream() throws IOException
  {
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return socket.getOutputStream();
  }

  public String getAddress()
  {
    return socket.getInetAddress().getHostAddress();
  }

  public void disconnect()
  {
    try
    {
      socket.close();
    } catch (IOException ex)
    {
      MyPCLog.getInstance().logWarnException("SrvIO", ex);
    }
    // Logged whether or not close threw; a failed close is only logged as a warning.
    Log.logInfoWithDetail(Log.MSG_TCP_SOCKET_CLOSED, getAddress());
  }

  public boolean isConnected()
  {
    // A socket that once connected still reports isConnected after close, so isClosed must also be
    // checked.
    return socket.isConnected() && false == socket.isClosed();
  }
}
