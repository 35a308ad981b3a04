/*
 * Example host: stands in for the host messenger application, which is not part of this project.
 * It loads the server plug-in with the configuration kept in its data folder, shows a host window
 * whose menu holds the plug-in's item, and serves the plug-in's web traffic on a port of all this
 * machine's addresses. Like the host application it keeps its console log in
 * <qnext.home>/debug/system.out.txt.
 * Its "Connect" plays a remote user: it logs in on that port like a browser and hands the
 * connection to the viewer plug-in, which shows the desktop in a host window.
 *
 *   java qnext.services.ExampleHost [data folder] [port]
 */
package qnext.services;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.client.implement.LiveZonePanel;
import qnext.external.services.qnextmypc.KMyPCHTTPApplication;
import qnext.external.services.qnextmypc.KMyPCLive;
import qnext.services.api.BaseAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.SkinAPI;

public final class ExampleHost
{
    public static final int DEFAULT_PORT = 8723;
    /** Where the project's frame views and string table are on the class path. */
    public static final String SKIN_PATH = "qnext/external/services/qnextmypc";
    private static final Pattern SESSION = Pattern.compile("/qnextmypc\\.(\\d+)");
    private static final PrintStream SCREEN = System.out;

    public final KMyPCHTTPApplication application;
    public final SkinFrame window = new SkinFrame("MyPC host");
    public final int port;
    public final KMyPCLive viewer = new KMyPCLive();
    private LiveExtensionAPI live;
    private final Path configFile;
    private final Path instanceFile;
    private final Map<String, Object> instanceData = new ConcurrentHashMap<String, Object>();
    private final ServerSocket listener;

    public ExampleHost(Path dataFolder, int port) throws IOException
    {
        if (null == System.getProperty("qnext.home"))
        {
            System.setProperty("qnext.home", dataFolder.toAbsolutePath().toString());
        }
        Files.createDirectories(Path.of(System.getProperty("qnext.home"), "debug"));
        Files.createDirectories(dataFolder);
        this.application = new KMyPCHTTPApplication();
        this.configFile = dataFolder.resolve("qnextmypc.xml");
        this.instanceFile = dataFolder.resolve("instance.properties");
        if (Files.exists(instanceFile))
        {
            Properties stored = new Properties();
            stored.load(Files.newBufferedReader(instanceFile));
            stored.forEach((k, v) -> instanceData.put((String)k, v));
        }
        this.listener = new ServerSocket(port);
        this.port = listener.getLocalPort();
        keepConsoleLog(Path.of(System.getProperty("qnext.home"), "debug", "system.out.txt"));
        System.out.println("Testing proxy requirement via server on port: " + this.port);
        SkinAPI skin = new SkinAPI(new Skin(SKIN_PATH), window);
        live = new LiveExtensionAPI(skin, instanceData);
        live.register(viewer.getIdentification(), KMyPCLive::new);
        viewer.attach(live);
        application.attach(new BaseAPI(skin, instanceData, this::writeConfiguration, this.port));
        application.initialize(Files.exists(configFile) ? Files.readString(configFile) : null);

        JMenu menu = new JMenu("Services");
        application.createMenu(menu);
        JMenuItem connect = new JMenuItem("Connect...");
        connect.addActionListener(e -> askAndConnect());
        menu.add(connect);
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        window.setJMenuBar(bar);
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
        window.setSize(420, 240);
        Thread accept = new Thread(this::acceptLoop, "host-http");
        accept.setDaemon(true);
        accept.start();
    }

