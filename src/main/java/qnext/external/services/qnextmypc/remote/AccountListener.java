package qnext.external.services.qnextmypc.remote;

/**
 * The top-level interface that can be used by outside classes in order to receive notifications
 * for account changes.
 */
public interface AccountListener {
    /**
     * Account changed.
     *
     * @param changedAccount
     *            the changed account
     */
    void onAccountChanged(Account changedAccount);

    /**
     * Account removed.
     *
     * @param removedAccount
     *            the removed account
     */
    void onAccountRemoved(Account removedAccount);
}
