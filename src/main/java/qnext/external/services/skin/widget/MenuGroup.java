/*
 * Builds a popup menu from the inherited component list, where setEnabledMask rebuilds the popup
 * so it holds only the items whose bits are set, with separators between groups. findComponent
 * constructs new menu items or sub menus through SkinMenu rather than finding existing ones. Sub
 * menus are built with this group as their listener, so when a sub menu is about to show, the
 * matching child MenuGroup takes that sub menu as its popup and is filled with the mask from
 * getState. currentState caches the last mask so an unchanged mask skips the rebuild, and NONE
 * forces one. showMenu places the popup at a position, while showContextMenu hands it to the frame
 * API.
 */
package qnext.external.services.skin.widget;

import com.qnext.skin.InstanceMenu;
import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.MenuHost;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.external.services.debug.Debug;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public abstract class MenuGroup extends ComponentList implements MenuListener, PopupMenuListener
{
	protected static final int NONE = -1;
	private JComponent popup;
	protected SkinMenu skinMenu;
	private int currentState = NONE;
	/**
	 * True after showContextMenu; the next showing first rebuilds the popup from the cached mask.
	 */
	private boolean contextShown = false;
    /**
     * Maps each constructed sub menu to its uid; filled by findComponent and read by the popup
     * listener methods.
     */
    private Map menuIds;

	public MenuGroup (SkinAPI api)
	{
		this(api, true);
	}

	/**
	 * When load is true, getCount, getUid and isSubMenu run inside this constructor, before any
	 * subclass field initializers, so they must not rely on subclass instance fields.
	 */
	protected MenuGroup (SkinAPI api, boolean load)
	{
		this.api = api;
		skinMenu = api.getUtility().getSkinMenu();
		if (true == load)
        {
            loadComponents();
        }
	}

	/**
	 * Called lazily by the first setEnabledMask when no popup has been set.
	 */
	private void createPopup()
	{
		popup = new SkinPopupMenu();
		skinMenu.initializePopup((SkinPopupMenu)popup);
	}

    protected boolean isSeparator(String uid)
    {
        return false;
    }

    protected boolean isSubMenu(String uid)
    {
        return false;
    }

    protected MenuGroup getSubMenu(String uid)
    {
        return null;
    }

    protected int getState(String uid)
	{
        return 0;
	}

    /**
     * Returns getState(null), not the mask cached in currentState.
     */
    public int getCurrentState()
    {
        return this.getState(null);
    }

	public boolean isPopupShowing()
	{
		return null != popup && popup.isVisible();
	}

    // Replaces the popup with the given sub menu, clearing the previous one
    protected void setPopup(InstanceMenu menu)
    {
        if (null != popup)
        {
            popup.removeAll();
        }
        popup = menu;
        // The new popup holds no items yet, so the next mask fills it even if it is unchanged.
        currentState = NONE;
    }

    @Override
    protected abstract int getCount();

    @Override
    protected abstract String getUid(int i);

    /**
     * This method acts as context menu in this list
     * User sets desired popup menu and show it on some component
     * @param pos Component on witch to show popup
     * @param xOff Where to show popup on horizontal line from left
     * @param yOff Where to show popup on verical line from top
     */
    public void show(Component pos, int xOff, int yOff)
    {
        showMenu(pos, xOff, yOff, false);
    }

    public void showMenu(Component pos, int xOff, int yOff, boolean preparePopup)
    {
        Debug.checkEventDispatchThread();

        // Sub menu popups are filled and shown through the popup listener methods below.
        if (popup instanceof InstanceMenu)
            throw new IllegalStateException("SubMenus are shown automatically.");

	    if (components.size() <= 0)
	    {
	        throw new IllegalStateException("Menu is not loaded properly!");
	    }

	    if (null == popup)
	        throw new IllegalStateException("Menu should be updated before to show");

	    // A popup left empty by a zero mask is not shown.
	    if (0 < popup.getComponents().length)
	    {
	        if (true == contextShown)
	        {
	            clearState();
	        }
	        contextShown = false;
	        new MenuHost((JComponent)pos, (SkinPopupMenu)popup);
	        ((SkinPopupMenu)popup).show(pos, xOff, yOff);
	    }
    }

	public final void showContextMenu(BaseAPI frameAPI, int uid, MouseEvent e)
	{
		Debug.checkEventDispatchThread();

		if (components.size() <= 0)
		{
			throw new IllegalStateException("Menu is not loaded properly!");
		}

		// Context menus need a positive uid; zero and negatives throw.
		if (uid <= 0)
		{
			throw new IllegalArgumentException("Invalid uid: " + uid);
		}

		if (true == contextShown)
		{
			clearState();
		}

        contextShown = true;
        // When the popup is empty, null is passed instead of the popup.
        frameAPI.performContactPopup(0 < popup.getComponents().length ? (SkinPopupMenu)popup : null, uid, e);
	}

	private final void clearState()
	{
		// The cache is reset before reapplying, so setEnabledMask cannot skip and refills the
		// popup with the same mask.
		int state = currentState;
		currentState = NONE;
        setEnabledMask(state);
	}

	// Set Enabled mask for common menu, not contextual one.
	@Override
	public void setEnabledMask(int state)
	{
		Debug.checkEventDispatchThread();
		if (null == popup)
			createPopup();
		// An unchanged mask keeps the current popup contents.
		if (state == currentState) {
			return;
		}

		currentState = state;

		boolean popupVisible = false;
		// The popup is hidden while its items are replaced and shown again below only if the new
		// mask is nonzero.
		if (popup.isVisible()) {
			popupVisible = true;
			popup.setVisible(false);
		}

		popup.removeAll();

		// i is the bit for item n: item 0 uses 1, item 3 uses 8.
		for (int i = 1, n = 0, prevAdded = 0; n < getCount(); n++, i <<= 1) {
			boolean added = 0 != (i & state);
			if (added) {
				AbstractButton ab = (AbstractButton)components.get(n);
				if (null != ab)
				{
					popup.add(ab);
					prevAdded = 1;
				}
			}

			// A separator is added only if an item was added since the last separator and a later
			// item also has its bit set. With items 0 and 2 set and uid 1 a separator, item 0 sets
			// prevAdded, the scan finds bit 2 set, and the separator is added. If bit 2 is clear,
			// no trailing separator appears.
			if (isSeparator(getUid(n))) {
				boolean needAdd = false;
				if (prevAdded != 0) {
					for (int j = n + 1; j < getCount(); j++) {
						boolean nextAdded = 0 != (1 << j & state);
						if (nextAdded) {
							if (null != components.get(j)) {
								needAdd = true;
								break;
							}
							if (isSeparator(getUid(j))) {
								break;
							}
						}
					}
					if (needAdd) {
						skinMenu.addSeparator(popup);
						prevAdded = 0;
					}
				}
			}
		}
		// A zero mask leaves the popup hidden even if it was visible before.
		if (popupVisible && state != 0) {
			popup.setVisible(true);
			popup.revalidate();
			popup.repaint();
		}
	}

    public void setState(int state)
    {
        Debug.checkEventDispatchThread();

        // Sets the checked state of each item from its bit, so every component must be an
        // InstanceMenuItem.
        for (int i = 1, n = 0; n < components.size(); n++)
        {
            ((InstanceMenuItem)components.get(n)).setState(0 != (i & state));
            i <<= 1;
        }
    }

    @Override
    protected JComponent findComponent(String uid)
    {
        JComponent c;
        // Sub menus are built with this group as their listener and recorded in menuIds so the
        // listener methods can find their uid.
        if (true == isSubMenu(uid))
        {
            if (null == menuIds)
            {
                this.menuIds = new HashMap();
            }
            InstanceMenu am = (InstanceMenu)skinMenu.constructMenu(uid, null, this, this);
            c = am;
            this.menuIds.put(am, uid);
        }
        else
        {
            c = (JComponent)skinMenu.constructMenuItem(uid, null, null, null, 0);
        }

        // Missing text only logs a warning. Each item's action command is then set to its uid so
        // listeners can tell the items apart.
        if (((AbstractButton)c).getText() == null || ((AbstractButton)c).getText().length() <= 0)
            Debug.printLevel("Menu item has not text: " + uid, Debug.ErrorLevel.WARNING, false);

        ((AbstractButton)c).setActionCommand(uid);
        return c;
    }

    public void menuCanceled(MenuEvent e)
    {
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuSelected(MenuEvent e)
    {
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {

    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        // When a sub menu hides, its child group empties the old popup and drops it, resetting its
        // cache to NONE.
        InstanceMenu invoker = (InstanceMenu)((JPopupMenu)e.getSource()).getInvoker();
        this.getSubMenu((String)menuIds.get(invoker)).setPopup((InstanceMenu)null);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // The child group takes the sub menu as its popup; setPopup has reset the cache, so
        // setEnabledMask always refills it with the state from getState.
        InstanceMenu subMenu = (InstanceMenu)((JPopupMenu)e.getSource()).getInvoker();
        String uid = (String)menuIds.get(subMenu);
        MenuGroup mg = this.getSubMenu(uid);
        int state = this.getState(uid);
        mg.setPopup(subMenu);
        mg.setEnabledMask(state);
    }
}
