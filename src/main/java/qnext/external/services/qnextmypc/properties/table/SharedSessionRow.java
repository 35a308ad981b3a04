/*
 * Builds the display strings for one table row, either from an Account (starting in the idle state
 * and keeping the account) or from a Session (with no account). Shared items, control rights and
 * client counts are turned into localized text through MyPCMessageKeys when the row is built.
 * Later, addClient appends sessions and recomputes the state text from the new count. The name,
 * shared-with and control texts stay fixed; only the state and the client list change.
 */
package qnext.external.services.qnextmypc.properties.table;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import qnext.external.services.qnextmypc.MyPCMessageKeys;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.external.services.qnextmypc.remote.Session;
import qnext.external.services.qnextmypc.remote.SharedApplication;

/**
 * Provides an accessor for the attributes of a table row.
 */
final class SharedSessionRow implements AccountRow
{
	private final String name;
    private final String sharedWith;
    private final String control;
    private final List clients;
    private final Account.AccountType type;
    /**
     * The only mutable field: it is set by the Account constructor and by addClient, and stays
     * null for a Session-built row until its first client is added.
     */
    private String state;
    private final Account info;

    private SharedSessionRow(final String name, final String sharedWith, final String control,
    							final Account.AccountType type, final Account info)
    {
    	this.name = name;
        this.sharedWith = sharedWith;
        this.control = control;
        this.type = type;
        this.info = info;
        this.clients = new LinkedList();
    }

    SharedSessionRow(final MyPCMessageKeys messages, final Account info)
    {
    	this(info.getUserName(), desktopList(messages, info.getSharedItems()),
    			controlMessage(messages, info.getControl()),
    			info.getAccountType(), info);
    	// Count 0 selects the idle key, so an account row starts idle.
    	state = stateMessage(messages, 0);
    }
    
    SharedSessionRow(final MyPCMessageKeys messages, final Session session)
    {
    	// Passes a null account, and state is not set here, so getAccount and getAccountId return
    	// null for this row until addClient runs.
    	this(session.getAccountName(), desktopList(messages,
    			session.getInfo().getItems()), controlMessage(messages,
    			session.getInfo().getControl()), session.getType(), null);
    }

    public String getName()
    {
        return name;
    }

    public String getAccess()
    {
    	return sharedWith;
    }

    public String getPermission()
    {
    	return control;
    }

    public String getAccountId()
    {
    	return state;
    }

    public Account.AccountType getKind()
    {
        return type;
    }

    public Account getAccount()
    {
        return info;
    }

    public int getClientCount()
    {
        return clients.size();
    }

    public List getClients()
    {
    	// Returns the live list, so adding to it directly bypasses the state recomputation done in
    	// addClient.
    	return clients;
    }

    void addClient(final MyPCMessageKeys messages, final Session client)
    {
    	clients.add(client);
    	// For example, a second client makes the size 2, which selects the connectedx key
    	// formatted with 2.
    	state = stateMessage(messages, clients.size());
    }

    public String toString()
    {
        final StringBuffer sb = new StringBuffer(64);

        sb.append('\'').append(name).append('\'');
        sb.append(", shared='").append(sharedWith).append('\'');
        sb.append(", control='").append(control).append('\'');
        sb.append(", type=").append(type);
        sb.append(", clients=").append(clients.size());
        sb.append(", state='").append(state).append('\'');

        return sb.toString();
    }
    
    private static final String stateMessage(final MyPCMessageKeys messages, final int size)
    {
    	final String key;
    	// Zero or negative selects idle, exactly one selects connected, and anything higher
    	// selects connectedx.
    	if (size <= 0)
    	{
    		key = "MYPC.state.idle";
    	}
    	else if (size == 1)
    	{
    		key = "MYPC.state.connected";
    	}
    	else
    	{
    		key = "MYPC.state.connectedx";
    	}
    	
    	if (size > 1)
    	{
    		// Only the plural key takes the count as a format argument; size is autoboxed to
    		// Integer.
    		return messages.getFormattedString(key, new Object[] { size });
    	}
    	else
    	{
    		return messages.getString(key);
    	}
    }
    
    private static final String desktopList(final MyPCMessageKeys messages, final List items)
    {
    	final String desktop = messages.getString("MYPC.desktop");
    	// The set drops repeated names while keeping first-seen order, so several desktop items
    	// show the desktop text once.
    	final Set list = new LinkedHashSet(items.size());
    	for (int i = 0; i < items.size(); ++i)
    	{
    		final SharedApplication app = (SharedApplication)items.get(i);
    		// Items that are not sharing are left out of the text entirely.
    		if (app.isSharing())
    		{
	    		if (app.isDesktop())
	    		{
	    			list.add(desktop);
	    		}
	    		else
	    		{
	    			list.add(app.getDisplayName());
	    		}
    		}
    	}

    	final StringBuilder str = new StringBuilder(32*list.size());
    	int i = 0;
    	for (final Iterator iter = list.iterator(); iter.hasNext(); ++i)
    	{
    		str.append((String)iter.next());
    		// A separator follows every entry but the last, e.g. desktop then an app named Editor
    		// gives "Desktop, Editor"; an empty set gives an empty string.
    		if (i < list.size()-1)
    		{
    			str.append(", ");
    		}
    	}
    	
    	return str.toString();
    }
    
    private static final String controlMessage(final MyPCMessageKeys messages, final ControlRights rights)
    {
    	final String key;
    	if (rights.equals(ControlRights.FULL_CONTROL))
    	{
    		key = "MYPC.permission.control";
    	}
    	else if (rights.equals(ControlRights.VIEW_ONLY))
    	{
    		key = "MYPC.permission.viewonly";
    	}
    	else
    	{
    		// Any rights value other than the two known ones throws, which makes both constructors
    		// fail for that input.
    		throw new IllegalStateException("Invalid control type: " + rights);
    	}
    	return messages.getString(key);
    }
}
