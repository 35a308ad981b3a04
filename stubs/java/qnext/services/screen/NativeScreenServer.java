/*
 * Stand-in for the native screen server (libQnextMyPCServerDll), whose real library is a Windows
 * screen server that is not part of this project. stubs/native/screen_server.c forwards each
 * native method of KMyPCNativeServer, KMyPCNativeLog and KMyPCNativeSocket to a static method
 * here. It serves each viewer a generated test picture over the project's wire format.
 */
package qnext.services.screen;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;
import qnext.external.services.qnextmypc.jni.NativeListener;

public final class NativeScreenServer
{
    static final String VERSION = "04.00.000.0071";
    static final int WIDTH = 640, HEIGHT = 480;
    private static final int EVENT_NEW_CLIENT = 31, EVENT_REMOVE_CLIENT = 32, EVENT_STATE = 34;
    private static final int CLIENT_PERMISSION = 13;
    private static final int[] EVENTS = {31, 32, 33, 34};

    private static final Map<Integer, NativeListener> listeners = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> properties = new ConcurrentHashMap<>();
    private static final Map<Integer, String> stringProperties = new ConcurrentHashMap<>();
    private static final Map<Integer, KMyPCNativeSocket> clients = new ConcurrentHashMap<>();
    private static final Map<Integer, DataOutputStream> outputs = new ConcurrentHashMap<>();
    private static volatile boolean started;
    private static Method trace, read, write;
    private static Field bufIn, bufOut;

    private NativeScreenServer()
    {
    }

    // ---- KMyPCNativeLog / KMyPCNativeSocket

    public static int initLog()
    {
        try
        {
            trace = accessible(Class.forName("qnext.external.services.qnextmypc.jni.KMyPCNativeLog")
                .getDeclaredMethod("trace", int.class, int.class, String.class));
            return 0;
        }
        catch (ReflectiveOperationException e)
        {
            return 1;
        }
    }

    public static int initSocket()
    {
        try
        {
            read = accessible(KMyPCNativeSocket.class.getDeclaredMethod("read", int.class));
            write = accessible(KMyPCNativeSocket.class.getDeclaredMethod("write", int.class));
            bufIn = accessible(KMyPCNativeSocket.class.getDeclaredField("bufIn"));
            bufOut = accessible(KMyPCNativeSocket.class.getDeclaredField("bufOut"));
            return 0;
        }
        catch (ReflectiveOperationException e)
        {
            return 1;
        }
    }

    private static <T extends java.lang.reflect.AccessibleObject> T accessible(T member)
    {
        member.setAccessible(true);
        return member;
    }

    /** A log line of the library: level 0 debug, 1 info, 2 error. */
    static void log(int level, String message)
    {
        try
        {
            trace.invoke(null, level, 0, message);
        }
        catch (ReflectiveOperationException e)
        {
            System.err.println(message);
        }
    }

    // ---- KMyPCNativeServer

    public static int startServer()
    {
        started = true;
        fire(EVENT_STATE, "<Server><State>51</State></Server>");
        return 0;
    }

    public static void stopServer()
    {
        started = false;
        killClients(-1);
        fire(EVENT_STATE, "<Server><State>52</State></Server>");
    }

    public static boolean isServerStarted()
    {
        return started;
    }

    public static int getProperty(int id)
    {
        return properties.getOrDefault(id, 0);
    }

    public static int setProperty(int id, int value)
    {
        properties.put(id, value);
        return 0;
    }

    public static void addDirtyRegion(int x, int y, int width, int height)
    {
    }

    /** 13: a client's new rights; its viewer is told them with the sharing message. */
    public static int setPropertyString(int id, String value)
    {
        stringProperties.put(id, value);
        DataOutputStream out = (CLIENT_PERMISSION == id) ? outputs.get(intOf(value, "ClientID", 0)) : null;
        if (null != out)
        {
            try
            {
                synchronized (out)
                {
                    sendSharing(out, 2 == intOf(value, "ControlRights", 1));
                }
            }
            catch (IOException e)
            {
                log(0, "Rights not sent: " + e);
            }
        }
        return 0;
    }

    /** Sharing type 2 (visible), then status 0 with control or 1 without, as the viewer reads them. */
    private static void sendSharing(DataOutputStream out, boolean control) throws IOException
    {
        out.writeByte(6);
        out.writeByte(2);
        out.writeByte(control ? 0 : 1);
        out.flush();
    }