    /** The console goes to the screen and, from this start on, to the log file. */
    private static void keepConsoleLog(Path file) throws IOException
    {
        OutputStream log = Files.newOutputStream(file);
        System.setOut(new PrintStream(new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                SCREEN.write(b);
                log.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException
            {
                SCREEN.write(b, off, len);
                log.write(b, off, len);
            }

            @Override
            public void flush() throws IOException
            {
                SCREEN.flush();
                log.flush();
            }
        }, true));
    }

    private void writeConfiguration()
    {
        try
        {
            String data = application.getConfigurationData();
            Files.writeString(configFile, (null == data) ? "" : data);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the viewers, the plug-in, the port and the host window. */
    public void close()
    {
        for (LiveZonePanel zone : live.getInstances(viewer.getIdentification()))
        {
            live.close(zone);
        }
        application.close();
        try (Writer out = Files.newBufferedWriter(instanceFile))
        {
            Properties stored = new Properties();
            stored.putAll(instanceData);
            stored.store(out, "Instance data of the plug-ins");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        window.dispose();
        try
        {
            listener.close();
        }
        catch (IOException e)
        {
        }
    }

    private void acceptLoop()
    {
        while (false == listener.isClosed())
        {
            try
            {
                Socket s = listener.accept();
                Thread t = new Thread(() -> handle(s), "host-connection");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** Reads one line of the raw stream, so that nothing after it is taken from the socket. */
    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); (c >= 0) && (c != '\n'); c = in.read())
        {
            if (c != '\r')
            {
                line.append((char)c);
            }
        }
        return line.toString();
    }

    private void handle(Socket s)
    {
        try
        {
            String first = readLine(s.getInputStream());
            String[] parts = first.split(":");
            if (first.startsWith("QNHTTPAPPL:") && (parts.length == 4))
            {
                application.processChildConnection(new HTTPConnect(null, null, 0, new int[] {port}),
                    Integer.parseInt(parts[1]), s);
                return;
            }
            if (first.startsWith("HELPDESK:") && (parts.length == 3))
            {
                application.attachAccountSocket(parts[1], Integer.parseInt(parts[2]), s);
                return;
            }
            try (Socket socket = s)
            {
                serveHttp(first, socket);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void serveHttp(String first, Socket s) throws IOException
    {
        Request request = new Request(first, new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)), port);
        HTTPConnect con;
        if ("/login".equals(request.getPath()))
        {
            int uid = application.serverAuthenticationRequest(request.getParam("user"), request.getParam("password"));
            con = new HTTPConnect(request, null, 0, new int[] {port});
            if (uid > 0)
            {
                con.response.addHeader("Location", "/qnextmypc." + uid + "/");
            }
            else
            {
                con.response.out("Login refused");
            }
        }
        else
        {
            Matcher m = SESSION.matcher(request.getPath());
            con = new HTTPConnect(request, m.find() ? m.group(1) : "", 1, new int[] {port});
            boolean done = "POST".equals(request.getMethod()) ? application.processPost(con) : application.processGet(con);
            if (false == done)
            {
                con.response.out("Not found");
            }
        }
        con.response.writeTo(s.getOutputStream());
    }

    private void askAndConnect()
    {
        JTextField account = new JTextField(16);
        JPasswordField password = new JPasswordField(16);
        Object[] fields = {"Account", account, "Password", password};
        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(window, fields, "Connect", JOptionPane.OK_CANCEL_OPTION))
        {
            String user = account.getText();
            String secret = new String(password.getPassword());
            new Thread(() ->
            {
                try
                {
                    connect(user, secret);
                }
                catch (IOException e)
                {
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(window, e.getMessage(), "Connect", JOptionPane.ERROR_MESSAGE));
                }
            }, "host-connect").start();
        }
    }

    /**
     * Logs in on the host's own port like a browser, reads the session id from the served page and
     * hands the viewer's connection for that session to the viewer plug-in.
     */
    public void connect(String user, String password) throws IOException
    {
        String base = "http://127.0.0.1:" + port;
        HttpURLConnection login = (HttpURLConnection)new URL(base + "/login?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
            + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)).openConnection();
        login.setInstanceFollowRedirects(false);
        String page = login.getHeaderField("Location");
        if (null == page)
        {
            throw new IOException("Login refused");
        }
        String html;
        try (InputStream in = new URL(base + page).openStream())
        {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher sid = Pattern.compile("id=\"sid\">(\\d+)<").matcher(html);
        if (false == sid.find())
        {
            throw new IOException("No session on the page");
        }
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        socket.getOutputStream().write(("QNHTTPAPPL:" + sid.group(1) + ":qnextmypc:2\n").getBytes(StandardCharsets.US_ASCII));
        viewer.attachSocket(socket);
    }

    public static void main(String[] args) throws Exception
    {
        Path data = Path.of((args.length > 0) ? args[0] : System.getProperty("qnext.data", "data"));
        int port = (args.length > 1) ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        ExampleHost host = new ExampleHost(data, port);
        SwingUtilities.invokeLater(() -> host.window.setVisible(true));
    }
}
