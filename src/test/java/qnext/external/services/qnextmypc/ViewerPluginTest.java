/*
 * These tests store a config for the account "alice01", start an ExampleHost on the temporary
 * directory and connect it. They then drive the viewer window titled "MyPC remote desktop" through
 * Swing. Records logged to the "MyPC" logger are copied into the server list, which is the record
 * of what the viewer sent. Because the session runs asynchronously, checks poll that list or
 * pixels painted from the canvas. Each test needs host to be set before teardown, since closeHost
 * closes it. Clicks, painting and synthetic input run on the event dispatch thread through
 * invokeAndWait.
 */
package qnext.external.services.qnextmypc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;

import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.ScalablePanel;
import qnext.services.ExampleHost;

/** The viewer plug-in, connected by the example host's Connect to the native stand-in. */
class ViewerPluginTest
{
    /**
     * JUnit gives each test a fresh directory. It holds the stored config and the
     * instance.properties file that the quality test reads back.
     */
    @TempDir
    Path data;
    /**
     * Assigned by connect, and assigned again by tests that restart the host. closeHost closes
     * whichever host is current.
     */
    ExampleHost host;
    /** What the native stand-in logs of the viewer's messages. */
    final List<String> server = new CopyOnWriteArrayList<String>();
    /**
     * Logger.getLogger returns the same named logger on every call, so the handler attached to it
     * sees records from any code that logs to "MyPC".
     */
    final Logger log = Logger.getLogger("MyPC");
    final Handler capture = new Handler()
    {
        public void publish(LogRecord r)
        {
            // Only the raw message is kept, not formatted parameters. It may be null, which logged
            // skips.
            server.add(r.getMessage());
        }

        public void flush()
        {
        }

        public void close()
        {
        }
    };

    @BeforeEach
    void listen()
    {
        // Added per test and removed in teardown, because the logger is shared while each test
        // instance has its own list.
        log.addHandler(capture);
    }

    @AfterEach
    void closeHost()
    {
        log.removeHandler(capture);
        host.close();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 200 times, 50 ms apart, so a wait lasts about 10 s unless the condition
        // holds earlier.
        for (int n = 0; (n < 200) && (false == condition.getAsBoolean()); n++)
        {
            Thread.sleep(50);
        }
        // The final recheck decides the result. On failure its message prints the captured log, so
        // a timed-out wait shows what did arrive.
        assertTrue(condition.getAsBoolean(), String.valueOf(server));
    }

    private boolean logged(String text)
    {
        // A substring match, so "key" also matches "key 61 down" and "pointer" matches any message
        // containing it.
        return server.stream().anyMatch(m -> (null != m) && m.contains(text));
    }

    private void connect(String flags, ControlRights rights) throws Exception
    {
        // With empty extra flags, as in the refusal test, a SkinDialog appears instead of the
        // session starting directly.
        ServerPluginTest.storeConfig(data, "<launch>true</launch>" + flags, "alice01", "secret1", rights);
        host = new ExampleHost(data, 0);
        host.connect("alice01", "secret1");
        // The window appearing is what shows the connection reached the viewer.
        waitFor(() -> null != zone());
    }

    private static SkinFrame zone()
    {
        for (Window w : Window.getWindows())
        {
            // Window.getWindows also lists disposed windows, so displayability is checked. Once
            // the frame is disposed this returns null, which the disconnect test waits on.
            if ((w instanceof SkinFrame) && w.isDisplayable() && "MyPC remote desktop".equals(((SkinFrame)w).getTitle()))
            {
                return (SkinFrame)w;
            }
        }
        return null;
    }

    /** The zone's component whose uid starts so, or the first of that class. */
    private static <T> T find(Container c, String uid, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && ((null == uid) || ((null != child.getName()) && child.getName().startsWith(uid))))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T found = find((Container)child, uid, type);
                if (null != found)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(String uid) throws Exception
    {
        // If no button matches, the NullPointerException thrown inside reaches the caller wrapped
        // in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> find(zone(), uid, AbstractButton.class).doClick());
    }

    private static int pixel(int x, int y) throws Exception
    {
        // Stays 0 (black) when the canvas is missing or smaller than the point, so a picture check
        // keeps polling instead of failing.
        AtomicReference<Integer> rgb = new AtomicReference<Integer>(0);
        SwingUtilities.invokeAndWait(() ->
        {
            ScalablePanel canvas = find(zone(), null, ScalablePanel.class);
            if ((null != canvas) && (canvas.getWidth() > x) && (canvas.getHeight() > y))
            {
                // Painting into an off-screen image of the canvas's size makes the check
                // independent of the window being on screen.
                BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
                canvas.paint(image.getGraphics());
                // Masking drops the alpha byte, so the comparisons use 0xRRGGBB values.
                rgb.set(image.getRGB(x, y) & 0xFFFFFF);
            }
        });
        return rgb.get();
    }

    private void waitForPicture() throws Exception
    {
        // Waits for white at (20,20) and yellow at (100,20). call turns an exception into false,
        // so a canvas not yet built just means another poll.
        waitFor(() -> call(() -> (0xFFFFFF == pixel(20, 20)) && (0xFFFF00 == pixel(100, 20))));
    }

