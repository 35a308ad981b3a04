/*
 * Runs a remote desktop viewing session over a socket that may be wrapped in SSL. The constructor
 * sets up the cipher and the message reader and writer. negotiateVersion checks the protocol
 * version. start sends the session parameters, waits for the server's answer, and builds the
 * Desktop, the cursor and the back buffer. runMainLoop then reads server messages until an
 * exception ends it. Update headers are sent to handlers that decode rectangles into the back
 * buffer, change the remote cursor, or apply image updates. Only some headers lead to a new update
 * request. Keys, pointer events, clipboard text and settings are written from other threads under
 * writeLock. start must run before runMainLoop, paint or sendPointerEvent, because all of them use
 * desktop.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JFrame;

import qnext.external.services.qnextmypc.KDynamicSource;
import qnext.external.services.qnextmypc.wwwroot.applet.option.MyPcProtocol;
import qnext.external.services.qnextmypc.wwwroot.applet.option.ImageQualityPrefs;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.Desktop;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.DrawTarget;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.RegionTracker;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.RemoteCursor;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.ProtocolException;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.InputCallbacks;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.Painter;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.MessageReader;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.RectHeader;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.MessageWriter;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.ServerInit;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.UpdateHeader;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.CursorInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.ImageUpdate;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.ResizeInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.RectInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.codec.RectDecoder;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.codec.ColorModels;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.render.ImageRenderer;
import qnext.external.services.qnextmypc.wwwroot.applet.transport.secure.CipherException;
import qnext.external.services.qnextmypc.wwwroot.applet.transport.secure.SecureConnection;

/**
 * Remote desktop session client: reads screen updates from the server
 * and forwards local input to it.
 */
