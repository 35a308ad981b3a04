/*
 * Runs a client session on a daemon worker thread: it either dials a host over a sorted set of
 * ports or adopts a given socket, sends a one-line header on new connections, negotiates the
 * version, attaches the session to the view on the Swing event thread and then runs the session's
 * main loop. Any failure is mapped by exception type to a numeric error state and handed to
 * reportError, which stops the session and shows the state on the view. The callback field is
 * cleared once the view is released, after which errors are only logged.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.SwingUtilities;

import qnext.external.services.qnextmypc.wwwroot.applet.option.MyPcProtocol;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.ProtocolException;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.AppletView;

/**
 * Initializes the socket.
 */
public final class AppletConnector
{
  private final ConnectionOptions config;
  /**
   * Set to null by releaseListener; reportError checks it before use.
   */
  private AppletView callback;
  /**
   * Created by startSession on the worker thread and set to null by closeConnection.
   */
  private RemoteSessionClient connection;
  private ProtocolThread worker;
  /**
   * Set by setActive; when true, reportError logs causes at info level and finishes with
   * disconnect.
   */
  private boolean reconnectEnabled;

  public AppletConnector(final AppletView callback, final ConnectionOptions config) {
    this.callback = callback;
    this.config = config;
    reconnectEnabled = false;
  }

  /**
   * Each call starts a new worker and the field then refers only to the newest thread.
   */
  public void connect( final String hostName, final SortedSet ports, final int encryptionType, final int compressionType) {
    worker = new ProtocolThread(hostName, ports, encryptionType, compressionType);
    worker.start();
  }

  public void attachSocket( final Socket socket)
  {
    worker = new ProtocolThread(socket);
    worker.start();
  }

  private void openConnection(final String hostName, final SortedSet ports, final int encryptionType, final int compressionType) throws IOException, AppletException, GeneralSecurityException {
    Socket sock = tryConnect(hostName, ports);
    try {
      writeHeader(sock.getOutputStream(), encryptionType, compressionType);
      startSession(sock);
    } catch (final Exception e) {
      // Without a session nothing else closes the socket.
      sock.close();
      throw e;
    }
  }

  /**
   * Switches the view's mode before negotiation; a read timeout of 0 makes the session's socket
   * reads block until data arrives.
   */
  private void startSession(final Socket socket) throws IOException, AppletException {
    callback.setMode(1);
    socket.setSoTimeout(0);

    connection = new RemoteSessionClient(callback.getModel(), callback, socket, callback.getView(), config);
    connection.negotiateVersion();
  }

  /**
   * Tries each port in the set's sort order and returns the first socket that opens; a failed port
   * is logged and the next one tried, and only the last port's exception is rethrown. With ports
   * {80, 443}, a refusal on 80 leads to a try on 443.
   */
  private final Socket tryConnect(final String hostName, final SortedSet ports) throws IOException, GeneralSecurityException  {
    Socket socket = null;
    for (final Iterator it = ports.iterator(); it.hasNext();) {
      final int port = ((Integer) it.next()).intValue();
      try {
        callback.showFormatted("MYPC.CLN.MSG.connecting", new Object[]{hostName, String.valueOf(port)});
        socket = new Socket(hostName, port);

        break;
      } catch (final IOException e) {
        AppletLog.warn("Unable to connect to '" + hostName + ":" + port + "'. Reason: " + e.getMessage());
        if (!it.hasNext())
          throw e;
      }
    }
    return socket;
  }

  private static final Socket checkSocket(final Socket socket) throws IOException, GeneralSecurityException {
    return socket;
  }

  /**
   * Flushes the session's pending input and forgets it, so isDisconnectRequested returns false
   * afterwards.
   */
  private void closeConnection() {
    if (connection != null) {
      connection.flushPendingInput();
      connection = null;
    }
  }

  /**
   * Clears the field before calling release so the view is released only once.
   */
  private final void releaseListener() {
    if (null!=this.callback) {
      final AppletView c = this.callback;
      this.callback=null;
      c.release();
    }
  }

  /**
   * Does nothing once the session is closed; with downloadLogs it calls requestDisconnect instead
   * of disconnect.
   */
  private void stopConnection(final boolean downloadLogs) {
    if (connection != null && !connection.isClosed()) {
      if (downloadLogs)
        connection.requestDisconnect();
      else
        connection.disconnect();
    }
  }

  /**
   * Holds either a ready socket or a host with its port list; run chooses the path by whether
   * socket is null.
   */
  private class ProtocolThread extends Thread {
    private final Socket socket;
    private final String host;
    private final SortedSet portList;
    private final int encryptionType;
    private final int compressionType;

