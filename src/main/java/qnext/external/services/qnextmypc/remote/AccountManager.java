/*
 * Keeps the server's accounts in a map keyed by AccountName, uses that map as the lock for every
 * access, and persists it to and from XML through XmlParser. Additions, replacements and removals
 * notify an optional AccountListener after the lock is released. authenticate checks a name and
 * password against the stored hash and reports each failure past the format checks to a
 * RegistrationLimiter, whose isBlocked answer rejects later attempts. Listing and copying work on
 * snapshots taken under the lock.
 */
package qnext.external.services.qnextmypc.remote;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.misc.limit.RegistrationLimiter;
import qnext.external.services.common.xml.dom.store.ElementHandler;
import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.xml.dom.store.XmlStore;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.debug.Debug;

/**
 * This class holds account information. There can be different types of
 * accounts. All accounts are stored by user.
 */
public class AccountManager implements XmlStore
{
	/**
	 * countAccounts compares criteria with ==, so callers must pass these exact instances. An
	 * equal value such as new Integer(1) is not recognized and throws IllegalArgumentException
	 * once at least one account is stored.
	 */
	public static final Integer TRUE_CRITERION = new Integer(1);
	public static final Integer FALSE_CRITERION = new Integer(2);
	private final static String ACCOUNT_TAG = "Account";
	private final static String UID_TAG = "UID";
	private final static String RIGHTS_TAG = "Rights";
	/**
	 * Read once at class load from MyPCLog, with defaults of 5 attempts and 10 * 60 * 1000 =
	 * 600000 ms for both time values.
	 */
	private static final int maxInvalidPasswords = MyPCLog.getInstance().getInt("MaxInvalidPassword", 5);
	private static final long blackListTimeOut = MyPCLog.getInstance().getLong("BlackListTimeOut", 10 * 60 * 1000L); // 10 min
	private static final long blackListDeltaTime = MyPCLog.getInstance().getLong("BlackListDeltaTime", 10 * 60 * 1000L); // 10 min

	/**
	 * A null listener just skips notification. Calls run on the thread that changed the map,
	 * outside the accounts lock.
	 */
	private AccountListener listener;
	/**
	 * Insertion-ordered and keyed by AccountName. The XML loader also writes here, while
	 * loadFromXml holds the lock.
	 */
	private final Map accounts = new LinkedHashMap();
	private RegistrationLimiter blackList = new RegistrationLimiter(2,
																		blackListTimeOut, blackListDeltaTime, maxInvalidPasswords);

