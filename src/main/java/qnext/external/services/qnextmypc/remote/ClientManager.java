package qnext.external.services.qnextmypc.remote;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;

public final class ClientManager
{
	/**
	 * Matched by identity in findClientsByCriterion; ACTIVE picks state 5 and REDIRECTED picks
	 * state 6.
	 */
	public static final Integer CRITERION_ACTIVE     = new Integer(1);
	public static final Integer CRITERION_REDIRECTED = new Integer(2);

	private final AccountManager accountManager;
	/**
	 * Guarded by synchronizing on this list; the lookups below walk it by index.
	 */
	private final LinkedList clients = new LinkedList();

	/**
	 * Maximum number of clients for this application.
	 */
	public static final int MAX_CLIENTS = 200;

	public static final int TYPE_NONE = 0;
   public static final int TYPE_CLIENT_UID = 1;
	public static final int TYPE_HTTP_UID = 2;
	public static final int TYPE_CONNECTION_UID = 3;

	public ClientManager(final AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}

	/**
	 * Will autorize a client.
	 *
	 * @param user the name of user.
	 * @param password the verified password.
	 * @param helpdesk passed to authentication; if false a try is consumed on the account.
	 *
	 * @return uid of the redirect session of the new client.
	 */
	public final int login(final String user, final String password, final boolean helpdesk)
	  	throws ServiceException
	{
		// Will remove expired accounts before authentication
		removeDisconnectedAccountClients();

		final Account account = accountManager.authenticate(user, password, helpdesk);
		// Only non help desk logins use up a try on the account.
		if(true != helpdesk)
		{
			account.consumeTry();
		}
		final Session redirected = createClient(account);

		return redirected.getRedirectSession().getUid();
	}

	private void removeDisconnectedAccountClients()
	{
		try
		{
			for(Iterator it = accountManager.getAccounts().iterator(); it.hasNext();)
			{
				Account acc = (Account)it.next();
				if(acc.isExpired())
				{
					Collection clients = getClients(acc.getUser());

					for(Iterator cit = clients.iterator(); cit.hasNext();)
					{
						Session session = (Session)cit.next();
						// The account is removed once for each client that is not authorized, so
						// an account with two such clients hits removeAccount twice; the second
						// call finds the help desk account gone and only traces it.
						if(session.getState() != Session.STATE_AUTHORIZED)
						{
							accountManager.removeAccount(acc);
						}
					}
				}
			}
		}
		catch(RuntimeException ex)
		{
			MyPCLog.getInstance().logException("SrvManage", ex);
		}
	}

	private synchronized Session createClient(Account account) throws ServiceException
	{
		// The check is strictly greater, so up to 201 clients can exist, 200 plus the new one.
		if(ClientManager.MAX_CLIENTS < countClients(null))
		{
			throw new SessionException(SessionException.ERR_TOO_MANY_CLIENTS, String.valueOf(countClients(null)) + ">" + String.valueOf(ClientManager.MAX_CLIENTS));
		}

		final int tuid = generateUid(TYPE_CLIENT_UID);
		final Session redirected =
		  new Session(new qnext.external.services.qnextmypc.Session(tuid, qnext.external.services.qnextmypc.Session.redirectSessionTimeout), account);
		// A help desk account can have only one client at a time; a second login fails with 1008.
		if(Account.AccountType.HELPDESK == redirected.getType() && false == getClients(account.getUser()).isEmpty())
		{
			throw new SessionException(SessionException.ERR_INVALID_LOGIN);
		}

		return addClient(redirected);
	}

	/** Will add redirected client with UID that is generated. */
	private Session addClient(final Session redirected)
	{
		synchronized(clients)
		{
			// Will remove all invalid clients
			purgeInvalidClients();

			final boolean added = clients.add(redirected);
			if(false == added)
			{
				MyPCLog.getInstance().logSevere("SrvManage", "Cannot add client: " + redirected);
			}
		}

		if(true == MyPCLog.traceAuth)
		{
			MyPCLog.getInstance().logTrace("SrvManage", "Add client: " + redirected);
		}

		return redirected;
	}

