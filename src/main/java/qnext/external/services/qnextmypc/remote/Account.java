package qnext.external.services.qnextmypc.remote;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.engine.api.text.HexCodec;
import qnext.external.services.common.engine.api.text.MessageFormatter;
import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;
import qnext.external.services.qnextmypc.MyPCLog;

/**
 * Represents a user account.
 */
public final class Account implements XmlSerializable {
    public static final int UNSET_INT = -1;
    public static final long UNSET_LONG = -1;

    private final long createdTime;
    private final AccountName loginName;
    private byte[] passwordHash = new byte[HASH_LENGTH];
    private String email = ""; // e-mail could also be set to "" or null
    private final SharedState sharedState;
    private final AccountType accountType;
    private int remainingTries;

    /**
     * the maximum time the helpdesk account is active in seconds
     */
    public final static int helpDeskLiveTimeOut = MyPCLog.getInstance().getInt("HelpDeskLiveTimeOut", 240); // seconds

    /**
     * Constructor with arguments.
     *
     * @param loginName
     *            The name to use for login.
     * @param passwordHash
     *            The password hash for the account.
     * @param control
     *            The control rights on the account.
     * @param sharedItems
     *            A list with the shared items. Could be null if only control rights are to be stored.
     * @param email
     *            The e-mail of the account.
     * @param aType
     *            the type of the account
     * @throws ValidationException
     *             when the Account object cannot be created with valid data, or if the data is
     *             corrupted and cannot make the Account valid.
     */
    public Account(AccountName loginName,
                   byte[] passwordHash,
                   ControlRights control,
                   List sharedItems,
                   String email,
                   AccountType aType) throws ValidationException {
        // Validation runs before any field is set, so an invalid name throws before a partly built
        // account exists. A null loginName throws NullPointerException here.
        validateName(loginName.getName());
        this.loginName = loginName;
        this.email = email;
        // The hash is copied into the preallocated 16-byte array, never aliased. A shorter input
        // leaves the trailing bytes zero, and a longer one is cut to 16 bytes.
        storePasswordHash(passwordHash);
        this.sharedState = new SharedState(sharedItems, control);
        // Creation time is taken at construction, so every copy made through copyWith, copyOf or
        // copyAsStandard restarts the helpdesk lifetime.
        this.createdTime = System.currentTimeMillis();

        accountType = aType;
        // A helpdesk account allows exactly one try. Standard accounts start at -1 and consumeTry
        // never decrements them, so that value never changes.
        if (accountType == AccountType.HELPDESK)
            this.remainingTries = 1;
        else
            this.remainingTries = -1; // we'll never reach zero with this value
    }

    /**
     * @return The e-mail associated with the account or null/empty string if none.
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return The user for this account.
     */
    public AccountName getUser() {
        return loginName;
    }

    /**
     * @return This account's shared state.
     */
    public SharedState getSharedState() {
        return sharedState;
    }

    /**
     * @return A list with all shared items. Could be an empty list.
     */
    public List getSharedItems() {
        return sharedState.getItems();
    }

    public void removeSharedItem(SharedApplication item) {
        sharedState.removeItem(item);
    }