public class RemoteSessionClient
    implements InputListener, InputCallbacks
{
    // Constants
    private static final boolean DEBUG = false;
    /**
     * Colour painted into the back buffer for each ENCODING_FILL record in handleFillRects; the
     * previous drawing colour is restored afterwards.
     */
    private static final Color FILL_COLOR = Color.WHITE;

    /**
     * Clipboard text longer than this is cut to its first 500000 characters rather than rejected,
     * both in sendClipboard and on MSG_CLIPBOARD; for example, 600000 characters become 500000.
     */
    public static final int MAX_CLIPBOARD_LENGTH = 500000;

    // Constants -- encodings

    public final static int ENCODING_RAW = 0;

    public final static int ENCODING_COPY_RECT = 1;

    public final static int ENCODING_RRE = 2;

    public final static int ENCODING_HEXTILE = 4;

    public final static int ENCODING_ZLIB = 5;

    public final static int ENCODING_TIGHT = 6;

    public final static int ENCODING_ZRLE = 7;

    public final static int CODE_16 = 0x00000010;

    /**
     * Fill-record code that makes handleFillRects paint the rectangle with FILL_COLOR and add it
     * to the tracker.
     */
    public final static int ENCODING_FILL = 0x00000011;

    public final static int ENCODING_COMPRESS_LEVEL_0 = 0xffffff00;

    public final static int ENCODING_QUALITY_LEVEL_0 = 0xffffffe0;

    /**
     * Together with ENCODING_RICH_CURSOR, marks a fill record whose payload is cursor shape data,
     * which RemoteCursor reads straight from the input stream in decodeRegion.
     */
    public final static int ENCODING_X_CURSOR = 0xffffff10;

    public final static int ENCODING_RICH_CURSOR = 0xffffff11;

    /**
     * Fill-record code that carries only a new cursor position in its x and y; it reads no pixel
     * data and sets repaintPending.
     */
    public final static int ENCODING_POINTER_POS = 0xffffff18;

    /**
     * Encoding code that stops the rectangle loop in handleRectangleUpdates early; the rectangle
     * is added to the tracker first, but nothing is decoded for it.
     */
    public final static int LAST_RECT = 0xffffff20;

    public final static int DESKTOP_SIZE = 0xffffff21;

    public final static int CODE_NEG_222 = 0xffffff22;

    // Internal server messages
    private static final int MSG_ABORT = 1;
    /**
     * Message type codes read by readMessageType in runMainLoop and checkServerMessage; the value
     * of MSG_ABORT is also the command id that sendCommand treats as a user disconnect.
     */
    private static final int MSG_BEEP = 2;
    private static final int MSG_CLIPBOARD = 3;
    private static final int MSG_UPDATE = 4;
    private static final int MSG_DISCONNECT = 5;
    private static final int MSG_SHARING = 6;
    
    // Header types
    private static final int HDR_RECT = 1;
    /**
     * Values of UpdateHeader.getType() handled by processMessage, where the code decides the
     * meaning: HDR_RECT carries cursor info, HDR_CLIPBOARD sets the screen mode, HDR_REPAINT
     * throws, and HDR_NONE asks for a display check.
     */
    private static final int HDR_CLIPBOARD = 2;
    private static final int HDR_IMAGE = 3;
    private static final int HDR_REGION = 5;
    private static final int HDR_REPAINT = 6;
    private static final int HDR_FILL = 7;
    private static final int HDR_RESIZE = 8;
    private static final int HDR_NONE = 9;

    // Sharing modes
    private static final byte SHARING_HIDDEN = 1;
    /**
     * Sharing type byte read by readSharingMode. Only SHARING_VISIBLE sets prefs.visible; any
     * other value clears it, and values other than SHARING_HIDDEN are also logged.
     */
    private static final byte SHARING_VISIBLE = 2;

    /**
     * Collects changed rectangles while it is active; paint draws it over the back buffer, and a
     * local image update resets it.
     */
    private final RegionTracker tracker;
    private final MessageReader reader;
    private final MessageWriter writer;
    private final Component component;
    private final Painter painter;
    private final DataInputStream input;
    private final OutputStream output;
    /**
     * Created in start; paint draws it on top, and fill records decode new shapes into it or move
     * it.
     */
    private RemoteCursor cursor;
    private RectDecoder decoder;
    /**
     * Off-screen image of the whole remote desktop. Fill records draw into it through graphics,
     * and decoded rectangles go through renderer; createBackBuffer replaces all three together.
     */
    private Image backBuffer;
    private Graphics graphics;
    /**
     * Cleared at the start of every processMessage and set by a pointer-position record; while it
     * is set, runMainLoop skips its 20 ms wait.
     */
    private boolean repaintPending = false;
    private Desktop desktop;
    private final ImageQualityPrefs prefs;
    private JFrame frame = null;
    /**
     * Set by the thread that runs start and read by input threads, hence volatile. Pointer, key
     * and clipboard writes, and flushOutgoing, do nothing until it is true.
     */
    private volatile boolean connected = false;
    private final ConnectionOptions options;
    /**
     * Keeps writes from the main loop and from input threads apart on the shared writer.
     * runMainLoop also waits up to 20 ms on this monitor, and every pointer or key write calls
     * notify so that wait ends at once.
     */
    private final Object writeLock = new Object();
    /**
     * Held by paint while it draws the back buffer, the tracker and the cursor.
     */
    private final Object backBufferLock = new Object();

    /**
     * Becomes true only when connection.close() returns without throwing; read through isClosed.
     */
    private boolean closed;
    private ImageRenderer renderer;
    private SecureConnection connection;
    private static final boolean TRACE = false;

    /**
     * Create an applet to show a remote screen via given socket.
     * 
     * @param parent    parent component  
     * @param painter   applet output UI manager
     * @param socket    open socket to remote server
     * @params          connection parameters
     * @throws IOException  when an I/O error was encountered during session negotiation
     * @throws IllegalArgumentException    invalid socket or painter object
     * @throws AppletException   when any other type of error occured - malformed data, protocol or security errors      
     */
    public RemoteSessionClient(ImageQualityPrefs prefs, 
    Painter painter, Socket socket, 
                         Component parent, ConnectionOptions options) 
        throws IOException, IllegalArgumentException, AppletException 
    {
        this.prefs = prefs;
        this.painter = painter;
        this.component = parent;
        this.options=options;

        long start = System.currentTimeMillis();
   

        //create connection
        //which will be Plain-Text or SSL
        this.connection = new SecureConnection(socket,options.useSSl());
        
        // The argument 2 is passed to initCipher as is. A cipher failure is logged and turned into
        // AppletException, so construction fails instead of leaving a client without a working
        // connection.
        try {
            connection.initCipher(2);
        } catch (CipherException e) {
           AppletLog.exception(e);
            throw new AppletException(20003);
        }
        
        // The buffered DataInputStream is shared by reader, the rectangle decoder, the cursor
        // decoder and readSharingMode, which all read from it in turn, so each must consume
        // exactly its own bytes. input.available() on it tells runMainLoop whether more data is
        // already buffered.
        DataInputStream istream = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
        OutputStream ostream = connection.getOutputStream();        

        this.input = istream;
        this.output = ostream;
        this.reader = new MessageReader(istream);
        this.writer = new MessageWriter(ostream);
        this.tracker = new RegionTracker();
        this.decoder = new RectDecoder();
        this.disconnectRequested = false;
    }


    /**
     * Set only by requestDisconnect, so callers can use isDisconnectRequested to tell a disconnect
     * the user asked for from one caused by an error.
     */
    private boolean disconnectRequested;
    public synchronized boolean isDisconnectRequested() {
        return this.disconnectRequested;
    }

    public synchronized void requestDisconnect() {
        this.disconnectRequested = true;
        disconnect();
    }

    /**
     * Writes one byte, 255, to the server, then closes the input stream, the output stream and the
     * connection. Each step has its own try, so a failure in one still lets the later ones run.
     * After the first full close, connection is null and later calls skip that last step.
     */
    public synchronized void disconnect() {
        //close remote connection
        if (output != null) {
            try {
                output.write(255);
            } catch (Exception ex) {
                AppletLog.exception(ex);
            }
        }

        //close input stream
        try {
            if (input != null && (input instanceof InputStream)) {
                ((InputStream) input).close();
            }
        } catch (IOException e) {
           AppletLog.exception(e);
        }

        //close output stream
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            AppletLog.exception(e);
        }

        //close connectiom
        try {
            if (null != connection) {
                connection.close();
                closed = true;
                this.connection = null;
            }
        }
        catch (Exception ex) {
            AppletLog.warning("On Close exeption : " + ex.getMessage());
            AppletLog.exception(ex);
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }


    
    /**
     * Flush input messages 
     */
    public void flushPendingInput() {       
        // Does nothing until start has created desktop.
        if (desktop != null) {
            desktop.flush();
        }
    }
    
    /**
     * Reads the desktop size before checking connected, so desktop must already exist. Points
     * outside 0..width-1 and 0..height-1 are dropped; on a 1024x768 desktop, x=1024 or y=-1 is
     * ignored. prefs.changed is sent along with the event. A failed write closes the session.
     */
    public void sendPointerEvent(int eventId, int x, int y, int modifiers, int wheelRotation, boolean onlyMove) {
        int dx = desktop.getWidth();
        int dy = desktop.getHeight();
        if ((x < 0) || (x >= dx) || (y < 0) || (y >= dy)) {
            //coordinates out of desktop range - invalid
            return;
        }
        if (connected && !isClosed()) {
            synchronized (writeLock) {
                try {
                    writer.writePointerEvent(eventId, x, y, modifiers, prefs.changed, wheelRotation);
                } catch (IOException e) {
                    AppletLog.exception(e);
                    disconnect();
                }
                writeLock.notify();
            }
        }
    }
    
    /**
     * handleKey event
     */
    public void handleKey(KeyEvent evt) {
        // The event is consumed even when it is not sent, so the local component never acts on it
        // while this client handles keys.
        if (connected && !isClosed()) {
            synchronized (writeLock) {
                try {
                    writer.writeKeyEvent(evt);
                } catch (IOException e) {
                    AppletLog.exception(e);
                    disconnect();
                }
                writeLock.notify();
            }
        }
        evt.consume();
    }

    /**
     * Applet input event processing.
     */

    public void sendCommand(int commandId, long value, boolean selected) {
        // Command 4 sends a setting value, and MSG_ABORT (1) ends the session. Write errors
        // here are logged but, unlike input events, do not disconnect.
        if (commandId == 4) {
        try {
			synchronized (writeLock) {
				writer.writeSetting(value);
			}
		} catch (IOException e) {
			AppletLog.exception(e);
		}
        } else if (commandId == MSG_ABORT)
            requestDisconnect();
        else 
        	AppletLog.warning("Unhandled button ID " + commandId);
    }
    public void setFlag(int componentId, boolean status) {
    }
    public void setPosition(int componentId, int parameter) {
    }
    /**
     * Active sets priority 4 and inactive sets priority 1. In both cases paused is set, so the
     * next update request from runMainLoop asks for the full screen.
     */
    public void setActive(boolean b) {
    	prefs.setPriority(b ? 4 : 1);
        prefs.paused = true;
    }

    /**
     * Send clipboard to server side.
     */
    public void sendClipboard(String message) {
    	// When not yet connected, only a warning is logged. A write failure disconnects the
    	// session.
    	try {
    		if (connected) {
    			int length = message.length();
    			if (length > MAX_CLIPBOARD_LENGTH) {
    				AppletLog.message("Send clipboard text too long: " + length);
    				message = message.substring(0, MAX_CLIPBOARD_LENGTH);
    			}
    			AppletLog.info("Send Clipboard Text with Length: " + message.length());
    			synchronized (writeLock) {
    				writer.writeClipboard(message);
    			}
    		}
    		else {
    			AppletLog.warning("Cannot send clipboard text. Protocol is not init");
    		}
			} 
    		catch (IOException e) {
    			AppletLog.exception(e);
    			disconnect();
    		}
		}

    /**
     * Paint desktop.
     */
    
    public void paint(Graphics g) {
        // Draws only where the desktop rectangle meets the clip. On an 800x600 desktop with clip
        // (700,500,200,200), rect becomes (700,500,100,100) and x1,y1 become 800,600. Source and
        // destination corners are the same, so the back buffer is copied 1:1 with no scaling.
        Rectangle clip = g.getClipBounds();
        Rectangle rect = new Rectangle(0,0,desktop.getWidth(),desktop.getHeight());
        if (null != clip) {
            rect = rect.intersection(clip);
            if (rect.isEmpty()) {
                AppletLog.message(AppletLog.describe("Skip empty clip: ",clip));
                return;
            }    
        }
        synchronized (backBufferLock) {
            if (null != backBuffer) {
                int x1 = rect.x+rect.width;
                int y1 = rect.y+rect.height;
                g.drawImage(backBuffer,rect.x,rect.y,x1,y1,
                                       rect.x,rect.y,x1,y1,null);
            }
            if (null != tracker) {
                tracker.paint(g);
            }
            if (null != cursor) {
                cursor.paint(g);
            }
        }
    }

    /**
     * Returns desktop size.
     * @return
     */
    public Dimension getContentSize() {
        // Returns null until start has created desktop.
        if (null != this.desktop) {
            return new Dimension(this.desktop.getWidth(),this.desktop.getHeight());
        }
        AppletLog.warning("The desktop object is not init yet");
        return null;
    }

    /**
     * Negotiate connection version
     * @throws AppletException
     * @throws IOException
     */
    public void negotiateVersion() throws AppletException, IOException {
        //exchange protocol version
        String versionStr = reader.readString(KDynamicSource.JAR_VERSION.length());
        // Reads exactly as many characters as the client version has and needs an exact match. On
        // a mismatch the client throws before writing its own version.
        if (false == KDynamicSource.JAR_VERSION.equals(versionStr)) {
            AppletLog.message("Client and server version are different. Client version: " + KDynamicSource.JAR_VERSION + "  server reported version: " + versionStr);
            throw new AppletException(1021);
        }
        writer.writeVersion(KDynamicSource.JAR_VERSION);
        painter.showFormatted("MYPC.CLN.MSG.proto.ver", new Object[]{KDynamicSource.JAR_VERSION});
    }

    /**
     * Initialize remote session
     * @throws IOException
     * @throws AppletError
     */
    public void start() throws IOException, AppletError, ProtocolException 
    {       
        //send session parameters
        writer.writeSessionParams(prefs.visible);
        //wait for use acknowledgment
        painter.showFormatted("MYPC.CLN.MSG.waitaccept",null);

        // Blocks for the server's reply to the session parameters. A disconnect with a positive
        // code aborts start, and a sharing message updates prefs. ServerInit is read only after
        // this.
        checkServerMessage();

        //read server info
        ServerInit serverInit = reader.readServerInit();
        // From this point, other threads may write pointer, key and clipboard messages.
        connected = true;

        // The Desktop uses the bit depth from prefs and the size reported by the server.
        int bitdepth = prefs.getBitDepth();
        desktop = new Desktop(bitdepth, serverInit.getWidth(), serverInit.getHeight());

        //now we can create cursor object
        //create cursor cache       
        cursor = new RemoteCursor(component);

        // Needs desktop and component and also builds renderer. The next step,
        // updateDisplay(false), then always sends the pixel format and encodings.
        createBackBuffer();

        // Update the screen
        updateDisplay(false);

        //we have clean slate to send preferences
        prefs.reset();
    }

    /**
     * The first request covers the whole desktop and is non-incremental. The loop ends only by
     * exception: MSG_ABORT, MSG_DISCONNECT with the server's code, an unknown type, or an I/O
     * error.
     */
    public void runMainLoop() throws AppletException, IOException, ProtocolException {
        //request initial screen
        writer.writeUpdateRequest(0, 0, desktop.getWidth(), desktop.getHeight(), false);
       
        while (true) {
            int codeSrv = reader.readMessageType();
            switch(codeSrv) {
                //fatal server error
                //abort execution
                case MSG_ABORT: {
                    throw new AppletException(30008);
                }
                case MSG_BEEP: {
                    Toolkit.getDefaultToolkit().beep();
                    break;
                }
                //status or clipboard messages
                case MSG_CLIPBOARD: {
                    String txt = reader.readText();

                    int txtLen = txt.length();
                    if (txtLen > MAX_CLIPBOARD_LENGTH) {
                        AppletLog.message("Received clipboard text too long: " + txtLen);
                        txt = txt.substring(0, MAX_CLIPBOARD_LENGTH);
                    }                    
                    painter.receiveClipboard(txt);
                    break;                    
                }
                // handle diconnection request
                case MSG_DISCONNECT: {
                    int code = reader.readCode();
                    throw new AppletError(code);
                }
                case MSG_SHARING: {
                    // Reads the two sharing bytes, which also sets paused, and refreshes the whole
                    // view.
                    readSharingMode();
                    painter.refreshView(null);
                    break;                    
                }
                // handle desktop update
                case MSG_UPDATE: {
                    int redraw = 0;
                    int err = 0;

                    UpdateHeader serverMsgHdr = reader.readHeader();
                    
                    // A ProtocolException does not end the session. It is treated like a resize:
                    // priority goes to 4, paused is set, and redraw 2 forces a full request.
                    try {
                        redraw = processMessage(serverMsgHdr,reader);
                    } 
                    catch (ProtocolException e) {
                        AppletLog.exception(e);
                        AppletLog.warning("Tring to work witohod cache");
                        prefs.setPriority(4);
                        prefs.paused=true;
                        redraw = 2;
                    }

                    // When nothing is left in the input buffer and no cursor move is pending,
                    // waits up to 20 ms on writeLock before going on. A key or pointer write cuts
                    // the wait short.
                    if (input.available() == 0 && !repaintPending) {
                        synchronized (writeLock) {
                            try {
                                writeLock.wait(20);
                            } 
                            catch (InterruptedException ex) {
                                AppletLog.exception(ex);
                            }
                        }
                    }

                    // redraw 0, from image, fill, region, cursor and screen-mode headers, sends no
                    // new request. 2, from a resize or an error, always sends a full request. 3,
                    // from HDR_NONE, first runs updateDisplay(true); the request is incremental
                    // unless paused. For example, HDR_NONE with paused false gives an incremental
                    // request.
                    if (redraw > 0) {
                        if (redraw == 3) {
                            updateDisplay(true);
                        }

                        // A paused flag, set by sharing-mode changes, setActive or a protocol
                        // error, forces one full update request and is then cleared, so only the
                        // next request is non-incremental. Like input, it is written under writeLock.
                        synchronized (writeLock) {
                            if ((redraw != 2) && !prefs.paused) {
                                writer.writeUpdateRequest(0, 0, desktop.getWidth(), desktop.getHeight(), true);
                            } else {
                                writer.writeUpdateRequest(0, 0, desktop.getWidth(), desktop.getHeight(), false);
                                prefs.paused = false;
                            }
                        }

                    }
                    break;
                 }
                default: {
                    throw new AppletException(30007,"Received unhandled message type " + codeSrv + " on main loop ");
                }
            }//end of switch code server
        }
    }
    
    /**
     * Any other message type is read and ignored here, and so is a disconnect whose code is not
     * positive.
     */
    private void checkServerMessage () throws IOException, AppletError
    {
        int msgType = reader.readMessageType();
        
        if(msgType == MSG_DISCONNECT)
        {
            int code = reader.readCode();
            
            if(MyPcProtocol.isPositive(code))
                throw new AppletError(code);
        }
        else if(msgType == MSG_SHARING)
        {
            readSharingMode();
            painter.refreshView(null);
        }
    }

    /**
     * Process sever message
     * @param hdr
     * @param reader
     * @return returns redraw status
     * @throws IOException
     * @throws AppletException 
     * @throws ProtocolException 
     */
    private int processMessage (UpdateHeader hdr, MessageReader reader) 
        throws IOException, AppletException, ProtocolException 
    {
        // Each header resets repaintPending, so only a pointer-position record inside this message
        // can skip the main loop's wait.
        int redraw = 0;//no redraw
        repaintPending = false;

        switch (hdr.getType()) {
            case HDR_IMAGE: {
                handleImageUpdate(hdr.getValue(), reader);
                break;
            }
            case HDR_FILL: {
                handleFillRects(reader);
                break;
            }
            case HDR_REGION: {
                handleRectangleUpdates(hdr.getValue(), reader);
                break;
            }
            case HDR_RESIZE: {
                handleDesktopResize(reader);
                redraw = 2;
                break;
            }
            case HDR_REPAINT: {
                throw new IllegalStateException("Reapint is not supported any more!");
            }
            case HDR_RECT: {
                handleCursorUpdate(hdr.getValue(), reader);
                break;
            }
            
            case HDR_NONE: {
                redraw = 3;
                break;
            }
            case HDR_CLIPBOARD: {
                setScreenMode(hdr.getValue());
                break;
            }
            
            default: {
                throw new AppletException(30007,"Received unhandled message type for header " + 
                        hdr );
                }
        } //end of swithc of header type
        return redraw;
    }

    private void handleCursorUpdate(int x, MessageReader reader)
        throws AppletException, IOException, ProtocolException {
        
        // The header value is the key for both painter.addItem and desktop.updateCursor; the error
        // flag is passed on as 1 or 0.
        CursorInfo cursorInfo = reader.readCursorInfo();
        int error = cursorInfo.isError()?1:0;
        painter.addItem(x, cursorInfo.getShape(), cursorInfo.getHotspot(), error);
        desktop.updateCursor(x, cursorInfo);
    }
    
    /**
     * The header value is both the desktop's new screen mode and the item removed from the
     * painter.
     */
    private void setScreenMode(int screenMode) {
        desktop.setScreenMode(screenMode);
        painter.removeItem(screenMode);
    }
            
    /**
     * The header value chooses the DrawTarget that receives the image id. A local image updates
     * the painter and the desktop and resets an active tracker. Otherwise the tracker's bounds for
     * the region are repainted after 20 ms. Both paths end with repaintRect(null).
     */
    private void handleImageUpdate(int x, MessageReader reader) throws IOException, ProtocolException {
        ImageUpdate imgUpdt = reader.readImageUpdate();

        DrawTarget target = desktop.getTarget((long) x);
        target.setImageId(imgUpdt.getImageId());
        
        Rectangle rect = null;
        if (imgUpdt.isLocal()) {
            painter.updateItem(x, null, imgUpdt.getRegion(), imgUpdt.getImageId());
            if ( tracker.isActive() ) {
                tracker.reset();
            }
            desktop.updateImage(x, imgUpdt, component);
        }
        else {
            rect = tracker.getBounds(imgUpdt.getRegion());
            // use small sleep before repaint image rect
            painter.repaintRectAfter(20, rect);
        }

        painter.repaintRect((Rectangle)null);
    }

    /**
     * Handle desktop resize
     * @param reader
     * @throws IOException
     */
    private void handleDesktopResize(MessageReader reader) throws IOException {
        // Desktop size has been changed 
        ResizeInfo res = reader.readResize();

        // createBackBuffer reallocates only if the new size differs from the current buffer, but
        // it always refreshes the view.
        desktop.setSize(res.getSize().width, res.getSize().height);
        // Recreate backbuffer
        // Repaint 

        createBackBuffer();
    }


    /**
     * Handle update rects
     * @param rectCount number of rects
     * @param reader
     * @throws IOException
     * @throws AppletException
     */
    private void handleRectangleUpdates(long rectCount, MessageReader reader)
        throws IOException, AppletException {
      
        // The header value chooses the target for every rectangle in this update; the count comes
        // from the RectHeader.
        DrawTarget target = desktop.getTarget(rectCount);

        RectHeader rects = reader.readRectHeader();
        for (int i = 0; i < rects.getCount(); i++) {            

            RectInfo rcvRect = reader.readRect();

            //check if bits per pixel has changed
            if ((rcvRect.getBitsPerPixel() / 8) != desktop.getBytesPerPixel()) {                
                // Bits per pixel are divided by 8, so 16 gives 2 bytes and 24 gives 3.
                desktop.setBytesPerPixel(rcvRect.getBitsPerPixel() / 8);

                createBackBuffer();
            }

            
            Rectangle tempRect = new Rectangle(rcvRect.getX(), rcvRect.getY(), rcvRect.getWidth(), rcvRect.getHeight());

            if (tracker.isActive()) {
                tracker.add(tempRect);
                painter.repaintRect(tempRect);
            }
            if (rcvRect.getEncoding() == LAST_RECT) {
                //Last rectangle
                break;
            }
            
            //prepare color model to decode data
            ColorModel cm = ColorModels.forBytesPerPixel(desktop.getBytesPerPixel());

            // Set on every pass, because createBackBuffer just above may have replaced renderer.
            renderer.setTarget(target);

            //decode rectangle
            Rectangle outrect = target.map(tempRect);
            // The decoder reads pixel data directly from input into the rectangle mapped by the
            // target; the repaint below still uses the rectangle's unmapped coordinates.
            decoder.decode(rcvRect.getEncoding(), input, outrect, cm, cm, renderer);

            //first update pixels
            //and then ask awt to repaint
            //so that changes will be more smooth
            painter.repaintRegionAfter(20, tempRect.x, tempRect.y, tempRect.width, tempRect.height);
        }//end of rect loop
    }

    /**
     * The cursor reads the shape data from the shared stream and returns the area to repaint; when
     * that is null, nothing is repainted.
     */
    private void decodeRegion(int encoding,int x, int y, int w, int h)
        throws IOException 
    {
        ColorModel cm = ColorModels.forBytesPerPixel(desktop.getBytesPerPixel());
        Rectangle tempRect = cursor.decode(input, cm, encoding, x, y, w, h);
        
        if (null != tempRect) {
            painter.repaintRectAfter(10, tempRect);
        }
    }

    /**
     * The bounds are read under the cursor's monitor so the old and new rectangles match the move.
     * Repaints happen only when the cursor is visible and moveTo reports a change; both areas are
     * redrawn after 10 ms.
     */
    private void refreshRegion(int x, int y) {
        Rectangle oldCursorRect = null;
        Rectangle newCursorRect = null;
       
        synchronized (cursor) {
            if (true == cursor.isVisible()) {
                oldCursorRect = cursor.getBounds();
                if (true == cursor.moveTo(x,y)) {
                    newCursorRect = cursor.getBounds();
                }
            }
        }

        if (null != newCursorRect) {
            painter.repaintRectAfter(10, oldCursorRect);
            painter.repaintRectAfter(10, newCursorRect);
        }
    }

    /**
     * Each record gets the same bytes-per-pixel check as region updates before its encoding is
     * handled.
     */
    private void handleFillRects(MessageReader reader) throws IOException 
    {
        RectHeader rects = reader.readRectHeader();

        for (int i = 0; i < rects.getCount(); i++) {            
            RectInfo rcvRect = reader.readRect();

            int x = rcvRect.getX();
            int y = rcvRect.getY();
            int width = rcvRect.getWidth();
            int height = rcvRect.getHeight();
            int virtualEncoding = rcvRect.getEncoding();

            //check if bits per pixel has changed
            if ((rcvRect.getBitsPerPixel() / 8) != desktop.getBytesPerPixel()) {                
                desktop.setBytesPerPixel(rcvRect.getBitsPerPixel() / 8);
                createBackBuffer();
            }
            
            // Each fill record's encoding picks the action: ENCODING_X_CURSOR and
            // ENCODING_RICH_CURSOR carry cursor shape data, ENCODING_POINTER_POS moves the cursor,
            // and ENCODING_FILL fills with FILL_COLOR.
            // Any other code is skipped without reading further bytes.
            if (virtualEncoding == ENCODING_X_CURSOR ||
                virtualEncoding == ENCODING_RICH_CURSOR) {
            	this.decodeRegion(virtualEncoding,x, y, width, height);
            }
            else if (virtualEncoding == ENCODING_POINTER_POS) {
                this.refreshRegion(x,y);
                repaintPending = true;
            }
            else
                 if (ENCODING_FILL == virtualEncoding) {
                    this.tracker.add(new Rectangle(x, y, width, height));
                    //fill with color
                    Color prev_color = graphics.getColor();
                    
                    // graphics belongs to the back buffer and is shared, so its previous colour is
                    // put back after the fill.
                    graphics.setColor(FILL_COLOR);
                    graphics.fillRect(x, y, width, height);
    
                    graphics.setColor(prev_color);
                    painter.repaintRegionAfter(20,x, y, width, height);
                 }      
        }//end of loop
    }

    /**
     * Create back buffer 
     */
    private void createBackBuffer() {
        // Reallocates only when no buffer exists or its width or height differs from the desktop.
        // A new buffer also gets new graphics and a new renderer. refreshView runs every time.
        int w = desktop.getWidth();
        int h = desktop.getHeight();
        if ((backBuffer == null) ||
            ((backBuffer.getWidth(null) != w) ||
            (backBuffer.getHeight(null) != h))) {

            // Create and assign remote screen canvas
            backBuffer = component.createImage(w, h);
            // Fill records draw through graphics, so it must be taken from the new buffer.
            graphics = backBuffer.getGraphics();

            // Create and assign image painter canvas
            recreatePainter();
        }
        painter.refreshView(new Rectangle(0,0,w,h));
    }
     

    /**
     * Send current pixel format
     * @throws IOException
     */
    private void sendPixelFormat() throws IOException {
        // Set up the pixel format
        if (prefs.getBitDepth() == 1) {
            // A bit depth of 1 in prefs selects the 8-bit format; any other value selects the
            // 32-bit format with depth 24.
            writer.writePixelFormat(8, 8,
                 false, true, 7, 7, 3, 0, 3, 6);
        } else {
            writer.writePixelFormat(32, 24,
                 false, true, 255, 255, 255,16, 8, 0);
        }        
    }

    /**
     * Flush all changed preferenced
     * @throws IOException
     */
    private void flushOutgoing() throws IOException {
        //do not send if connection is interrupted
        if (connected) {
            // Sends the encoding list from prefs. The cursor is then cleared, and if it was
            // visible its old area is repainted so the stale image goes away.
            writer.writeEncodings(prefs.getCodes(),prefs.getCodes().length);
            
            //discard old cursor views which will be change to new one
            if ( null != cursor ) {
                Rectangle r1 = cursor.isVisible()?cursor.getBounds():null;
                
                cursor.clear();
                
                if (null != r1) {
                    //cursor is updates so ask repaint
                    painter.repaintRectAfter(10, r1);
                }
            }
        }
    }

    /**
     * Create an image renderer drawing into the back buffer.
     */
    private void createPainter(final int width, final int height) {
        // Create new screen canvas (a backBuffer byte array canvas)
        // and register it
        renderer = new ImageRenderer(backBuffer, 
                component,
                ColorModels.forBytesPerPixel(desktop.getBytesPerPixel()));
    }


    /**
     * Builds renderer over the current back buffer with a colour model for the desktop's current
     * bytes per pixel, and leaves it disabled.
     */
    private void recreatePainter() {
        // Create new screen canvas (a backBuffer byte array canvas)
        // and register it
        renderer = new ImageRenderer(backBuffer, 
                component, ColorModels.forBytesPerPixel(desktop.getBytesPerPixel()));
        renderer.setEnabled(false);
    }
    
    /**
     * Reset desktop 
     */
    private void resetDesktop() throws ProtocolException {
        prefs.getPriority();
        renderer = null;
        recreatePainter();
    }

    /**
     * Update color format and encodings
     * @param check_only
     * @throws IOException
     */
    private void updateDisplay(boolean check_only) throws IOException,ProtocolException 
    {
        // With check_only false, as from start, both the pixel format and the encodings are sent.
        // With true, as after HDR_NONE, each is sent only when its prefs flag asks. A pixel-format
        // write error is logged and ignored, while a flushOutgoing error propagates. prefs.reset
        // runs only if something was sent.
        boolean modified = false;

        ImageQualityPrefs prefs = this.prefs;

        // If necessary, tell server about new pixel format
        if (!check_only || prefs.getFullRedraw()) 
        {
            try {
                sendPixelFormat();
                modified = true;
            } catch (IOException e) {
                // ignore - if pixelformat is not changed, connection will stay open
                // but update will be not fast enough
                AppletLog.exception(e);
            }
        }
        // If necessary, tell server about new encodings and/or compressLevel
        if (!check_only || prefs.getNeedsRedraw()) 
        {
            flushOutgoing();
            modified = true;
        }
        
        // If needed save changed preference
        if(modified)
            prefs.reset();
    }

    // Send client handshake
    private void sendHandshake(OutputStream out, int reserved, int terminal_id) 
        throws IOException
    {
        out.write(("QNHTTPAPPL:" + terminal_id + ":" + "qnextmypc" + ":" + reserved + "\n").getBytes());
        out.flush();
    }       

    /**
     * Reads two bytes straight from input rather than through reader, under this object's monitor.
     * A nonzero status enables sharing. paused is always set, so the next update request is full.
     */
    private void readSharingMode() throws IOException
    {
        synchronized (this) 
        {
            byte type = this.input.readByte();
            byte status = this.input.readByte();
            
            if(type == SHARING_VISIBLE)
                prefs.visible = true;
            else
            {
                prefs.visible = false;
                if(type != SHARING_HIDDEN)
                    AppletLog.warning("Invalid sharing type: " + type);
            }

            prefs.enabled = 0 != status;
            prefs.paused = true;
        }
    }

}//end of class