	/**
	 * Will find a client by given uid of given type.
	 *
	 * @param uid must not be zero.
	 * @param type type of the uid (TYPE_CLIENT_UID, TYPE_HTTP_UID or connection uid 3).
	 *
	 * @return found client or null.
	 */
	public Session findClient(final int uid, final int type)
	{
		// Compares the uid to TYPE_NONE, so a uid of 0 is refused for any type.
		if(uid == TYPE_NONE)
		{
			throw new IllegalArgumentException("Invalid CUID: " + this);
		}

		Session client = null;
		synchronized(clients)
		{
			Session temp;
			qnext.external.services.qnextmypc.Session tempRedirect;
			qnext.external.services.qnextmypc.HttpSession tempHttp;
			// Stops at the first match, so if uids repeat only the earliest client is found.
			for(int i = 0; i < clients.size() && null == client; i++)
			{
				temp = (Session)clients.get(i);
				if(TYPE_CLIENT_UID == type)
				{
					tempRedirect = temp.getRedirectSession();
					if(null != tempRedirect && tempRedirect.getUid() == uid)
					{
						client = temp;
					}
				}
				else if(TYPE_HTTP_UID == type)
				{
					tempHttp = temp.getHttpSession();
					if(null != tempHttp && tempHttp.getUid() == uid)
					{
						client = temp;
					}
				}
				else
				{
					// connection uid is set when client is registered
					if (type == TYPE_CONNECTION_UID)
					{
						if(temp.getConnectionUid() == uid)
						{
							client = temp;
						}
					}
					else
					{
						throw new IllegalArgumentException("Invalid type of uid: " + type);
					}
				}
			}
		}

		return client;
	}

	/**
	 * Will visit all stored clients into this manager by given an application.
	 *
	 * @param app that will be removed from the client state.
	 */
	public void visitClients(final SharedApplication app)
	{
		synchronized(clients)
      {
			Session crtClient;
			for(int i = 0; i < clients.size(); i++)
         {
				crtClient = (Session)clients.get(i);
				crtClient.getInfo().removeItem(app);
			}
        }
	}

	public Session removeClientByUid(final int uid, final int type)
	{
		synchronized(clients)
		{
			// Java locks can be taken again by the same thread, so findClient and removeClient
			// nest inside this lock safely.
			final Session client = findClient(uid, type);
			if(null == client)
			{
				MyPCLog.getInstance().logNotice("SrvManage",
										  "Cannot find client for removing: " + uid
										  	+ "; type=" + type + " contains: " + this);
			}
			else
			{
				removeClient(client);
			}
			return client;
		}
	}

	public void removeAccountClients(final AccountName uid)
	{
		synchronized(clients)
		{
			Session crtClient;
			for(int i = 0; i < clients.size(); i++)
			{
				crtClient = (Session)clients.get(i);
				if(true == crtClient.getAccount().equals(uid))
				{
					// the next client moved to this index
					if(removeClient(crtClient))
					{
						i--;
					}
				}
			}
		}
	}

	/**
	 * Will remove given client from clients manager list.
	 *
	 * @throws java.lang.IllegalArgumentException if client is connected.
	 */
	public boolean removeClient(final Session client) throws IllegalArgumentException
	{
		// A consistent client with a connection uid cannot be removed; an inconsistent one is
		// removed whatever its connection.
		if(true == client.isStateConsistent())
		{
			if(0 != client.getConnectionUid())
			{
				throw new IllegalArgumentException("Cannot remove connected client: " + client);
			}
			MyPCLog.getInstance().logInfo("SrvManage", "Remove valid client" + client);
		}

		// Removing a help desk client also removes its one time account.
		if(true == client.isHelpdesk())
		{
			accountManager.removeAccountById(client.getAccount(), Account.AccountType.HELPDESK);
		}


		boolean removed = false;
		synchronized(clients)
		{
			removed = clients.remove(client);
		}
		if(false == removed)
		{
			MyPCLog.getInstance().logSevere("SrvManage", "Cannot remove properly a client: " + client);
		}
		else
		{
			if(true == MyPCLog.traceManage)
			{
				MyPCLog.getInstance().logTrace("SrvManage", "Remove client: \n" + client);
			}
			// The closed state is set only after the client has really left the list.
			client.changeState(Session.STATE_CLOSED);
		}

		return removed;
	}

