/*
 * Interface through which account dialogs read and change data. setValue takes an ACTION code,
 * getValue a FIELD code and getList an ITEM kind. The remaining methods handle accounts, shared
 * state and sessions. UpdateListeners registered with registerFrame receive change notices, and
 * getMessageKeys supplies display text.
 */
package qnext.external.services.qnextmypc.dialog;

import java.util.Collection;
import java.util.List;

import qnext.external.services.qnextmypc.MyPCMessageKeys;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.remote.AccountException;
import qnext.external.services.qnextmypc.remote.HostInfo;
import qnext.external.services.qnextmypc.remote.Session;
import qnext.external.services.qnextmypc.remote.SharedState;

public interface FrameController 
{
    /**
     * Action codes passed as the action to setValue.
     */
    public static final int ACTION_SHOW = 1;
    public static final int ACTION_HIDE = 2;
    public static final int ACTION_ADD = 3;
    public static final int ACTION_EDIT = 4;
    public static final int ACTION_REMOVE = 5;
    public static final int ACTION_REFRESH = 6;
    public static final int ACTION_CONNECT = 7;
    public static final int ACTION_DISCONNECT = 8;
    
    /**
     * Item kinds passed to getList.
     */
    public static final int ITEM_ACCOUNT = 1;
    public static final int ITEM_SHARED = 2;
    
    /**
     * Account field codes, numbered 1 to 5.
     */
    public static final int FIELD_NAME = 1;
    public static final int FIELD_PASSWORD = 2;
    public static final int FIELD_EMAIL = 3;
    public static final int FIELD_TYPE = 4;
    public static final int FIELD_ID = 5;
    
    /**
     * Shares the value 1 with FIELD_NAME, so the int code alone does not tell which field is
     * meant.
     */
    public static final int FIELD_LIMIT = 1;
    
    /**
     * The declared exceptions cover an unknown action, a call in the wrong state and a param of
     * the wrong type.
     */
    public abstract void setValue(int action, Object param) 
        throws IllegalArgumentException, IllegalStateException, ClassCastException;
    
    public abstract Object getValue(int field) throws IllegalArgumentException;
        
    /*
     * registers a listener for updates
     */
    public abstract void registerFrame(UpdateListener ul);
    
    /*
     * unregisters a listener
     */
    public abstract void unregisterFrame(UpdateListener ul);
    
    /**
     * Returns a raw Collection, so callers cast its elements to the kind they asked for.
     */
    public abstract Collection getList(int type);
    
    /*
     * replaces the old account with the new account
     */
    public abstract void updateAccount(Account oldAccount, Account newAccount, int connect)
        throws AccountException;
    
    /**
     * Reports failure as AccountException.
     */
    public abstract void disconnectClient(Session session, SharedState state, HostInfo host, int type) throws AccountException;
    
    public abstract boolean accountExists(Account account, int reason);
    
    public abstract List getSharedApplications();
    
    /*
     * returns the message keys used for displaying messages
     */
    public abstract MyPCMessageKeys getMessageKeys();
}
