/*
 * Gives skin code access to a shared StateHolder, the component factory and host, the skin API,
 * and names looked up by Integer id.
 */
package qnext.external.services.skin.widget;

import qnext.external.services.skin.ui.ComponentCallback;
import qnext.services.api.SkinAPI;

public interface SkinContext extends ComponentCallback
{
	public StateHolder getState();
	public void setState(final StateHolder o);
	public ComponentFactory getFactory();
	public ComponentHost getHost();
	public SkinAPI getApi();
	public String getNameById(Integer id);
}
