package qnext.external.services.qnextmypc.wwwroot.applet.transport.secure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The viewer's connection: the socket's own streams, or an SSL layer over the socket.
 */
public class SecureConnection
{
  private final boolean useSsl;
  /**
   * Not final because initCipher swaps in the SSL socket, so streams must be fetched after
   * initCipher.
   */
  private Socket socket;

  public SecureConnection(Socket socket, boolean useSsl) throws IOException
  {
    if (null == socket)
      throw new IllegalArgumentException("socket");
    this.socket = socket;
    this.useSsl = useSsl;
  }

  /**
   * Starts SSL as a client over the socket when it is asked for; a plain connection needs nothing.
   */
  public void initCipher(int mode) throws CipherException
  {
    if (false == useSsl)
      return;
    try
    {
      // With autoClose true, closing the SSL socket also closes the plain one under it.
      SSLSocket ssl = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault())
        .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
      ssl.setUseClientMode(true);
      ssl.startHandshake();
      // From here on the streams and close go through SSL. Streams taken before this call still
      // read the raw socket.
      socket = ssl;
    }
    catch (IOException e)
    {
      throw new CipherException("SSL handshake failed", e);
    }
  }

  public InputStream getInputStream() throws IOException
  {
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return socket.getOutputStream();
  }

  public void close() throws IOException
  {
    socket.close();
  }
}
