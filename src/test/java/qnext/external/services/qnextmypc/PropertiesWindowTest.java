package qnext.external.services.qnextmypc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinDialog;

import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.services.ExampleHost;

/** The properties window and the account editor, opened from the plug-in's menu item. */
class PropertiesWindowTest
{
    @TempDir
    Path data;
    ExampleHost host;

    @AfterEach
    void closeHost()
    {
        host.close();
    }

    private void openProperties(String flags) throws Exception
    {
        ServerPluginTest.storeConfig(data, "<launch>true</launch>" + flags, "alice01", "secret1", ControlRights.FULL_CONTROL);
        host = new ExampleHost(data, 0);
        SwingUtilities.invokeAndWait(() -> host.application.showProperties());
        onEdt(() -> (1 == table("MYPC.PROPERTIES.table").getRowCount()) ? true : null);
    }

    static <T> T onEdt(Callable<T> task) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        for (int n = 0; n < 100; n++)
        {
            SwingUtilities.invokeAndWait(() ->
            {
                try
                {
                    result.set(task.call());
                }
                catch (Exception e)
                {
                    result.set(null);
                }
            });
            if (null != result.get())
            {
                return result.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Not found");
    }

    /** A component of a visible frame by its uid; the newest frame wins. */
    private static Object find(String uid)
    {
        Object found = null;
        for (Window w : Window.getWindows())
        {
            if ((w instanceof SkinDialog) && w.isVisible() && (null != ((SkinDialog)w).getSkinContentPane().findComponent(uid)))
            {
                found = ((SkinDialog)w).getSkinContentPane().findComponent(uid);
            }
        }
        if (null == found)
        {
            throw new IllegalStateException(uid);
        }
        return found;
    }

    private static JTable table(String uid)
    {
        return (JTable)find(uid);
    }

    static void click(String uid) throws Exception
    {
        onEdt(() -> { ((AbstractButton)find(uid)).doClick(); return true; });
    }

    private static void type(String uid, String text) throws Exception
    {
        onEdt(() -> { ((JTextComponent)find(uid)).setText(text); return true; });
    }

    private static String status() throws Exception
    {
        return onEdt(() -> statusText());
    }

    private static String statusText()
    {
        return ((InstanceLabel)find("Status")).getText();
    }

    static void selectRow(String account) throws Exception
    {
        onEdt(() ->
        {
            JTable t = table("MYPC.PROPERTIES.table");
            for (int r = 0; r < t.getRowCount(); r++)
            {
                if (account.equals(String.valueOf(t.getValueAt(r, 0))))
                {
                    t.setRowSelectionInterval(r, r);
                    return true;
                }
            }
            return null;
        });
    }

    private String config() throws Exception
    {
        return Files.readString(data.resolve("qnextmypc.xml"));
    }

    @Test
    void theSwitchesChangeTheConfigurationAndTheServer() throws Exception
    {
        openProperties("");
        assertTrue(status().contains("Web access on"));
        assertTrue(onEdt(() -> ((AbstractButton)find("MYPC.PROPERTIES.web")).isSelected()));
        click("MYPC.PROPERTIES.web");
        click("MYPC.PROPERTIES.helpdesk");
        assertFalse(host.application.isActive());
        assertTrue(config().contains("<launch>false</launch>"));
        onEdt(() -> statusText().contains("off") ? true : null);
        click("MYPC.PROPERTIES.helpdesk");
        assertTrue(host.application.isActive());
    }

    @Test
    void anAccountIsAddedWithItsRulesThenEdited() throws Exception
    {
        openProperties("");
        SwingUtilities.invokeAndWait(() -> host.window.setVisible(true));
        click("MYPC.PROPERTIES.add");
        // the share picked for the host's window is taken when the user clicks away
        assertTrue(onEdt(() ->
        {
            JTable apps = table("MYPC.ACCOUNT.applications.table");
            apps.editCellAt(0, 0);
            java.awt.Component picker = ((java.awt.Container)apps.getEditorComponent()).getComponent(0);
            for (java.awt.event.FocusListener l : picker.getFocusListeners())
            {
                l.focusLost(new java.awt.event.FocusEvent(picker, java.awt.event.FocusEvent.FOCUS_LOST));
            }
            return false == apps.isEditing();
        }));
        type("MYPC.ACCOUNT.username", "bob");
        type("MYPC.ACCOUNT.password", "secret3");
        type("MYPC.ACCOUNT.password.confirm", "secret3");
        click("MYPC.ACCOUNT.ok");
        assertEquals("The account name must have 6 to 32 characters.", status());
        type("MYPC.ACCOUNT.username", "alice01");
        click("MYPC.ACCOUNT.ok");
        assertEquals("An account with this name exists already.", status());
        type("MYPC.ACCOUNT.username", "bobby01");
        type("MYPC.ACCOUNT.password.confirm", "secret4");
        click("MYPC.ACCOUNT.ok");
        assertEquals("The password and its confirmation differ.", status());
        type("MYPC.ACCOUNT.password.confirm", "secret3");
        click("MYPC.ACCOUNT.ok");
        onEdt(() -> (2 == table("MYPC.PROPERTIES.table").getRowCount()) ? true : null);
        assertTrue(host.application.serverAuthenticationRequest("bobby01", "secret3") > 0);
        assertTrue(config().contains("<UID>bobby01</UID><Rights><ControlRights>1</ControlRights>"));

        selectRow("bobby01");
        click("MYPC.PROPERTIES.edit");
        type("MYPC.ACCOUNT.username", "bobby02");
        click("MYPC.ACCOUNT.control");
        click("MYPC.ACCOUNT.ok");
        onEdt(() -> config().contains("<UID>bobby02</UID><Rights><ControlRights>2</ControlRights>") ? true : null);
        assertFalse(config().contains("bobby01"));
        assertTrue(host.application.serverAuthenticationRequest("bobby02", "secret3") > 0);
    }

    @Test
    void anAccountIsDeletedAndASessionDisconnected() throws Exception
    {
        openProperties("<AcceptNoAsk>true</AcceptNoAsk>");
        int uid = host.application.registerTemporaryAccount("helper1", "secret2", false);
        try (Socket s = new Socket("127.0.0.1", host.port))
        {
            s.setSoTimeout(10000);
            s.getOutputStream().write(("HELPDESK:helper1:" + uid + "\n04.00.000.0071\u0001").getBytes(StandardCharsets.US_ASCII));
            InputStream in = s.getInputStream();
            in.readNBytes(14 + 3);
            onEdt(() -> statusText().contains("1 help-desk") ? true : null);
            selectRow("helper1");
            click("MYPC.PROPERTIES.disconnect");
            in.skipNBytes(4 + 16 + 4 + 16);
            assertEquals(-1, in.read());
        }
        selectRow("alice01");
        click("MYPC.PROPERTIES.remove");
        onEdt(() -> (0 == table("MYPC.PROPERTIES.table").getRowCount()) ? true : null);
        assertFalse(config().contains("alice01"));
    }
}
