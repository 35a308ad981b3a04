/*
 * Exercises the server plug-in as an example host loads it from a temporary data directory. It
 * covers starting and stopping by the stored flags, web login checks, and help-desk accounts with
 * their listener events. storeConfig writes the qnextmypc.xml that the host reads when it is
 * built. The help-desk tester and properties window tests reuse it.
 */
package qnext.external.services.qnextmypc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import qnext.client.implement.HTTPHelpDeskListener;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.remote.AccountManager;
import qnext.external.services.qnextmypc.remote.AccountName;
import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.external.services.qnextmypc.remote.PasswordUtil;
import qnext.external.services.qnextmypc.remote.ServerConfig;
import qnext.external.services.qnextmypc.remote.SharedApplication;
import qnext.services.ExampleHost;

/** The server plug-in as the example host loads it, with the native stand-in. */
class ServerPluginTest
{
    @TempDir
    Path data;
    ExampleHost host;

    @AfterEach
    void closeHost()
    {
        // A test can fail before it assigns host. A test that reopens the host leaves only its
        // last instance to be closed here.
        if (null != host)
        {
            host.close();
        }
    }

    /** Stores a configuration with one standard account, as the plug-in would. */
    static void storeConfig(Path data, String flags, String user, String password, ControlRights rights) throws Exception
    {
        ServerConfig config = new ServerConfig();
        // The flags are wrapped in a config element and parsed, which yields the account manager.
        // toXml then writes the flags and the added account back together.
        AccountManager accounts = config.fromXml("<config>" + flags + "</config>");
        // The same text is given twice, as the password and as its confirmation. The account
        // shares SharedApplication.DEFAULT.
        accounts.addAccount(new Account(new AccountName(user), PasswordUtil.hashValidatedPassword(password, password),
            rights, List.of(SharedApplication.DEFAULT), null, Account.AccountType.STANDART));
        Files.writeString(data.resolve("qnextmypc.xml"), config.toXml(accounts));
    }

    @Test
    void startsWhenEnabledStopsOnCloseAndKeepsAccounts() throws Exception
    {
        storeConfig(data, "<launch>true</launch>", "alice01", "secret1", ControlRights.FULL_CONTROL);
        host = new ExampleHost(data, 0);
        assertTrue(host.application.isActive());
        host.close();
        // Closing stops the server, but the stored accounts must stay on disk.
        assertFalse(host.application.isActive());
        assertTrue(Files.readString(data.resolve("qnextmypc.xml")).contains("<UID>alice01</UID>"));

        host = new ExampleHost(data, 0);
        // A new host over the same directory reloads the account and accepts its password.
        assertTrue(host.application.serverAuthenticationRequest("alice01", "secret1") > 0);
        host.close();

        storeConfig(data, "<launch>false</launch><EnableHelpdesk>false</EnableHelpdesk>", "alice01", "secret1", ControlRights.FULL_CONTROL);
        host = new ExampleHost(data, 0);
        // With web launch and help desk both switched off, the server does not start at all.
        assertFalse(host.application.isActive());
    }

    @Test
    void webLoginRefusesWrongPasswordHelpDeskAccountAndBlackListed() throws Exception
    {
        storeConfig(data, "<launch>true</launch>", "alice01", "secret1", ControlRights.FULL_CONTROL);
        host = new ExampleHost(data, 0);
        KMyPCHTTPApplication app = host.application;
        assertTrue(app.serverAuthenticationRequest("alice01", "secret1") > 0);
        // This is the first failed attempt; with the loop below, five wrong passwords are tried in
        // all.
        assertTrue(app.serverAuthenticationRequest("alice01", "wrong12") <= 0);
        assertTrue(app.registerTemporaryAccount("helper1", "secret2", false) > 0);
        // A help-desk account registered through registerTemporaryAccount is refused at the web
        // login.
        assertTrue(app.serverAuthenticationRequest("helper1", "secret2") <= 0);
        for (int n = 0; n < 4; n++)
        {
            assertTrue(app.serverAuthenticationRequest("alice01", "wrong12") <= 0);
        }
        // After those five failures the right password is refused as well, showing the account is
        // now blocked.
        assertTrue(app.serverAuthenticationRequest("alice01", "secret1") <= 0);
    }

    @Test
    void helpDeskAccountsAreRegisteredCheckedAndDisconnected() throws Exception
    {
        storeConfig(data, "<launch>false</launch>", "alice01", "secret1", ControlRights.FULL_CONTROL);
        host = new ExampleHost(data, 0);
        KMyPCHTTPApplication app = host.application;
        // Setting launch to false turns off only web access. The help desk stays on without a flag
        // of its own.
        assertTrue(app.isHelpDeskEnabled());
        assertFalse(app.isWebAccessEnabled());
        List<String> events = new CopyOnWriteArrayList<String>();
        HTTPHelpDeskListener listener = new HTTPHelpDeskListener()
        {
            public void accountCreated(String a)
            {
                events.add("created " + a);
            }

            public void accountRemoved(String a)
            {
                events.add("removed " + a);
            }

            public void accountConnected(String a)
            {
                events.add("connected " + a);
            }

            public void accountDisconnected(String a)
            {
                events.add("disconnected " + a);
            }
        };
        assertTrue(app.addAccountListener(listener));
        assertTrue(app.registerTemporaryAccount("helper1", "secret2", true) > 0);
        assertEquals(List.of("created helper1"), events);
        // Registering the same name again returns a negative value and adds no second event, as
        // the list check below confirms.
        assertTrue(app.registerTemporaryAccount("helper1", "secret2", true) < 0);
        assertTrue(app.accountExists("helper1"));
        assertTrue(app.disconnectAccount("helper1"));
        // The account never had a session, so disconnecting it fires removed but no disconnected
        // event.
        assertEquals(List.of("created helper1", "removed helper1"), events);
        assertFalse(app.accountExists("helper1"));
        assertTrue(app.removeAccountListener(listener));
    }
}
