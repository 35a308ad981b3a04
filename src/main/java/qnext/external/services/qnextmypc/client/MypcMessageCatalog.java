/*
 * Turns numeric status codes into display text through the skin's string table. A static table
 * maps each known code to a resource key, and getMessage resolves that key with the inherited
 * getString. Codes missing from the table fall back to a generic server or client key, formatted
 * with the code itself. The image, font and insets lookups always throw IllegalStateException, and
 * isImageReady always reports true.
 */
package qnext.external.services.qnextmypc.client;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinException;

import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.skin.SkinUiDefaults;
import qnext.external.services.qnextmypc.wwwroot.applet.UiResources;

final class MypcMessageCatalog extends SkinUiDefaults implements UiResources
{
    /**
     * Shared by all instances and filled once by the static block. Keys are boxed Integer values,
     * so lookups box the code too; Integer equality is by value, so a fresh box such as new
     * Integer(1005) still finds its entry.
     */
    private static final Map messages = new LinkedHashMap();
    static
    {
        messages.put(new Integer(1002),  "MYPC.MSG.desktop.changed");
        messages.put(new Integer(1003),  "MYPC.MSG.screensaver.on");
        messages.put(new Integer(1004),  "MYPC.MSG.screen.format.changed");
        messages.put(new Integer(1005),  "MYPC.MSG.server.off");
        messages.put(new Integer(1006),  "MYPC.MSG.server.is.locked");
        messages.put(new Integer(1007),  "MYPC.MSG.access.rejected");
        messages.put(new Integer(1008),  "MYPC.MSG.account.invalid");
        messages.put(new Integer(1009),  "MYPC.MSG.connection.reset");
        messages.put(new Integer(1010),  "MYPC.MSG.blacklisted.account");
        messages.put(new Integer(1011),  "MYPC.MSG.blacklisted.host");
        messages.put(new Integer(1012),  "MYPC.MSG.blacklisted.ip");
        messages.put(new Integer(1013),  "MYPC.MSG.too.many.clients");
        messages.put(new Integer(1014),  "MYPC.MSG.server.not.started");
        messages.put(new Integer(1015),  "MYPC.MSG.validation.rs.failed");
        messages.put(new Integer(1016),  "MYPC.MSG.validation.http.failed");
        messages.put(new Integer(1017),  "MYPC.MSG.validation.core.failed");
        messages.put(new Integer(1018),  "MYPC.MSG.validation.tcp.failed");
        messages.put(new Integer(1019),  "MYPC.MSG.session.expired");
        messages.put(new Integer(1020),  "MYPC.MSG.session.used");
        messages.put(new Integer(1021),  "MYPC.MSG.version.dif");
        messages.put(new Integer(1022),  "MYPC.MSG.helpdesk.for.main");
        messages.put(new Integer(1023),  "MYPC.MSG.main.for.helpdesk");

		messages.put(new Integer(10001), "MYPC.MSG.client.close.connection");

		messages.put(new Integer(20001), "MYPC.MSG.no.route.server");
		messages.put(new Integer(20002), "MYPC.MSG.out.of.mem");
		messages.put(new Integer(20003), "MYPC.MSG.security");
		messages.put(new Integer(30003), "MYPC.MSG.network.main");
    }

    public MypcMessageCatalog(final Skin skin) throws NullPointerException, SkinException
    {
        // Nothing but the superclass constructor runs here, so both declared exceptions can only
        // come from it.
        super(skin);
    }

    public String getMessage(int code)
    {
        // For example, getMessage(1001) finds no entry and takes the branch below with 1001 <
        // 10000, so it returns the server key formatted with the argument "1001".
        // getMessage(20004) takes the client branch instead.
        final String msg = (String)messages.get(new Integer(code));
        if(null == msg)
        {
            final String label;
            // codes below 10000 are server codes, the others are client codes
            if(code < 10000)
            {
                label = "MYPC.MSG.err.internal.srv";
            }
            else
            {
                label = "MYPC.MSG.err.internal.cln";
            }
            return getFormattedString(label, new Object[]{String.valueOf(code)});
        }

        return getString(msg);
    }

    public boolean hasMessage(int code)
    {
        // Checks only the static table, so it returns false for codes such as 1001 that getMessage
        // still answers through the fallback keys.
        return null != (String)messages.get(new Integer(code));
    }

    public Image getImage(String bundle) throws NullPointerException
    {
        throw new IllegalStateException("Should be skinned");
    }

    public Font getFont(String name) throws NullPointerException
    {
        throw new IllegalStateException("Should be skinned");
    }

    public Insets getInsets(String name) throws NullPointerException
    {
        throw new IllegalStateException("Should be skinned");
    }

    /**
     * Returns true for any argument, including null, without inspecting the image.
     */
    public boolean isImageReady(final Image img) throws NullPointerException
    {
        return true;
    }

}