	public void setListener(final AccountListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Will add account into manager. It is error if account already exists.
	 *
	 * @throws java.lang.IllegalArgumentException if account is already exists.
	 */

   public void addAccount(final Account account)
   {
      synchronized(accounts)
      {
         // The duplicate check and the insert share one lock, so two concurrent adds of the same
         // user cannot both succeed.
         if(true == accounts.containsKey(account.getUser()))
         {
            throw new IllegalArgumentException(
              "Cannot add existing account!");
         }
         accounts.put(account.getUser(), account);
      }
      if(MyPCLog.traceManage)
      {
         MyPCLog.getInstance().logTrace("SrvManage", "Add account: " + account);
      }

      // notify listener about account add/remove
      if(null != listener)
      {
         listener.onAccountChanged(account);
      }
   }

	public void replaceAccount(final Account from, final Account to)
	{
		if(null == from || null == to)
		{
			throw new IllegalArgumentException("Cannot update with null account!");
		}

		synchronized(accounts)
      {
			// The entry is removed under from's user and stored under to's user, so the key can
			// change. A missing source throws before anything is stored.
			final Account old = (Account)accounts.remove(from.getUser());
			if(null == old)
         {
				throw new IllegalArgumentException("Cannot update unexistring account!");
         }

			accounts.put(to.getUser(), to);

			if(MyPCLog.traceManage)
				MyPCLog.getInstance().logTrace("SrvManage", "Replace account: \n\t" + old + "\nwith: \n\t" + to);
		}

		// notify listener about account add/remove
		if(null != listener)
		{
			// Listeners see a removal of the old account followed by a change for the new one,
			// even when both have the same user.
			listener.onAccountRemoved(from);
			listener.onAccountChanged(to);
      }
   }

   public void removeAccountById(final AccountName uid, final Account.AccountType type)
   {
      final Account account;
      synchronized(accounts)
      {
         account = (Account)accounts.remove(uid);
      }

      // A missing help desk account is only traced, so repeated removals of it are tolerated. A
      // missing account of any other type throws IllegalStateException.
      if(null == account)
      {
         if(Account.AccountType.HELPDESK == type)
         {
            if(MyPCLog.traceManage)
            {
               MyPCLog.getInstance().logTrace("SrvManage", "Help desk account is already removed!: " + uid);
            }
            return;
         }
         throw new IllegalStateException("Cannot remove unexisting account!: " + uid);
      }

      if(MyPCLog.traceManage)
      {
         MyPCLog.getInstance().logTrace("SrvManage", "Remove account: " + account);
      }

      // notify listener about account add/remove
      if(null != listener)
      {
         listener.onAccountRemoved(account);
      }
   }

	public void removeAccount(final Account account)
	{
		// Passes the account's own type, so the help desk leniency above applies automatically.
		removeAccountById(account.getUser(), account.getAccountType());
	}

   /**
    * Will remove a deleted shared application from all existing accounts stored into this manager.
    * @param app will be removed from all accounts.
    */
	public void applyToAllAccounts(final SharedApplication app)
	{
		// Iterates a snapshot from getAccounts, so the accounts lock is not held while each
		// account drops the application.
		for(final Iterator it = getAccounts().iterator(); it.hasNext();)
      {
			final Account account = (Account)it.next();
			account.removeSharedItem(app);
		}
	}

	/**
	 * @return a temporary manager with all standard accounts copied from this.
	 */
	public AccountManager copyAccounts()
	{
		// The copy starts with no listener and a fresh limiter. It keeps only the accounts whose
		// copyAsStandard returns non-null, under their original keys.
		final AccountManager tmp = new AccountManager();

		Account account = null;
		AccountName uid;
		synchronized(accounts)
      {
			for(final Iterator it = accounts.keySet().iterator(); it.hasNext(); )
         {
				uid = (AccountName)it.next();
				account = ((Account)accounts.get(uid)).copyAsStandard();

				// null copies are not stored
				if(null != account)
            {
					tmp.accounts.put(uid, account);
            }
			}
		}

		return tmp;
	}

   public int size()
   {
      synchronized(accounts)
      {
         return accounts.size();
      }
   }

   /**
    * Will load accounts from xml data structure. Within the list might be many
    * accounts. Any of the accounts must have a valid UID. In other cases
    * it will be ignored.
    *
    * @param element that is with name "AccountManager"
    */
   public void loadFromXml(final Element element)
   {
      synchronized(accounts)
      {
         // Clearing and loading share one lock, so no reader sees a half-filled map. Elements the
         // loader rejects are simply absent afterwards.
         accounts.clear();
         XmlParser.loadElements(element, null, ACCOUNT_TAG, new AccountXmlLoader());
      }
   }

   public void saveToXml(final Element element)
   {
      synchronized(accounts)
      {
         XmlParser.saveElements(element, accounts, null, ACCOUNT_TAG, UID_TAG, RIGHTS_TAG, false);
      }
   }

   public String toXmlString()
   {
      final Element element = XmlParser.createRoot("AccountManager");
      saveToXml(element);
      return XmlParser.toXml(element.getOwnerDocument());
   }

   public void loadFromXmlString(final String xmlString)
   {
      try
      {
         // Parsing runs before loadFromXml clears anything, so malformed text is logged and leaves
         // the current accounts untouched. No exception reaches the caller.
         final Document document = XmlParser.parse(xmlString);
         loadFromXml(document.getDocumentElement());
      }
      catch(Exception ex)
      {
         MyPCLog.getInstance().logException("SrvXml", ex);
      }
   }

	/**
	 * Will authenticate user based on user/password combination.
	 *
	 * @param user - the name of user.
	 * @param password - the validated password.
	 *
	 * @return the authenticated account.
	 *
	 * @throws ServiceException if authentication fails.
	 */
	public final Account authenticate(final String user, final String password,
      final boolean isGuest) throws ServiceException
	{
		try
		{
			// Format failures throw before the try below, so they never reach the limiter.
			Account.validateName(user);
			PasswordUtil.validatePassword(password);
		}
		catch(ValidationException ex)
		{
			if(true == MyPCLog.traceAuth)
			{
				MyPCLog.getInstance().logWarningWithCause("SrvAuth", "Invalid user name/pass: " + user, ex);
			}
			throw new SessionException(SessionException.ERR_INVALID_CREDENTIALS, user);
		}

		Account account;
		final AccountName uid = new AccountName(user);

		try
		{
			synchronized(accounts)
			{
				account = (Account)accounts.get(uid);

				if(null == account)
				{
					if(true == MyPCLog.traceAuth)
					{
						MyPCLog.getInstance().logInfo("SrvAuth", "Attempt to connect from not existing user: " + user);
					}
					throw new SessionException(SessionException.ERR_INVALID_LOGIN, user);
				}

				// Checks run in order: stored user against key, guest flag against help desk type,
				// expiry, limiter block, then the password hash. A user mismatch throws
				// IllegalStateException, which the RuntimeException handler wraps without touching
				// the limiter. The flag test passes only for isGuest with a non-help-desk account,
				// or for not isGuest with a help desk account.
				if(false == account.getUser().equals(uid))
				{
					throw new IllegalStateException("Different account uids: " + uid + "/" + account.getUser());
				}
				else if(isGuest && account.isHelpdesk() || true != isGuest && (true != account.isHelpdesk()))
				{
					throw new SessionException(SessionException.ERR_INVALID_CREDENTIALS, user);
				}
				else if(account.isExpired())
				{
					throw new SessionException(SessionException.ERR_INVALID_LOGIN, user);
				}
				else if(true == blackList.isBlocked(uid))
				{
					// A blocked name is refused before the password is checked, so even a correct
					// password fails while blocked. This refusal also passes through the handler
					// below and registers again.
					throw new SessionException(SessionException.ERR_ACCOUNT_BLACKLISTED, user);
				}
				else
				{
					// A null stored hash and a wrong password both give ERR_INVALID_LOGIN without
					// the user name, and both count as failures.
					final byte[] digest = account.getPasswordHash();
					if(null == digest)
					{
						if(true == MyPCLog.traceAuth)
						{
							MyPCLog.getInstance().logInfo("SrvAuth", "Invalid pass hash: " + account);
						}
						throw new SessionException(SessionException.ERR_INVALID_LOGIN);
					}
					else
					{
						if(true != PasswordUtil.verifyHash(digest, password))
						{
							if(true == MyPCLog.traceAuth)
								MyPCLog.getInstance().logInfo("SrvAuth", "Attempt to connect with invalid pass: " + user);
							throw new SessionException(SessionException.ERR_INVALID_LOGIN);
						}
					}
					// Reached only after the hash matches; this clears the failures recorded for
					// this name.
					blackList.unregister(uid);
				}
			}
		}
		catch(ServiceException e)
		{
			// Each ServiceException thrown in the try, including one for an unknown user,
			// registers the uid with the limiter before being rethrown.
			if(true == MyPCLog.traceAuth)
			{
				MyPCLog.getInstance().logTrace("SrvManage", "Add account in Black list: " + uid);
			}
			blackList.register(uid);
         throw e;
		}
		catch(RuntimeException e)
		{
			MyPCLog.getInstance().logException("SrvAuth", e);
			throw new ServiceException(e);
		}

		return account;
	}

	public boolean containsAccount(final AccountName uid)
	{
		synchronized(accounts)
		{
			return accounts.containsKey(uid);
		}
	}

	/**
	 * @return unmodifiable collection of accounts that is copy of original.
	 */
	public Collection getAccounts()
	{
		synchronized(accounts)
		{
			// The Vector copy is wrapped read-only, so later map changes do not show in it, though
			// the Account objects themselves are shared.
			return Collections.unmodifiableList(new Vector(accounts.values()));
		}
	}

	public int countAccounts(final Object criterion)
	{
		int count = 0;
		synchronized(accounts)
		{
			// A null criterion counts everything. A ControlRights counts accounts whose getControl
			// equals it, and TRUE_CRITERION or FALSE_CRITERION counts accounts whose shared state
			// does or does not report new items. Any other type throws at once, but an unknown
			// Integer throws only inside the loop, so with no accounts stored it returns 0.
			if(null == criterion)
			{
				count = accounts.size();
			}
			else
			{
				if(!(criterion instanceof ControlRights) && !(criterion instanceof Integer))
				{
					throw new IllegalArgumentException("Unrecognizable criterion: " + criterion);
				}

				Account account;
				for(final Iterator it = accounts.values().iterator(); it.hasNext(); )
				{
					account = (Account)it.next();

					if(criterion instanceof ControlRights)
					{
						if(true == account.getControl().equals(criterion))
						{
							count++;
						}
					}
					else
					{
						if(TRUE_CRITERION == criterion || FALSE_CRITERION == criterion)
						{
							if(account.getSharedState().hasNewItems() == (TRUE_CRITERION == criterion))
							{
								count++;
							}
						}
						else
						{
							throw new IllegalArgumentException("Unrecognizable int criterion: " + criterion);
						}
					}
				}
			}
		}
		return count;
	}

	public String toString()
	{
		synchronized(accounts)
		{
			return Debug.format("Accounts list", accounts, 1);
		}
	}

   /**
    * Handles one Account element during loadFromXml and writes straight into the outer map.
    */
   private class AccountXmlLoader implements ElementHandler
   {
      public void handle(final Element element)
      {
         final NodeList list = element.getChildNodes();
         Node ccname = null, crights = null;

         for(int n = 0; n < list.getLength(); ++n)
         {
            final Node node = list.item(n);
            // Child names are matched case-insensitively; if a tag repeats, the last one wins.
            if(node.getNodeType() == Node.ELEMENT_NODE)
               if(node.getNodeName().equalsIgnoreCase(UID_TAG))
                  ccname = node;
               else if(node.getNodeName().equalsIgnoreCase(RIGHTS_TAG))
                  crights = node;
         }

         // Both UID and Rights are required. An invalid name, a null account, one failing
         // hasNonZeroTail, or an exception from Account.fromXml skips only this element, and
         // loading continues.
         if(null != ccname && null != crights)
         {
            String uidText = XmlParser.getText(ccname, null);
            try
            {
               Account.validateName(uidText);
            }
            catch(ValidationException ex)
            {
               MyPCLog.getInstance().logException("SrvXml", ex);
               uidText = null;
            }

            if(null != uidText)
            {
               try
               {
                  final AccountName uid = new AccountName(uidText);
                  final Account account = Account.fromXml(uid, (Element)crights);

                  // skip invalid accounts
                  if(null != account && true == account.hasNonZeroTail())
                  {
                     accounts.put(uid, account);
                  }
               }
               catch(Exception ex)
               {
                  MyPCLog.getInstance().logWarnException("SrvXml", ex);
               }
            }
            else
            {
               MyPCLog.getInstance().logInfo("SrvXml", "Cannot find a key: "+ccname);
            }
         }
         else
         {
            MyPCLog.getInstance().logInfo("SrvXml", "Invalid key/value pair: " + ccname + "/" + crights);
         }
      }
   }
}
