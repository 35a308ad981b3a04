/*
 * Opens a URL in a browser. It prefers the desktop browse action and otherwise runs a platform
 * command, and it reports every failure as false rather than throwing.
 */
package qnext.external.services.common.browser;

import java.awt.Desktop;
import java.net.URL;

/**
 * Opens addresses in the system browser.
 */
public class BrowserLauncher
{
    public static final BrowserLauncher launcher = new BrowserLauncher();

    /**
     * @return false when no browser could be started
     */
    public boolean open(URL url)
    {
        try
        {
            // Both checks are needed, because getDesktop throws when the desktop is unsupported,
            // and a supported desktop may still lack the BROWSE action.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(url.toURI());
                return true;
            }
            String os = System.getProperty("os.name", "").toLowerCase();
            String[] command = os.startsWith("windows")
                ? new String[] {"rundll32", "url.dll,FileProtocolHandler", url.toString()}
                : new String[] {"xdg-open", url.toString()};
            // True here only means the process was started; the command's own result is not
            // checked.
            Runtime.getRuntime().exec(command);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
