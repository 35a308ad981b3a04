/*
 * Keeps an ordered list of skin components, looked up by uid, and switches them on or off with an
 * int bit mask in which bit n belongs to component n. Components are resolved through the owner
 * host when one is set, otherwise through the frame's content pane. loadComponents fills the list
 * from getCount, getUid and getListener, while addComponents and addComponent insert more at a
 * position. setEnabledMask either calls setEnabled directly or, in enabled mode, sends a
 * "uid=true" or "uid=false" state action through the skin API, so uids and components must stay
 * index-aligned.
 */
package qnext.external.services.skin.widget;

import com.qnext.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.debug.Debug;
import qnext.services.api.SkinAPI;

public abstract class ComponentList
{
	protected ComponentHost owner;
	protected SkinAPI api;
	protected final Vector components = new Vector();
	protected String[] uids;

	private static final boolean DEBUG = false;

    /**
     * When true, setEnabledMask sends skin state actions by uid instead of calling setEnabled, so
     * api and frame must be set.
     */
    boolean enabledMode;
    protected SkinFrame frame;

	protected ComponentList ()
	{
	}

	protected ComponentList (ComponentHost owner, String[] ids, boolean enabledMode)
	{
		this.owner = owner;
        api = owner.getSkinApi();
        this.enabledMode = enabledMode;
	    this.uids = ids;
	    this.frame = owner.getSkinFrame();
	}
    /**
     * With no owner or api, enabled mode is forced off and lookups go through the frame's content
     * pane.
     */
    protected ComponentList (SkinFrame frame, String[] ids)
    {
        this.owner = null;
        api = null;
        this.enabledMode = false;
        this.uids = ids;
        this.frame = frame;
    }

	protected int getCount()
	{
		return uids.length;
	}

	protected String getUid(int i)
	{
		return uids[i];
	}

	protected ActionListener getListener(int i)
	{
		return null;
	}

	protected void addComponents(int position, Vector ids, Vector listeners)
	{
		addAllComponents(position, ids, listeners);
	}

	protected final void addComponent(int pos, String uid, ActionListener listener)
	{
		int size = components.size();
		// Limits the count to 32, since each component needs its own bit in the int mask.
		if (pos < 0 || pos > size || size >= 32)
		{
			throw new IllegalArgumentException("Invalid position: " + pos);
		}

		addComponentAt(pos, uid, listener);
	}

	/**
	 * A listener size of 0 means no listeners were given; otherwise it must match the uid count.
	 * For example, 30 existing components plus 3 new uids give 33 and throw.
	 */
	private final void checkRange(int pos, int uidSize, int listenerSize)
	{
		// The 32 limit counts the existing and new components.
		if (uidSize + components.size() > 32)
		{
			throw new IllegalArgumentException("Support max 32 components");
		}

		if (uidSize <= 0)
		{
			throw new IllegalStateException("Empty list with ID's");
		}

		if (pos < 0)
		{
			throw new IllegalArgumentException("Invalid position: " + pos);
		}

		if (0 < listenerSize && uidSize != listenerSize)
		{
			throw new IllegalArgumentException("Size of Lists ID's and action listeners should be the same");
		}
	}

	protected final void loadComponents()
	{
	    // Each uid is inserted at its own index, so on an empty list the components end up in uid
	    // order.
	    for (int i = 0; i < getCount(); i++)
	    {
	        addComponentAt(i, getUid(i), getListener(i));
	    }
	}

	private final void addComponentAt(int n, String id, ActionListener listener)
	{
		JComponent c = findComponent(id);
		// A uid that cannot be resolved throws instead of leaving a null entry in the list.
		if (null == c)
			throw new IllegalStateException("Cannot find component: " + id);
		components.add(n, c);
		// The listener is attached only to buttons; for any other component it is dropped.
		if (c instanceof AbstractButton && null != listener)
		{
			((AbstractButton)c).addActionListener(listener);
		}
	}

	private final void addAllComponents(int position, Vector ids, Vector listeners)
	{
		checkRange(position, ids.size(), null == listeners ? 0 : listeners.size());
		for (int i = 0; i < ids.size(); i++)
		{
			addComponentAt(position + i, (String)ids.get(i), null == listeners ? null : (ActionListener)listeners.get(i));
		}
	}

    protected JComponent findComponent(String uid)
	{
		if (owner != null)
			return (JComponent)owner.findComponent(uid);
		return (JComponent)frame.getSkinContentPane().findComponent(uid);
	}

	public void setEnabledMask(int mask)
	{
		// Off the event dispatch thread this only logs, and the update still runs.
		if (false == SwingUtilities.isEventDispatchThread())
		{
			Debug.printLevel("NO Event Dispatch Thread", Debug.ErrorLevel.VERBOSE, true);
		}

		// i holds the bit for component n: 1, 2, 4 and so on. A mask of 5 enables components 0 and
		// 2 and disables component 1.
		for (int i = 1, n = 0; n < components.size(); n++)
		{
			boolean enable = 0 != (i & mask);
            if (enabledMode)
            {
                String uid = uids[n];
                api.getSkin().performStateAction(frame, uid + "=" + enable);
            }
            else
            {
                ((JComponent)components.get(n)).setEnabled(enable);
            }
            i <<= 1;
		}
	}

    protected JComponent getComponentByUid(String uid) throws IllegalStateException
    {
        // A size mismatch means loading did not finish, so indexes into uids would not match the
        // components.
        if (components.size() != uids.length)
        {
            throw new IllegalStateException("Components are not loadeded properly");
        }

        for (int i = 0; i < components.size(); i++)
        {
            JComponent c = (JComponent)components.get(i);
            if (uid.equals(uids[i]))
            {
                return c;
            }
        }
        // Returns null when no loaded component has this uid.
        return null;
    }
}