    private ProtocolThread(final Socket socket, final String host, final SortedSet portList, final int encryptionType, final int compressionType) {
      super("MyPC client protocol handler");
      // A daemon thread does not keep the JVM alive on its own.
      setDaemon(true);
      this.socket = socket;
      this.host = host;
      this.portList = portList;
      this.encryptionType = encryptionType;
      this.compressionType = compressionType;
    }

    public ProtocolThread(final Socket socket) {
      // The -1 encryption and compression types are never read, because run takes the socket path
      // when socket is non-null.
      this(socket, null, null, -1, -1);
    }

    public ProtocolThread(final String host, final SortedSet portList, final int encryptionType, final int compressionType) {
      this(null, host, portList, encryptionType, compressionType);
    }

    public void run() {
      try {
        if (null != socket)
          startSession(socket);
        else
          openConnection(host, portList, encryptionType, compressionType);

        // The session is started before the view is attached.
        connection.start();

        // A one-element array lets the Runnable pass a failure back from the event thread;
        // invokeAndWait blocks until attach finishes, and the failure is rethrown below so the
        // catch blocks map it.
        final Throwable err[] = {null};

        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            try {
              callback.attach(connection, connection);
            } catch (final Throwable t) {
              err[0] = t;
            }
          }
        });

        if (null != err[0])
          throw err[0];

        // A disconnect requested while the view was attaching ends the thread with state 10001
        // before the main loop runs.
        if (connection.isDisconnectRequested())
          throw new AppletException(10001);

        connection.runMainLoop();
      } catch (final AppletError e) {
        final int state = e.getErrorCode();
        reportError(state, e);
      } catch (final AppletException e) {
        final int state = e.getErrorCode();
        reportError(state, e);
      } catch (final NoRouteToHostException e) {
        reportError(20001, e);
      } catch (final ConnectException e) {
        reportError(30001, e);
      } catch (final UnknownHostException e) {
        reportError(30001, e);
      } catch (final IOException e) {
        // A generic I/O failure becomes 10001 if a disconnect had been requested, else 30003.
        final boolean disconnectRequestedByUser = null != connection && connection.isDisconnectRequested();
        final int errState = disconnectRequestedByUser ? 10001 : 30003;
        reportError(errState, e);
      } catch (final ProtocolException e) {
        reportError(20002, e);
      } catch (final OutOfMemoryError e) {
        // Out of memory is reported with the same state as a protocol error.
        reportError(20002, e);
      } catch (final Throwable e) {
        reportError(30004, e);
      }
    }
  }

  /**
   * Stops the session at once, drops the worker reference without interrupting the thread, and
   * releases the view.
   */
  public void disconnect() {
    stopConnection(false);

    if (null != worker)
      worker = null;

    releaseListener();
  }

  boolean isDisconnectRequested() {
    return connection != null && connection.isDisconnectRequested();
  }

  /**
   * Logs the cause at info level when reconnect is on or the state's category is expected, as a
   * full exception otherwise, then stops and forgets the session. Cleanup failures are logged so
   * the view still receives the state, and with reconnect on everything is released at the end.
   */
  private void reportError( final int state, final Throwable cause ) {
    if ( null != cause )
    {
      if ( reconnectEnabled || MyPcProtocol.categoryOf( state ) == MyPcProtocol.KIND_EXPECTED )
      {
        AppletLog.info( cause.getMessage() );
      } else
        AppletLog.exception(cause);
    } else
      AppletLog.warn( "Reported error: " + state );
    
    try
    {
      stopConnection( false );
      closeConnection();
    } catch ( final Exception e )
    {
      AppletLog.exception( e );
    }
    final AppletView view = callback;
    if (null != view)
      view.setErrorState( state );
    else
      AppletLog.error( "Cannot show error: " + state );

    if ( reconnectEnabled )
      disconnect();
  }

  /**
   * With a live session it only stops it; without one, enabling reconnect releases the view at
   * once.
   */
  public final void setActive(final boolean reconnect, final boolean downloadLogs)
  {
    reconnectEnabled = reconnect;
    if (null != connection )
      stopConnection(downloadLogs);
    else if ( reconnect )
      disconnect();
  }
  
  /**
   * Writes one line in the platform default charset, e.g. QNHTTPAPPL:0:qnextmypc:1 and a newline
   * for compression 0 and encryption 1, and flushes so it is sent before version negotiation.
   */
  private void writeHeader(final OutputStream out, final int encType, final int compression) throws IOException {
    final StringBuffer req = new StringBuffer();

    req.append( "QNHTTPAPPL:" ).append(compression).append( ":" ).append( "qnextmypc" ).append( ":" ).append(encType).append( "\n" );

    out.write(req.toString().getBytes());
    out.flush();
  }
}
