/*
 * Moves a client Session through its states, using an AccountManager holding one standard account.
 * In the first test, login yields a uid in STATE_NEW, and validateSession moves it to
 * AUTH_PENDING. An HTTP session followed by REDIRECT_PENDING lets the HTTP uid validate to
 * HTTP_PENDING. getClientByHttpUid then registers the session with a connection uid between 1 and
 * 199. The second test steps a Session directly through authorize and register, then checks that
 * closing clears the connection uid.
 */
package qnext.external.services.qnextmypc.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClientManagerTest
{
    @Test
    void aClientMovesThroughItsSessionStates() throws Exception
    {
        AccountManager accounts = new AccountManager();
        accounts.addAccount(new Account(new AccountName("alice01"), PasswordUtil.hashValidatedPassword("secret1", "secret1"),
            ControlRights.FULL_CONTROL, List.of(SharedApplication.DEFAULT), null, Account.AccountType.STANDART));
        ClientManager clients = new ClientManager(accounts);
        int uid = clients.login("alice01", "secret1", true);
        assertEquals(Session.STATE_NEW, clients.findClient(uid, ClientManager.TYPE_CLIENT_UID).getState());

        Session c = clients.validateSession(uid, ClientManager.TYPE_CLIENT_UID);
        assertEquals(Session.STATE_AUTH_PENDING, c.getState());

        c.createHttpSession(() -> { });
        c.changeState(Session.STATE_REDIRECT_PENDING);
        int hid = c.getHttpSession().getUid();
        assertEquals(Session.STATE_HTTP_PENDING, clients.validateSession(hid, ClientManager.TYPE_HTTP_UID).getState());
        clients.getClientByHttpUid(hid);
        assertEquals(Session.STATE_REGISTERED, c.getState());
        assertTrue((c.getConnectionUid() > 0) && (c.getConnectionUid() < 200));
        // The same session is found again by its connection uid under lookup type 3.
        assertSame(c, clients.findClient(c.getConnectionUid(), 3));

        c.changeState(Session.STATE_AUTHORIZED);
        // removeClient rejects an AUTHORIZED session with IllegalArgumentException. It accepts an
        // ACTIVE one, returns true and leaves it CLOSED.
        assertThrows(IllegalArgumentException.class, () -> clients.removeClient(c));
        c.changeState(Session.STATE_ACTIVE);
        assertTrue(clients.removeClient(c));
        assertEquals(Session.STATE_CLOSED, c.getState());
    }

    @Test
    void aRegisteredClientMayBeClosed() throws Exception
    {
        AccountManager accounts = new AccountManager();
        accounts.addAccount(new Account(new AccountName("alice01"), PasswordUtil.hashValidatedPassword("secret1", "secret1"),
            ControlRights.FULL_CONTROL, List.of(SharedApplication.DEFAULT), null, Account.AccountType.STANDART));
        Session c = new Session(new qnext.external.services.qnextmypc.Session(7, 100), accounts.authenticate("alice01", "secret1", true));
        c.authorize(Session.AUTH_REDIRECT);
        c.createHttpSession(() -> { });
        c.changeState(Session.STATE_REDIRECT_PENDING);
        c.authorize(Session.AUTH_HTTP);
        c.register(5);
        c.changeState(Session.STATE_CLOSED);
        assertEquals(0, c.getConnectionUid());
    }
}
