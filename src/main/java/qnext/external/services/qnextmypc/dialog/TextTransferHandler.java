package qnext.external.services.qnextmypc.dialog;

import java.awt.datatransfer.DataFlavor;
import java.util.Set;

import javax.swing.JComponent;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.remote.ValidationException;
import qnext.external.services.skin.transfer.BaseTransferHandler;

/**
 * Transfer handler that additionally accepts plain text and passes it on
 * as a user name.
 */
public abstract class TextTransferHandler extends BaseTransferHandler
{
    /**
     * Constructor.
     */
    public TextTransferHandler()
    {
        super();
    }

    /**
     * Adds DataFlavor.stringFlavor to the flavors supported by the parent
     * handler.
     */
    @Override
    protected void addImportFlavors(Set flavors)
    {
        super.addImportFlavors(flavors);
        flavors.add(DataFlavor.stringFlavor);
    }
    
    /**
     * Imports the data with the parent handler; string data that the parent
     * handler did not import is passed on as a user name.
     * Returns whether the parent handler imported the data.
     * @param c The component to import the data into.
     * @param f The data flavor to import.
     * @param t The transferable object
     */
    @Override
    protected boolean importFlavor(JComponent c, DataFlavor f, Object t)
        throws ClassCastException
    {
        // Only string data the parent handler rejected reaches importUser, so a string is never
        // handled twice.
        boolean imported = super.importFlavor(c, f, t);
        if (false == imported)
        {
            if (f.equals(DataFlavor.stringFlavor))
            {
                // String data carries no account id, so null is passed on as the account id.
                importUser(c, (String) t, null);
            }
        }
        return imported;
    }
    
    @Override
    protected final void importEntry(JComponent c, BaseTransferHandler.UserEntry entry)
    {
        // Dropped user entries take the same trim, empty check and sanitize path as plain text.
        importUser(c, entry.getUserName(), entry.getAccountId());
    }
    
    private final void importUser(JComponent c, String text, String accountId)
    {
        // Surrounding whitespace is dropped first, so a text of only spaces counts as empty and is
        // rejected with a warning.
        String user = text.trim();
        if (user.length() <= 0)
        {
            Debug.printLevel("Invalid user: "+user, Debug.ErrorLevel.WARNING, false);
            return;
        }
        try
        {
            // A ValidationException from sanitizing or from the subclass is logged as a warning
            // and the drop is ignored.
            handleUser(c, Account.sanitizeName(user), accountId);
        }
        catch (ValidationException ve)
        {
            Debug.printLevel(ve.toString(), Debug.ErrorLevel.WARNING, false);
        }
    }
    
    /**
     * Receives the trimmed, sanitized name; the account id is null when the data was plain text.
     */
    protected abstract void handleUser(JComponent c, String user, String accountId)
        throws ValidationException;
}
