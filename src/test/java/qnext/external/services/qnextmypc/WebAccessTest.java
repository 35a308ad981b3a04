package qnext.external.services.qnextmypc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qnext.skin.SkinDialog;

import qnext.client.implement.HTTPHelpDeskListener;
import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.services.ExampleHost;

/** Web logins, the served page and viewers' connections through the example host's port. */
class WebAccessTest
{
    private static final String VERSION = "04.00.000.0071";

    @TempDir
    Path data;
    ExampleHost host;
    final List<String> events = new CopyOnWriteArrayList<String>();

    @AfterEach
    void closeHost()
    {
        host.close();
    }

    private void start(String flags) throws Exception
    {
        ServerPluginTest.storeConfig(data, "<launch>true</launch>" + flags, "alice01", "secret1", ControlRights.FULL_CONTROL);
        host = new ExampleHost(data, 0);
        host.application.addAccountListener(new HTTPHelpDeskListener()
        {
            public void accountCreated(String a)
            {
            }

            public void accountRemoved(String a)
            {
            }

            public void accountConnected(String a)
            {
                events.add("connected " + a);
            }

            public void accountDisconnected(String a)
            {
                events.add("disconnected " + a);
            }
        });
    }

    private HttpURLConnection get(String path) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + host.port + path).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }

    /** @return the session id of the page served after the login */
    private String loginAndReadPage(String user, String password) throws Exception
    {
        String page = new String(get(get("/login?user=" + user + "&password=" + password).getHeaderField("Location"))
            .getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("id=\"sid\">(\\d+)<").matcher(page);
        assertTrue(m.find(), page);
        return m.group(1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int n = 0; (n < 100) && (false == condition.getAsBoolean()); n++)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens a viewer's connection and exchanges the versions. */
    private static Socket connect(int port, String firstLine) throws Exception
    {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        s.getOutputStream().write((firstLine + "\n").getBytes(StandardCharsets.US_ASCII));
        byte[] version = new DataInputStream(s.getInputStream()).readNBytes(14);
        assertEquals(VERSION, new String(version, StandardCharsets.US_ASCII));
        s.getOutputStream().write((VERSION + "\u0001").getBytes(StandardCharsets.US_ASCII));
        return s;
    }

    /** Reads the sharing message and ServerInit: the sharing status (0 control, 1 view only). */
    private static int readAcceptance(DataInputStream in) throws Exception
    {
        assertEquals(6, in.readByte());
        assertEquals(2, in.readByte());
        int status = in.readByte();
        assertEquals(640, in.readUnsignedShort());
        assertEquals(480, in.readUnsignedShort());
        in.skipNBytes(16);
        in.skipNBytes(in.readInt());
        return status;
    }

    @Test
    void loginServesThePageAndRedirectsUnknownOrUsedSessions() throws Exception
    {
        start("");
        HttpURLConnection refused = get("/login?user=alice01&password=wrong12");
        assertNull(refused.getHeaderField("Location"));
        HttpURLConnection login = get("/login?user=alice01&password=secret1");
        assertEquals(307, login.getResponseCode());
        String pagePath = login.getHeaderField("Location");
        assertTrue(pagePath.matches("/qnextmypc\\.\\d+/"), pagePath);
        HttpURLConnection page = get(pagePath);
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).matches("(?s).*id=\"sid\">\\d+<.*"));
        HttpURLConnection used = get(pagePath);
        assertEquals(307, used.getResponseCode());
        assertTrue(used.getHeaderField("Location").contains("messageId=1020"));
        HttpURLConnection unknown = get("/qnextmypc.12345/");
        assertEquals(307, unknown.getResponseCode());
        assertTrue(unknown.getHeaderField("Location").contains("messageId=1015"));
    }

    @Test
    void anAcceptedViewerGetsThePictureAndShowsConnected() throws Exception
    {
        start("<AcceptNoAsk>true</AcceptNoAsk>");
        try (Socket s = connect(host.port, "QNHTTPAPPL:" + loginAndReadPage("alice01", "secret1") + ":qnextmypc:2"))
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            assertEquals(0, readAcceptance(in));
            waitFor(() -> events.contains("connected alice01"));
            out.write(new byte[] {0, 0, 0, 0, 8, 8, 0, 1, 0, 7, 0, 7, 0, 3, 0, 3, 6, 0, 0, 0});
            out.write(new byte[] {3, 0, 0, 0, 0, 0, 2, (byte)0x80, 1, (byte)0xE0});
            assertArrayEquals(new byte[] {4, 5, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, (byte)0x80, 1, (byte)0xE0, 0, 0, 0, 0, 8},
                in.readNBytes(21));
            in.skipNBytes(640 * 480);
            assertArrayEquals(new byte[] {4, 9, 0, 0, 0, 0}, in.readNBytes(6));
            out.write(255);
            waitFor(() -> events.contains("disconnected alice01"));
        }
    }

    @Test
    void aRefusedViewerGetsTheDisconnectCode() throws Exception
    {
        start("");
        try (Socket s = connect(host.port, "QNHTTPAPPL:" + loginAndReadPage("alice01", "secret1") + ":qnextmypc:2"))
        {
            waitFor(() -> null != acceptDialog());
            String ask = ((com.qnext.skin.InstanceLabel)acceptDialog().getSkinContentPane().findComponent("MYPC.CONNECT.help")).getText();
            assertTrue(ask.matches("alice01 from 127\\.0\\.0\\.1 wants .* within \\d+ s\\?"), ask);
            SwingUtilities.invokeAndWait(() -> acceptDialog().setVisible(false));
            DataInputStream in = new DataInputStream(s.getInputStream());
            assertEquals(5, in.readByte());
            assertEquals(1007, in.readInt());
            assertEquals(-1, in.read());
        }
        assertFalse(events.contains("connected alice01"));
    }

    private static SkinDialog acceptDialog()
    {
        for (Window w : Window.getWindows())
        {
            if ((w instanceof SkinDialog) && w.isVisible())
            {
                return (SkinDialog)w;
            }
        }
        return null;
    }

    @Test
    void aHelpDeskViewerConnectsThroughItsAccountSocketAndIsDisconnected() throws Exception
    {
        start("<AcceptNoAsk>true</AcceptNoAsk>");
        int uid = host.application.registerTemporaryAccount("helper1", "secret2", true);
        try (Socket s = connect(host.port, "HELPDESK:helper1:" + uid))
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            assertEquals(1, readAcceptance(in));
            waitFor(() -> events.contains("connected helper1"));
            assertTrue(host.application.disconnectAccount("helper1"));
            assertEquals(-1, in.read());
            waitFor(() -> events.contains("disconnected helper1"));
        }
        assertFalse(host.application.accountExists("helper1"));
    }

    @Test
    void aConnectionWithTheWrongSessionIsClosed() throws Exception
    {
        start("<AcceptNoAsk>true</AcceptNoAsk>");
        String redirect = get("/login?user=alice01&password=secret1").getHeaderField("Location").replaceAll("\\D", "");
        try (Socket s = new Socket("127.0.0.1", host.port))
        {
            s.setSoTimeout(10000);
            s.getOutputStream().write(("QNHTTPAPPL:" + redirect + ":qnextmypc:2\n").getBytes(StandardCharsets.US_ASCII));
            assertEquals(-1, s.getInputStream().read());
        }
    }
}