    /** 22: the running applications, here the host's own visible windows. */
    public static String getPropertyString(int id)
    {
        if (22 != id)
        {
            return stringProperties.get(id);
        }
        StringBuilder xml = new StringBuilder("<Apps>");
        for (Window w : Window.getWindows())
        {
            if (w.isVisible() && (w instanceof Frame))
            {
                String title = ((Frame)w).getTitle().replace("&", "&amp;").replace("<", "&lt;");
                xml.append("<App><Title>").append(title).append("</Title><ExecPath>java</ExecPath><Name>")
                    .append(w.getClass().getSimpleName()).append("</Name><ProcessID>").append(ProcessHandle.current().pid())
                    .append("</ProcessID><WindowID>").append(System.identityHashCode(w))
                    .append("</WindowID><CustomProperty>1</CustomProperty></App>");
            }
        }
        return xml.append("</Apps>").toString();
    }

    public static int registerListener(int event, Object listener)
    {
        listeners.put(event, (NativeListener)listener);
        return 0;
    }

    public static int unregisterListener(int event, Object listener)
    {
        listeners.remove(event, listener);
        return 0;
    }

    public static int[] getPossibleEvents()
    {
        return EVENTS.clone();
    }

    /** -1 closes every client; each then ends and is reported removed. */
    public static void killClients(int id)
    {
        for (Map.Entry<Integer, KMyPCNativeSocket> e : clients.entrySet())
        {
            if ((-1 == id) || (e.getKey() == id))
            {
                e.getValue().close();
            }
        }
    }

    private static String fire(int event, String xml)
    {
        NativeListener l = listeners.get(event);
        return (null == l) ? null : l.onNativeEvent(event, xml);
    }

    private static int intOf(String xml, String tag, int def)
    {
        Matcher m = Pattern.compile("<" + tag + ">\\s*(-?\\d+)\\s*</" + tag + ">").matcher(null == xml ? "" : xml);
        return m.find() ? Integer.parseInt(m.group(1)) : def;
    }

    /**
     * Serves the viewer on the socket on a thread of its own; the rights XML gives its client id
     * and control rights (1 view only, 2 full control).
     */
    public static int addClient(Object socket, String rights)
    {
        if (false == started)
        {
            return 12;
        }
        KMyPCNativeSocket s = (KMyPCNativeSocket)socket;
        int id = intOf(rights, "ClientID", 0);
        boolean control = 2 == intOf(rights, "ControlRights", 1);
        clients.put(id, s);
        Thread t = new Thread(() -> serve(s, id, control), "screen-client-" + id);
        t.setDaemon(true);
        t.start();
        return 0;
    }

    private static void serve(KMyPCNativeSocket s, int id, boolean control)
    {
        String client = "<Client><UID>" + id + "</UID></Client>";
        try
        {
            DataInputStream in = new DataInputStream(new SocketIn(s));
            DataOutputStream out = new DataOutputStream(new SocketOut(s));
            out.writeBytes(VERSION);
            out.flush();
            byte[] version = new byte[VERSION.length()];
            in.readFully(version);
            int visible = in.readUnsignedByte();
            log(1, "Client " + id + " version " + new String(version, StandardCharsets.US_ASCII) + ", session " + visible);
            int refused = intOf(fire(EVENT_NEW_CLIENT, client), "ErrorCode", 0);
            if (0 != refused)
            {
                out.writeByte(5);
                out.writeInt(refused);
                out.flush();
                log(1, "Client " + id + " refused: " + refused);
                return;
            }
            sendSharing(out, control);
            out.writeShort(WIDTH);
            out.writeShort(HEIGHT);
            out.write(new byte[16]);
            byte[] name = "MyPC test screen".getBytes(StandardCharsets.UTF_8);
            out.writeInt(name.length);
            out.write(name);
            out.flush();
            outputs.put(id, out);
            new ClientLoop(id, in, out).run();
        }
        catch (IOException e)
        {
            log(0, "Client " + id + " ended: " + e);
        }
        finally
        {
            clients.remove(id);
            outputs.remove(id);
            s.close();
            fire(EVENT_REMOVE_CLIENT, client);
        }
    }

    /** Reads the viewer's messages until it closes, answering update requests. */
    private static final class ClientLoop
    {
        private final int id;
        private final DataInputStream in;
        private final DataOutputStream out;
        private int bitsPerPixel = 32;

        ClientLoop(int id, DataInputStream in, DataOutputStream out)
        {
            this.id = id;
            this.in = in;
            this.out = out;
        }