    /**
     * @param hash
     *            The new password hash. Must not be null; at most 16 bytes are copied.
     * @return True if the password hash has been successfully stored.
     */
    private boolean storePasswordHash(final byte[] hash) {
        // A null hash throws NullPointerException here; the return value is always true.
        final int copyBytes = hash.length < HASH_LENGTH ? hash.length : HASH_LENGTH;
        System.arraycopy(hash, 0, passwordHash, 0, copyBytes);

        return true;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * @return The password hash.
     */
    public byte[] getPasswordHash() {
        // This returns the internal array itself, so callers that write to it change this
        // account's hash.
        return passwordHash;
    }

    public boolean isExpired() {
        if (isHelpdesk()) {
            final long now = System.currentTimeMillis();
            // Elapsed time is converted from milliseconds to whole seconds by truncation. With a
            // 240 s limit, 240999 ms gives 240, which is not yet expired; 241000 ms is.
            long diff = (now - createdTime) / 1000;
            boolean timedOut = diff > helpDeskLiveTimeOut;
            // After one consumeTry a helpdesk account goes from 1 to 0 and counts as expired.
            boolean zeroTries = remainingTries <= 0;
            if (timedOut || zeroTries) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public void consumeTry() {
        if (isHelpdesk()) {
            remainingTries--;
        }
    }

    public boolean isHelpdesk() {
        return (accountType == AccountType.HELPDESK);
    }

    public ControlRights getControl() {
        return sharedState.getControl();
    }

    /**
     * @return Just the client name for this account.
     */
    public String getUserName() {
        return getUser().getName();
    }

    /**
     * Create an Account object from its serialized XML element.
     *
     * @param loginName
     *            The account name to create the object with.
     * @param e
     *            An XML element representing an account. The element should appropriately handle the
     *            tags that this class uses when serializing.
     * @return An initialized Account object.
     * @throws ValidationException
     *             when the deserialized data is invalid
     * @throws IllegalArgumentException
     *             if the serialized text does not form an account
     */
    public static Account fromXml(AccountName loginName, Element e) throws ValidationException {
        // accounts are always created as standard
        final SharedState sState = SharedState.fromXml(e);
        // Email stays null when the element has no email tag, so a deserialized account can carry
        // a null email.
        String email = null;
        byte[] pwdHash = null;
        NodeList list = e.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            try {
                Node node = list.item(i);
                if (node.getNodeType() == Element.ELEMENT_NODE) {
                    String name = node.getNodeName();
                    // Tag names match case-insensitively. A later duplicate tag overwrites an
                    // earlier one.
                    if (name.equalsIgnoreCase(PASSWORD_TAG)) {
                        String pwd = XmlParser.getText(node, null);
                        // The length must be exactly 32, two hex characters per byte of the
                        // 16-byte hash. Any other length is logged and ignored, which leads to the
                        // missing-password error below. A missing text node makes pwd null, and
                        // the resulting exception is caught and logged.
                        if (pwd.length() == 32) {
                            pwdHash = HexCodec.fromHex(pwd, HASH_LENGTH, true);
                        } else {
                            MyPCLog.getInstance().logDebug("SrvXml",
                                    "Invalid stored password length: " + pwd.length());
                        }
                    } else if (name.equalsIgnoreCase(EMAIL_TAG)) {
                        email = XmlParser.getText(node, null);
                    }
                }
            } catch (RuntimeException ex) {
                MyPCLog.getInstance().logException("SrvXml", ex);
            }
        }
        if (null == pwdHash) {
            throw new ValidationException(
                    3,
                    "No valid password in deserialization");
        }
        // Deserialized accounts are always STANDART, whatever type they were saved with.
        return new Account(loginName, pwdHash,
                sState.getControl(), sState.getItems(), email, AccountType.STANDART);
    }

    public Account copyAsStandard() {
        if (accountType == AccountType.STANDART) {
            // Only enabled items carry over. With none, there is no copy and null is returned.
            List acoEnabled = sharedState.getEnabledItems();
            if (0 == acoEnabled.size())
                return null;
            ControlRights cRights = sharedState.getControl();
            try {
                return new Account(loginName, passwordHash,
                        cRights,
                        acoEnabled,
                        email,
                        AccountType.STANDART);
            } catch (ValidationException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void saveToXml(Element e) {
        sharedState.saveToXml(e);
        // The hash is written as hex over the full array length, which fromXml reads back only
        // when it is exactly 32 characters.
        XmlParser.setText(e, PASSWORD_TAG,
                HexCodec.toHex(passwordHash, 0, passwordHash.length, true));

        XmlParser.setText(e, EMAIL_TAG, email);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getUser());
        sb.append("; ");
        if (null != email) {
            sb.append(" EMail: ");
            sb.append(email);
            sb.append("; ");
        }
        sb.append(sharedState.toString());
        return sb.toString();
    }

    /**
     * Checks whether any of the bytes 8..15 of the password hash is set.
     * @return True if the password hash has bytes 8..15 as non-zeros.
     */
    public boolean hasNonZeroTail() {
        // Since passwordHash is always allocated at HASH_LENGTH, this guard cannot trigger for
        // instances built by this class.
        if (passwordHash.length < HASH_LENGTH) {
            // this should never happen
            return false;
        }

        boolean result = false;
        // This scans from byte 8 (16 / 2) to the end. All-zero tail bytes, for example after a
        // hash shorter than 9 bytes was stored, return false.
        for (int i = HASH_LENGTH / 2; i < passwordHash.length; i++) {
            if (passwordHash[i] != 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * @return The user name for the owner of this account
     */
    public String getLoginName() {
        return loginName.getName();
    }

    /**
     * Checks whether the this is the same account as the given one.
     *
     * @param other
     *            the account to compare with
     * @return true if the other has the same name and the same password hash.
     */
    public final boolean isSameAccount(Account other) {
        final AccountName otherUser = other.getUser();
        // Names are compared first, so differing names never reach hashesEqual.
        if (false == getUser().equals(otherUser)) {
            return false;
        }

        return hashesEqual(getPasswordHash(), other.getPasswordHash());
    }

    static boolean isValidName(String name) {
        return MessageFormatter.isWithinRanges(name, ALLOWED_RANGES);
    }

    /* Rules for name validation. */
    private static final int MIN_NAME_LENGTH = 6;
    private static final int MAX_NAME_LENGTH = 32;
    /**
     * Allowed char ranges for use in account names.
     */
    private static final int[][] ALLOWED_RANGES = {
            {32, 55295}, // non-control characters, non-surrogates;
            {57344, 65533}, // valid chars
    };
    /** The replacement char */
    private static int REPLACEMENT_CHAR = '_';

    public static final void validateName(String name) throws ValidationException {
        final boolean validName;

        if (null == name) {
            throw new ValidationException(
                    1, "null");
        }
        // Lengths are in UTF-16 units; 6 to 32 inclusive pass.
        validName = (name.length() >= MIN_NAME_LENGTH) && (name.length() <= MAX_NAME_LENGTH);

        if (false == validName) {
            throw new ValidationException(
                    1, name);
        }

        // now make sure the name does not have disallowed characters
        if (false == isValidName(name)) {
            // Error code 1 means bad length or null, 2 means disallowed characters; fromXml uses 3
            // for a missing password.
            throw new ValidationException(2, name);
        }
    }

    /**
     * Return a copy of this account with the provided non-null values. If some of
     * the values is null, then the old one is preserved.
     *
     * @throws ValidationException
     *             if the name cannot have its contents validated or if the data is illegal.
     */
    public final Account copyWith(String name, ControlRights controlRights, String email, List sharedItems)
            throws ValidationException {
        if (null == name) {
            name = getUser().getName();
        }

        if (null == controlRights) {
            controlRights = this.getControl();
        }

        if (null == email) {
            email = this.getEmail();
        }
        if (null == sharedItems) {
            sharedItems = this.getSharedItems();
        }

        byte[] pwd = this.getPasswordHash();

        // The same hash array is passed on and copied again in the constructor, so the copy does
        // not share it. The account type is kept, but creation time and remaining tries start
        // fresh.
        return new Account(new AccountName(name), pwd, controlRights, sharedItems, email, accountType);
    }

    /**
     * Return a copy of the given account with the provided non-null values. If some of
     * the values is null, then the old one is preserved.
     *
     * @throws ValidationException
     *             if the name cannot have its contents validated or if the data is illegal.
     */
    public static final Account copyOf(Account base, String name, ControlRights controlRights, String email,
                                       List sharedItems) throws ValidationException {
        // Unlike copyWith, this checks a null base up front rather than failing later with
        // NullPointerException.
        if (null == base)
            throw new IllegalArgumentException("Cannot copy from null account");

        if (null == name) {
            name = base.getUser().getName();
        }

        if (null == controlRights) {
            controlRights = base.getControl();
        }

        if (null == email) {
            email = base.getEmail();
        }
        if (null == sharedItems) {
            sharedItems = base.getSharedItems();
        }

        byte[] pwd = base.getPasswordHash();

        return new Account(new AccountName(name), pwd, controlRights, sharedItems, email,
                base.accountType);
    }

    public static boolean hashesEqual(final byte[] lhs, final byte[] rhs) {
        if ((null == lhs) || (null == rhs)) {
            throw new IllegalArgumentException("Cannot compare with null arrays!");
        }
        // Both arrays must be exactly 16 bytes, or the method throws rather than returning false.
        if ((lhs.length != HASH_LENGTH) || (rhs.length != HASH_LENGTH)) {
            throw new IllegalArgumentException("One of hte arrays is not an MD5 hash!");
        }

        // Same array reference is a shortcut; otherwise bytes are compared in order and the first
        // mismatch returns false.
        if (lhs == rhs) {
            return true;
        }

        for (int i = 0; i < HASH_LENGTH; i++) {
            if (lhs[i] != rhs[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Replace unsupported chars of the name with REPLACEMENT_CHAR and cut it to the maximum
     * name length.
     * @param name the name to sanitize
     * @return the sanitized name
     * @throws ValidationException
     */
    public static final String sanitizeName(final String name) throws ValidationException {
        // The result may still be shorter than MIN_NAME_LENGTH, so validateName can reject a
        // sanitized name. A 40-character name is cut to its first 32.
        String sanitized = MessageFormatter.replaceOutsideRanges(name, ALLOWED_RANGES, REPLACEMENT_CHAR);
        if (sanitized.length() > MAX_NAME_LENGTH) {
            // too long: cut to the maximum length
            sanitized = sanitized.substring(0, MAX_NAME_LENGTH);
        }

        return sanitized;
    }

    public static enum AccountType {

        HELPDESK,
        STANDART;

        public static final AccountType[] getAll() {
            // A clone is returned so callers cannot alter the shared values() array.
            return values().clone();
        }

        public static AccountType fromName(String name) {
            // An unknown or case-mismatched name throws IllegalArgumentException, and null throws
            // NullPointerException.
            return Enum.valueOf(AccountType.class, name);
        }
    }

    private static final int HASH_LENGTH = 16;
    private static final String PASSWORD_TAG = "PWD";
    private static final String EMAIL_TAG = "email";

}
