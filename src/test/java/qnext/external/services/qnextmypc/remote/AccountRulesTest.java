package qnext.external.services.qnextmypc.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import qnext.external.services.common.util.xml.dom.XmlParser;

class AccountRulesTest
{
    private static String key(org.junit.jupiter.api.function.Executable check)
    {
        return assertThrows(ValidationException.class, check).getMessageKey();
    }

    @Test
    void namesAndPasswordsAreValidated() throws Exception
    {
        assertEquals("MYPC.CFG.MSG.account.username.invalid", key(() -> Account.validateName("bob\u0007bob")));
        Account.validateName("b".repeat(32));
        assertEquals("MYPC.CFG.MSG.account.pass.len", key(() -> PasswordUtil.validatePassword("12345")));
        assertEquals("MYPC.CFG.MSG.account.pass.invalid", key(() -> PasswordUtil.validatePassword("secret\u0001")));
        byte[] hash = PasswordUtil.hashValidatedPassword("secret1", "secret1");
        assertTrue(PasswordUtil.verifyHash(hash, "secret1"));
        assertFalse(PasswordUtil.verifyHash(hash, "secret2"));
        // logins verify on several threads at once
        assertTrue(java.util.stream.IntStream.range(0, 40000).parallel().allMatch(i -> PasswordUtil.verifyHash(hash, "secret1")));
        assertEquals("bob_bob", Account.sanitizeName("bob\u0007bob"));
    }

    @Test
    void rightsAndSharedApplicationsAreSavedAndReadBack()
    {
        WindowInfo window = new WindowInfo("/usr/bin/editor", "Notes", "editor", 42, 7, 0, 0, 0, 0, 1);
        SharedState state = new SharedState(List.of(new SharedApplication(window, SharedApplication.SHARE_APP)), ControlRights.FULL_CONTROL);
        Element root = XmlParser.createRoot("Rights");
        state.saveToXml(root);
        SharedState back = SharedState.fromXml(XmlParser.parse(XmlParser.toXml(root.getOwnerDocument())).getDocumentElement());
        assertEquals(ControlRights.FULL_CONTROL, back.getControl());
        SharedApplication app = (SharedApplication)back.getItems().get(0);
        assertEquals(SharedApplication.SHARE_APP, app.getSharedType());
        assertEquals("Notes", app.getApp().getTitle());
        assertEquals("/usr/bin/editor", app.getApp().getExecPath());
        assertEquals(42, app.getApp().getProcessId());
        // an equal share read back is found in a hashed set
        assertTrue(new java.util.HashSet<>(state.getItems()).contains(app));
    }
}
