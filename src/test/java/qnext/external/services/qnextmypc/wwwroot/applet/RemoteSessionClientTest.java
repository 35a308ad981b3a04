package qnext.external.services.qnextmypc.wwwroot.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import qnext.external.services.qnextmypc.client.InstanceOptions;
import qnext.external.services.qnextmypc.wwwroot.applet.option.ImageQualityPrefs;
import qnext.external.services.qnextmypc.wwwroot.applet.option.PreferenceStore;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.AppletView;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.Painter;
import qnext.services.api.BaseAPI;

/** The session against a scripted server on a loopback socket. */
class RemoteSessionClientTest
{
    private static final String VERSION = "04.00.000.0071";

    /** The server's script: its bytes, then the client's bytes read until the client closes. */
    private static final class Server implements AutoCloseable
    {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ByteArrayOutputStream script = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(script);
        CompletableFuture<byte[]> received;

        Server() throws IOException
        {
        }

        Server accepted(int status, int width, int height) throws IOException
        {
            out.writeBytes(VERSION);
            out.write(new byte[] {6, 2, (byte)status});
            out.writeShort(width);
            out.writeShort(height);
            out.write(new byte[16]);
            out.writeInt(0);
            return this;
        }

        Socket start()
        {
            received = CompletableFuture.supplyAsync(() ->
            {
                try (Socket s = socket.accept())
                {
                    s.getOutputStream().write(script.toByteArray());
                    s.shutdownOutput();
                    return s.getInputStream().readAllBytes();
                }
                catch (IOException e)
                {
                    throw new IllegalStateException(e);
                }
            });
            try
            {
                return new Socket(InetAddress.getLoopbackAddress(), socket.getLocalPort());
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }

        public void close() throws IOException
        {
            socket.close();
        }
    }

    private static RemoteSessionClient client(Socket socket, boolean bestQuality) throws Exception
    {
        InstanceOptions options = new InstanceOptions(false, new BaseAPI(null, null, null, 0));
        options.putBoolean(PreferenceStore.BEST_QUALITY_KEY, bestQuality);
        Painter painter = (Painter)Proxy.newProxyInstance(Painter.class.getClassLoader(), new Class[] {Painter.class}, (p, m, a) -> null);
        JPanel view = new JPanel();
        // Packed, not shown: displayable, as in the viewer's window.
        JFrame frame = new JFrame();
        frame.add(view);
        frame.pack();
        return new RemoteSessionClient(new ImageQualityPrefs(options), painter, socket, view, () -> false);
    }

    /** Runs the session until it fails. */
    private static Exception run(RemoteSessionClient rsc)
    {
        Exception failure = assertThrows(Exception.class, () ->
        {
            rsc.negotiateVersion();
            rsc.start();
            rsc.runMainLoop();
        });
        rsc.disconnect();
        return failure;
    }

    @Test
    void anotherServerVersionIsRefused() throws Exception
    {
        try (Server server = new Server())
        {
            server.out.writeBytes("04.00.000.0070");
            Exception failure = run(client(server.start(), true));
            assertEquals(1021, ((AppletException)failure).getErrorCode());
        }
    }

    @Test
    void theServersDisconnectCodeEndsTheSession() throws Exception
    {
        try (Server server = new Server())
        {
            server.out.writeBytes(VERSION);
            server.out.writeByte(5);
            server.out.writeInt(1007);
            AppletError failure = (AppletError)run(client(server.start(), true));
            assertEquals(1007, failure.getErrorCode());
            String sent = new String(server.received.get(), StandardCharsets.ISO_8859_1);
            assertTrue(sent.startsWith(VERSION + "\u0001"));
        }
    }

    @Test
    void aResizeAsksForTheWholeNewDesktop() throws Exception
    {
        try (Server server = new Server())
        {
            server.accepted(0, 4, 2);
            server.out.write(new byte[] {4, 8, 0, 0, 0, 0});
            server.out.writeShort(8);
            server.out.writeShort(4);
            run(client(server.start(), true));
            byte[] fullRequest = {3, 0, 0, 0, 0, 0, 0, 8, 0, 4};
            String sent = new String(server.received.get(), StandardCharsets.ISO_8859_1);
            assertTrue(sent.contains(new String(fullRequest, StandardCharsets.ISO_8859_1)));
        }
    }

    @Test
    void eightBitPixelsAreDecodedInPerformanceMode() throws Exception
    {
        try (Server server = new Server())
        {
            server.accepted(0, 2, 1);
            server.out.write(new byte[] {4, 5, 0, 0, 0, 0, 0, 1});
            server.out.write(new byte[] {0, 0, 0, 0, 0, 2, 0, 1, 0, 0, 0, 0, 8});
            server.out.write(new byte[] {0x07, (byte)0xC0});
            server.out.write(new byte[] {4, 9, 0, 0, 0, 0});
            RemoteSessionClient rsc = client(server.start(), false);
            assertInstanceOf(IOException.class, run(rsc));
            byte[] sent = server.received.get();
            assertEquals(8, sent[VERSION.length() + 1 + 4]);
            BufferedImage shown = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
            rsc.paint(shown.getGraphics());
            assertEquals(0xFF0000, shown.getRGB(0, 0) & 0xFFFFFF);
            assertEquals(0x0000FF, shown.getRGB(1, 0) & 0xFFFFFF);
        }
    }

    @Test
    void anUnsupportedEncodingEndsTheSession() throws Exception
    {
        try (Server server = new Server())
        {
            server.accepted(0, 2, 1);
            server.out.write(new byte[] {4, 5, 0, 0, 0, 0, 0, 1});
            server.out.write(new byte[] {0, 0, 0, 0, 0, 2, 0, 1, 0, 0, 0, 7, 32});
            server.out.write(new byte[64]);
            Exception failure = run(client(server.start(), true));
            assertEquals("Unsupported encoding 7", failure.getMessage());
        }
    }

    @Test
    void aRefusedConnectionIsReportedAsRefused() throws Exception
    {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0))
        {
            closedPort = probe.getLocalPort();
        }
        CompletableFuture<Object> state = new CompletableFuture<Object>();
        AppletView view = (AppletView)Proxy.newProxyInstance(AppletView.class.getClassLoader(), new Class[] {AppletView.class}, (p, m, a) ->
        {
            if ("setErrorState".equals(m.getName()))
            {
                state.complete(a[0]);
            }
            return null;
        });
        new AppletConnector(view, () -> false).connect("127.0.0.1", new TreeSet<Integer>(Set.of(closedPort)), 0, 0);
        assertEquals(30001, state.get(10, TimeUnit.SECONDS));
    }
}
