/*
 * Round-trips a ServerConfig and its accounts through toXml and fromXml. Flags set in XML come
 * back, with "TRUE" read as true, and an unset high pool timeout reads back as 100. Only the
 * standard account is written, and name lookup ignores case. Malformed XML makes fromXml return
 * null. An empty config resets launch to false and help desk to true, overwriting earlier values.
 */
package qnext.external.services.qnextmypc.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerConfigTest
{
    private static Account account(String name, Account.AccountType type) throws Exception
    {
        return new Account(new AccountName(name), PasswordUtil.hashValidatedPassword("secret1", "secret1"),
            ControlRights.VIEW_ONLY, List.of(SharedApplication.DEFAULT), "a@b.c", type);
    }

    @Test
    void flagsAndStandardAccountsAreKeptAndReadBack() throws Exception
    {
        ServerConfig config = new ServerConfig();
        AccountManager accounts = config.fromXml("<config><launch>TRUE</launch><AcceptNoAsk>true</AcceptNoAsk>"
            + "<EnableHelpdesk>false</EnableHelpdesk><PreferedPoolTimeOutLow>300</PreferedPoolTimeOutLow></config>");
        accounts.addAccount(account("alice01", Account.AccountType.STANDART));
        accounts.addAccount(account("helper1", Account.AccountType.HELPDESK));

        ServerConfig read = new ServerConfig();
        AccountManager back = read.fromXml(config.toXml(accounts));
        assertTrue(read.getLaunch());
        assertTrue(read.getAcceptNoAsk());
        assertFalse(read.getEnableHelpdesk());
        assertEquals(300, read.getPoolTimeoutLow());
        assertEquals(100, read.getPoolTimeoutHigh());
        assertTrue(back.containsAccount(new AccountName("ALICE01")));
        // The HELPDESK account was added before saving but is absent after reading back.
        assertFalse(back.containsAccount(new AccountName("helper1")));
        Account alice = back.authenticate("alice01", "secret1", true);
        assertEquals(ControlRights.VIEW_ONLY, alice.getControl());
        assertEquals("a@b.c", alice.getEmail());

        // The same ServerConfig is reused, so the following asserts show that an empty config
        // overwrites the values read earlier.
        assertNull(read.fromXml("not xml"));
        assertNotNull(read.fromXml("<config/>"));
        assertFalse(read.getLaunch());
        assertTrue(read.getEnableHelpdesk());
    }
}