    private static boolean call(java.util.concurrent.Callable<Boolean> check)
    {
        try
        {
            return check.call();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static void input() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            ScalablePanel canvas = find(zone(), null, ScalablePanel.class);
            long now = System.currentTimeMillis();
            // A press and a release of button 1 at (30,40). The full control test expects these as
            // "buttons 1" and "buttons 0".
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_MASK, 30, 40, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, MouseEvent.BUTTON1_MASK, 30, 40, 1, false, MouseEvent.BUTTON1));
            // Only KEY_PRESSED is sent. 'a' is 0x61, which the full control test expects as "key
            // 61 down".
            canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_A, 'a'));
        });
    }

    @Test
    void aFullControlViewerShowsThePictureAndSendsMouseAndKeys() throws Exception
    {
        connect("<AcceptNoAsk>true</AcceptNoAsk>", ControlRights.FULL_CONTROL);
        waitForPicture();
        input();
        waitFor(() -> logged("buttons 1") && logged("buttons 0") && logged("key 61 down"));
    }

    @Test
    void aViewOnlyViewerSendsNoInput() throws Exception
    {
        connect("<AcceptNoAsk>true</AcceptNoAsk>", ControlRights.VIEW_ONLY);
        waitForPicture();
        input();
        // Absence can't be polled, so a fixed 500 ms lets any input arrive before the checks that
        // nothing was logged.
        Thread.sleep(500);
        assertFalse(logged("pointer"));
        assertFalse(logged("key"));
    }

    @Test
    void theClipboardIsSentAndTheServersTextLandsLocally() throws Exception
    {
        connect("<AcceptNoAsk>true</AcceptNoAsk>", ControlRights.FULL_CONTROL);
        waitForPicture();
        // Only the server's clipboard message makes the viewer take the clipboard from this owner.
        AtomicBoolean taken = new AtomicBoolean();
        // The owner callback sets taken when something else replaces these contents on the system
        // clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("hello viewer"), (c, t) -> taken.set(true));
        click("MYPC.SERVICE.clipboard.");
        waitFor(() -> logged("clipboard: hello viewer"));
        waitFor(() -> taken.get());
    }

    /** Edits the account's control right in the properties window. */
    private void toggleControl() throws Exception
    {
        // Each call flips the account's control right. Starting from full control, the first call
        // removes it and the second restores it.
        SwingUtilities.invokeAndWait(() -> host.application.showProperties());
        PropertiesWindowTest.selectRow("alice01");
        PropertiesWindowTest.click("MYPC.PROPERTIES.edit");
        PropertiesWindowTest.click("MYPC.ACCOUNT.control");
        PropertiesWindowTest.click("MYPC.ACCOUNT.ok");
    }

    private static boolean clipboardEnabled() throws Exception
    {
        return PropertiesWindowTest.onEdt(() -> find(zone(), "MYPC.SERVICE.clipboard.", AbstractButton.class).isEnabled());
    }

    @Test
    void aRightsChangeReachesTheConnectedViewer() throws Exception
    {
        connect("<AcceptNoAsk>true</AcceptNoAsk>", ControlRights.FULL_CONTROL);
        waitForPicture();
        toggleControl();
        waitFor(() -> call(() -> false == clipboardEnabled()));
        // Clears earlier messages so the following check sees only what was sent after the first
        // toggle.
        server.clear();
        input();
        Thread.sleep(500);
        assertFalse(logged("pointer") || logged("key"));
        toggleControl();
        waitFor(() -> call(() -> clipboardEnabled()));
        input();
        waitFor(() -> logged("buttons 1") && logged("key 61 down"));
    }

    @Test
    void qualityAndScaleSwitchAndAreKept() throws Exception
    {
        connect("<AcceptNoAsk>true</AcceptNoAsk>", ControlRights.FULL_CONTROL);
        waitForPicture();
        click("MYPC.SERVICE.quality.");
        waitFor(() -> logged("pixel format 8 bpp"));
        // The low byte is blue; the wait lasts until blue at (100,280) drops below 0x24.
        waitFor(() -> call(() -> 0x24 > (pixel(100, 280) & 0xFF)));
        click("MYPC.SERVICE.scale.");
        // Closing the host comes before reading instance.properties, which the asserts expect to
        // hold both switched options.
        host.close();
        String options = Files.readString(data.resolve("instance.properties"));
        // The backslash is how Properties.store escapes '=' in the text it writes.
        assertTrue(options.contains("bestquality\\=\"false\""), options);
        assertTrue(options.contains("paintfit\\=\"false\""), options);
        host = new ExampleHost(data, 0);
        host.connect("alice01", "secret1");
        // The list still holds the first 8 bpp message, so a count of 2 shows the restarted viewer
        // applied the kept quality setting.
        waitFor(() -> logged("pixel format 8 bpp") && (server.stream().filter(m -> m.contains("pixel format 8 bpp")).count() == 2));
    }

    @Test
    void disconnectEndsTheSessionAndARefusalShowsItsMessage() throws Exception
    {
        connect("<AcceptNoAsk>true</AcceptNoAsk>", ControlRights.FULL_CONTROL);
        waitForPicture();
        click("MYPC.SERVICE.disconnect.");
        waitFor(() -> logged("closed") && (null == zone()));
        // Closed here because connect replaces host with a new one.
        host.close();

        connect("", ControlRights.FULL_CONTROL);
        waitFor(() -> Window.getWindows().length > 0 && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> (w instanceof SkinDialog) && w.isVisible()));
        SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(Window.getWindows())
            .filter(w -> (w instanceof SkinDialog) && w.isVisible()).forEach(w -> w.setVisible(false)));
        // Hiding the visible dialogs lets the viewer's status label show the refusal text, which
        // this waits for.
        waitFor(() -> call(() -> "The remote user refused the connection.".equals(find(zone(), "MYPC.SERVICE.status.", InstanceLabel.class).getText())));
    }
}
