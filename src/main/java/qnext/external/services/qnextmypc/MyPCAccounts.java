/*
 * Account contract, extending HTTPHelpDesk, through which callers register and look up accounts,
 * subscribe HTTPHelpDeskListener instances, ask which access modes are on, and hand an accepted
 * Socket to an account by session id.
 */
package qnext.external.services.qnextmypc;

import java.net.Socket;

import qnext.client.implement.HTTPHelpDesk;
import qnext.client.implement.HTTPHelpDeskListener;

public interface MyPCAccounts extends HTTPHelpDesk {

	public int registerTemporaryAccount(String account, String password, boolean viewOnly);

	public boolean accountExists(String account);

	public boolean addAccountListener(HTTPHelpDeskListener listener);

	public boolean removeAccountListener(HTTPHelpDeskListener listener);

	public boolean isHelpDeskEnabled();

	public boolean isWebAccessEnabled();

	public boolean attachAccountSocket(String account, int sid, Socket accountSocket);
}