	/**
	 * Will validate given client data contained into session.
	 *
	 * @param tuid uid of the session to validate.
	 * @param type TYPE_CLIENT_UID or TYPE_HTTP_UID.
	 *
	 * @return valid client session.
	 */
	public Session validateSession(final int tuid, final int type)
		throws ServiceException, IllegalArgumentException
	{
		if(TYPE_CLIENT_UID != type && TYPE_HTTP_UID != type)
		{
			throw new IllegalArgumentException("Invalid type UID for session validate: " + tuid);
		}

		Session client = null;
		synchronized(clients)
		{
			client = findClient(tuid, type);
			if(null == client)
			{
				final int eType = (type == TYPE_CLIENT_UID) ? SessionException.ERR_REDIRECT_VALIDATION : SessionException.ERR_HTTP_VALIDATION;
				if(true == MyPCLog.traceAuth)
				{
					MyPCLog.getInstance().logTrace("SrvAuth",
					  "Cannot find client on session validate type="+type+"="+tuid+"Current list: " + this);
				}
				throw new SessionException(eType, String.valueOf(tuid));
			}

			qnext.external.services.qnextmypc.Session session = (TYPE_CLIENT_UID == type)
			  ? client.getRedirectSession()
			  : client.getHttpSession();
			// Each session can be validated once; a second try fails with 1020.
			if(true == session.isAuthorized()) 	// cannot login second time with the same session
			{
				throw new SessionException(SessionException.ERR_SESSION_IN_USE, "Session is already used for this client: " + client);
			}

			final boolean expired = session.isExpired();
			final boolean accountMissing = !accountManager.containsAccount(client.getAccount());

			// An expired client, or one whose account is gone, is removed before the error is
			// thrown, so a retry finds no client and fails with 1015 or 1016.
			if(true == expired || true == accountMissing)
			{
				try
				{
					removeClient(client);
				}
				catch(Throwable e)
				{
					MyPCLog.getInstance().logException("SrvManage", e);
				}
			}

			if(true == expired)
			{
				throw new SessionException(SessionException.ERR_SESSION_EXPIRED, "Client is not valid: " + client + "; time=" + System.currentTimeMillis() / 1000);
			}

			if(true == accountMissing)
			{
				throw new SessionException(SessionException.ERR_INVALID_LOGIN, "Try to validate no existing account: " + client);
			}

			// autorizeSession must be processed when client is validated!
			client.authorize(type);

			// Will clean all invalid clients.
			purgeInvalidClients();
		}

		return client;
	}

	/**
	 * Will find clients by account.
	 *
	 * @param uid account name of the clients.
	 *
	 * @return collection of clients that are found for this account.
	 */
	public Collection findClientsByAccount(final AccountName uid)
	{
		Collection withAccount = new LinkedList();

		Session client;
		// Reads the list without locking, so callers must hold the clients lock; getClients does.
		for (int i = 0; i < clients.size(); i++)
		{
			client = (Session)clients.get(i);
			if(true == client.getAccount().equals(uid))
			{
				withAccount.add(client);
			}
		}

		return withAccount;
	}

	/**
	 * Valid criterion can be: CRITERION_ACTIVE or CRITERION_REDIRECTED
	 */
	private Collection findClientsByCriterion(final Integer criterion)
		throws IllegalArgumentException
	{
		Collection found = new LinkedList();

		Session client;
		qnext.external.services.qnextmypc.Session  	session;
		qnext.external.services.qnextmypc.HttpSession	httpSession;

		// Unlocked as well; reached only through getClients, which holds the lock.
		for(Iterator it = clients.iterator(); it.hasNext();)
		{
			client = (Session)it.next();
			session = client.getRedirectSession();
			httpSession = client.getHttpSession();

			if(null == session && null != httpSession)
			{
				// fatal: client cannot has http session but no redirected session
				MyPCLog.getInstance().logSevere("SrvManage", "Invalid redirect session on valid http session:" + httpSession);
			}

			if(CRITERION_REDIRECTED == criterion)
			{
				if(client.getState() == Session.STATE_AUTHORIZED)
				{
					found.add(client);
				}
			}
			else if(CRITERION_ACTIVE == criterion)
			{

				if(client.getState() == Session.STATE_REGISTERED)
				{
					found.add(client);
				}
			}
			else
			{
				throw new IllegalArgumentException("Invalid criterion: " + criterion);
			}
		}

		return found;
	}

