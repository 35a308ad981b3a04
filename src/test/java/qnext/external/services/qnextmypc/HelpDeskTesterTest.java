/*
 * Drives the help-desk tester frame against an example host. It fills in the frame's first two
 * text fields and fires the Register action. It then expects the address copied to the system
 * clipboard to load a page from that host. Each test starts from a fresh temporary data directory
 * holding one stored account.
 */
package qnext.external.services.qnextmypc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.services.ExampleHost;

/** The help-desk tester on the plug-in in the example host, as Ctrl+Alt+H opens it. */
class HelpDeskTesterTest
{
    @TempDir
    Path data;
    ExampleHost host;

    @AfterEach
    void closeHost()
    {
        host.close();
    }

    /**
     * Collects text fields depth-first in component order, without looking inside a text field.
     * The test relies on the name field coming before the password field.
     */
    private static void fields(Container c, List<JTextField> found)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JTextField)
            {
                found.add((JTextField)child);
            }
            else if (child instanceof Container)
            {
                fields((Container)child, found);
            }
        }
    }

    @Test
    void registerCopiesAnAddressThatTheHostServes() throws Exception
    {
        ServerPluginTest.storeConfig(data, "", "alice01", "secret1", ControlRights.FULL_CONTROL);
        // The port the host uses is read back from host.port, both for the tester and for the
        // address it must produce.
        host = new ExampleHost(data, 0);
        HelpDeskTesterFrame tester = new HelpDeskTesterFrame(host.application, host.port);
        // The fields and the action run on the event thread. The clipboard is read only after
        // invokeAndWait returns, so Register must copy the address before actionPerformed returns.
        SwingUtilities.invokeAndWait(() ->
        {
            List<JTextField> fields = new ArrayList<JTextField>();
            fields(tester.getContentPane(), fields);
            fields.get(0).setText("helper1");
            fields.get(1).setText("secret2");
            tester.actionPerformed(new ActionEvent(tester, ActionEvent.ACTION_PERFORMED, "Register"));
        });
        String url = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(url.matches("http://[^/]+:" + host.port + "/" + host.port + "/qnextmypc\\.\\d+/"), url);
        try (InputStream in = new URL(url).openStream())
        {
            // (?s) lets .* cross line breaks. The page must show digits inside the element whose
            // id is sid.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).matches("(?s).*id=\"sid\">\\d+<.*"));
        }
        tester.dispose();
    }
}
