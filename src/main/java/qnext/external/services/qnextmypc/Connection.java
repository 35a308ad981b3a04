/*
 * Abstraction of a connection that exposes byte streams, a timeout, a peer address and disconnect
 * and connected-state calls.
 */
package qnext.external.services.qnextmypc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection
{
  public void setTimeout(int timeout)
  throws IOException;

  public InputStream getInputStream()
  throws IOException;

  public OutputStream getOutputStream()
  throws IOException;

  public String getAddress();

  public void disconnect();

  public boolean isConnected();
}