        void run() throws IOException
        {
            while (true)
            {
                int type = in.read();
                switch (type)
                {
                    case 0:
                        in.skipBytes(3);
                        bitsPerPixel = in.readUnsignedByte();
                        in.skipBytes(15);
                        log(1, "Client " + id + " pixel format " + bitsPerPixel + " bpp");
                        break;
                    case 2:
                        in.skipBytes(1);
                        int count = in.readUnsignedShort();
                        in.skipBytes(4 * count);
                        break;
                    case 3:
                        update(0 == in.readUnsignedByte(), in.readUnsignedShort(), in.readUnsignedShort(),
                            in.readUnsignedShort(), in.readUnsignedShort());
                        break;
                    case 4:
                        int down = in.readUnsignedByte();
                        in.skipBytes(2);
                        log(1, "Client " + id + " key " + Integer.toHexString(in.readInt()) + (0 != down ? " down" : " up"));
                        break;
                    case 5:
                        int mask = in.readUnsignedByte();
                        log(1, "Client " + id + " pointer " + in.readUnsignedShort() + "," + in.readUnsignedShort() + " buttons " + mask);
                        break;
                    case 6:
                        in.skipBytes(3);
                        byte[] text = new byte[in.readInt()];
                        in.readFully(text);
                        log(1, "Client " + id + " clipboard: " + new String(text, StandardCharsets.UTF_8));
                        synchronized (out)
                        {
                            out.writeByte(3);
                            out.write(new byte[3]);
                            out.writeInt(text.length);
                            out.write(text);
                            out.flush();
                        }
                        break;
                    case 7:
                        log(1, "Client " + id + " setting " + in.readLong());
                        break;
                    case -1:
                    case 255:
                        log(1, "Client " + id + " closed");
                        return;
                    default:
                        log(2, "Client " + id + " unknown message " + type);
                        return;
                }
            }
        }

        /**
         * A full request gets the picture in one raw rectangle; an incremental one, as nothing
         * changes, an empty batch after a pause. Each batch ends with header 9; a batch is written
         * whole, never between the bytes of a rights change.
         */
        private void update(boolean full, int x, int y, int w, int h) throws IOException
        {
            if (false == full)
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    throw new EOFException();
                }
            }
            synchronized (out)
            {
                if (full)
                {
                    out.writeByte(4);
                    out.writeByte(5);
                    out.writeInt(0);
                    out.writeShort(1);
                    out.writeShort(0);
                    out.writeShort(0);
                    out.writeShort(WIDTH);
                    out.writeShort(HEIGHT);
                    out.writeInt(0);
                    out.writeByte(bitsPerPixel);
                    out.write(picture(bitsPerPixel));
                }
                out.writeByte(4);
                out.writeByte(9);
                out.writeInt(0);
                out.flush();
            }
        }
    }

    /** Colour bars over a grey ramp; 32 bpp pixels go as B, G, R, 0 and 8 bpp ones as BGR233. */
    static byte[] picture(int bitsPerPixel)
    {
        int bytes = bitsPerPixel / 8;
        byte[] data = new byte[WIDTH * HEIGHT * bytes];
        int[] bars = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000};
        for (int y = 0; y < HEIGHT; y++)
        {
            for (int x = 0; x < WIDTH; x++)
            {
                int grey = 255 * x / WIDTH;
                int rgb = (y < HEIGHT * 2 / 3) ? bars[x * bars.length / WIDTH] : (grey << 16) | (grey << 8) | grey;
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                int at = (y * WIDTH + x) * bytes;
                if (1 == bytes)
                {
                    data[at] = (byte)((r >> 5) | ((g >> 5) << 3) | ((b >> 6) << 6));
                }
                else
                {
                    data[at] = (byte)b;
                    data[at + 1] = (byte)g;
                    data[at + 2] = (byte)r;
                }
            }
        }
        return data;
    }

    /** Reads through the socket's own read(int) into its bufIn, as the library does. */
    private static final class SocketIn extends InputStream
    {
        private final KMyPCNativeSocket s;
        private byte[] data = new byte[0];
        private int pos, end;

        SocketIn(KMyPCNativeSocket s)
        {
            this.s = s;
        }

        @Override
        public int read() throws IOException
        {
            if (pos == end)
            {
                try
                {
                    end = (Integer)read.invoke(s, 0x8000);
                    data = (byte[])bufIn.get(s);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IOException(e);
                }
                pos = 0;
                if (end <= 0)
                {
                    end = 0;
                    return -1;
                }
            }
            return data[pos++] & 0xFF;
        }
    }

    /** Writes through the socket's own bufOut and write(int) on each flush. */
    private static final class SocketOut extends ByteArrayOutputStream
    {
        private final KMyPCNativeSocket s;

        SocketOut(KMyPCNativeSocket s)
        {
            this.s = s;
        }

        @Override
        public synchronized void flush() throws IOException
        {
            byte[] all = toByteArray();
            reset();
            try
            {
                byte[] buffer = (byte[])bufOut.get(s);
                for (int at = 0; at < all.length; at += buffer.length)
                {
                    int n = Math.min(buffer.length, all.length - at);
                    System.arraycopy(all, at, buffer, 0, n);
                    if (false == (Boolean)write.invoke(s, n))
                    {
                        throw new IOException("Write failed");
                    }
                }
            }
            catch (ReflectiveOperationException e)
            {
                throw new IOException(e);
            }
        }
    }
}