	public Collection getClients(final Object criterion)
		throws IllegalArgumentException
	{
		Collection copy;
		synchronized(clients)
		{
			if(null == criterion)
			{
				copy = new LinkedList(clients);
			}
			else if(criterion instanceof Integer)
			{
				copy = findClientsByCriterion((Integer)criterion);
			}
			else if(criterion instanceof AccountName) // by valid account
			{
				copy =	findClientsByAccount((AccountName)criterion);
			}
			else
			{
				throw new IllegalArgumentException("Invalid input criterion:" + criterion);
			}

			return Collections.unmodifiableCollection(copy);
		}
	}

	public int countClients(final Object criterion)
	{
		synchronized(clients)
		{
			return getClients(criterion).size();
		}
	}

	/**
	 * Will retrieve a client by its http uid and register it with a new
	 * connection uid.
	 *
	 * @param huid must be valid.
	 * @return client by HUID - unfound client is error
	 *
	 * @throws ServiceException if no client is registered with this uid.
	 */
	public Session getClientByHttpUid(final int huid) throws ServiceException
	{
		synchronized(clients)
		{
			final Session found = findClient(huid, TYPE_HTTP_UID);
			if(null == found)
			{
				throw new SessionException(SessionException.ERR_TCP_VALIDATION, "No registered client. Current list: " + this);
			}

			// A fresh connection uid, unique among the current clients, is set on every call,
			// replacing any earlier one.
			found.register(generateUid(3));

			return found;
		}
	}

	/**
	 * Will return true if this client is stored in this manager.
	 *
	 * @param client that will be ask if it is stored in this manager.
	 *
	 * @return true if client is contained in this manager.
	 *
	 * @throws java.lang.NullPointerException if client is null.
	 */
	public boolean containsClient(final Session client)
	{
		if(null == client) throw new NullPointerException("Client manager does not contains null client");

		synchronized(clients)
		{
			return clients.contains(client);
		}
	}

	/** Will update client permissions if it is contained in this manager. */
	public void updateClientPermissions(final Session client,
	  final SharedState sharedState, HostInfo hostInfo /*Currently ignored*/)
	  throws AccountException
	{
		synchronized(clients)
		{
			if(false == containsClient(client))
			{
				throw new AccountException(2);
			}

			if(null == sharedState)
			{
				throw new NullPointerException();
			}

			client.setInfo(sharedState);
			if(MyPCLog.traceManage)
			{
				MyPCLog.getInstance().logTrace("SrvManage",
				  "Update client: " + client + " with new permissions: \n" + sharedState);
			}
		}
	}

	private int generateUid(int type) throws IllegalStateException
	{
		int count = 0;
		int uid;
		Session found;

		// Tries random uids until none of the given type is in use, and gives up after 1000 tries
		// so a full uid range cannot loop forever.
		do
		{
			uid = Session.generateId(type);
			found = findClient(uid, type);
			count++;

			if(count > 1000)
			{
				throw new IllegalStateException("Cannot generate uid after 1000 iterations:" + clients.size());
			}
		}
		while(null != found);

		return uid;
	}

	private void purgeInvalidClients()
	{
		try
		{
			synchronized(clients)
			{
				final List removed = new LinkedList();

				// Invalid clients are collected first and removed afterwards, because removing
				// while iterating would break the iterator.
				for(Iterator it = clients.iterator(); it.hasNext();)
				{
					final Session client = (Session)it.next();
					if(false == client.isStateConsistent())
					{
						if(true == MyPCLog.traceManage)
						{
							MyPCLog.getInstance().logTrace("SrvManage", "Add invalid client for removing: " + client);
						}
						removed.add(client);
					}
				}

				for(Iterator it = removed.iterator(); it.hasNext();)
				{
					final Session invalid = (Session)it.next();
					try
					{
						removeClient(invalid);
					}
					catch(RuntimeException ex)
					{
						MyPCLog.getInstance().logException("SrvManage", ex);
					}
				}
			}
		}
		catch(RuntimeException ex)
		{
			MyPCLog.getInstance().logException("SrvManage", ex);
		}
	}

	public String toString()
	{
		synchronized(clients)
		{
			return Debug.format("Client list: ", clients, 1);
		}
	}

    public boolean isSessionUsed(int uid, int type)
    {
        // findClient returns null when there is no match, and then isHelpdesk throws
        // NullPointerException; the uid must belong to an existing client.
        Session client = findClient(uid, type);
 
        return client.isHelpdesk();
    }
}
