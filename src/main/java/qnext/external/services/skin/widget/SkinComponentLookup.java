/*
 * Resolves skin components in one SkinWindow from a uid, an optional prefix and an optional index,
 * and accepts a match only if its exact class is in a given list. The typed getters pick the class
 * list and cast the base component to the matching Swing type. getAccessor wraps text components
 * in StatusHolder accessors that read and write their text.
 */
package qnext.external.services.skin.widget;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceContainer;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstancePassword;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceRadioButton;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTextEdit;
import com.qnext.skin.InstanceTextField;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.InstanceToggleButton;
import com.qnext.skin.InstanceToggleIcon;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.SkinWindow;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

public class SkinComponentLookup
{
	private final SkinWindow skinWindow;
	private final String prefix;
	/**
	 * A negative value leaves the index suffix off.
	 */
	private final int index;

    private static final Class[] textClasses = new Class[]
    {
        InstanceLabel.class, InstanceTextField.class, InstanceTextEdit.class
	};

	private static final Class[] buttonClasses = new Class[]
	{
		InstanceButton.class, InstanceToolIcon.class
	};

	/**
	 * getToggleComponent uses these classes when toggle is true and buttonClasses otherwise.
	 */
	private static final Class[] toggleClasses = new Class[]
	{
		InstanceToggleButton.class, InstanceToggleIcon.class,
		InstanceCheckBox.class, InstanceRadioButton.class
	};


	/**
	 * @param prefix if null, then not paying attention to it
     * @param index = -1 than not paying attention to it
	 */
	public SkinComponentLookup(SkinWindow skinWindow, String prefix, int index)
	{
		if (null == skinWindow)
		{
			throw new NullPointerException("skinWindow");
		}

		this.skinWindow = skinWindow;
		this.prefix = prefix;
		this.index = index;
	}

	public InstanceQuery getComponent(String uid, Class[] filter) throws IllegalArgumentException
	{
		if (null == uid)
		{
			throw new NullPointerException("component uid");
		}

		// The prefix is joined with no separator. For example, prefix "dlg." with uid "name" and
		// index 2 gives "dlg.name.2", while a null prefix and index -1 give just "name".
		StringBuilder sb = new StringBuilder(32);
		if (null != prefix)
		{
			sb.append(prefix);
		}
		sb.append(uid);
		if (index >= 0)
		{
			sb.append(".").append(index);
		}
		String instanceUid = sb.toString();

		InstanceQuery q = skinWindow.findComponent(instanceUid);
		if (null == q)
		{
			throw new IllegalArgumentException("Cannot find skin component: " + instanceUid);
		}
		// Classes are compared with equals, so a subclass of a listed class is rejected, and an
		// empty filter always ends in the exception below.
		for (int n = 0; n < filter.length; n++)
		{
			if (true == filter[n].equals(q.getClass()))
			{
				return q;
			}
		}
		// The message reports the uid as given, without prefix or index.
		throw new IllegalArgumentException("Found instance of " + uid + " is not of any expected class, but of: " + q.getClass());
	}

    public InstanceQuery getToggleComponent(String uid, boolean toggle) throws IllegalArgumentException
    {
		return getComponent(uid, false == toggle ? buttonClasses : toggleClasses);
	}

	public InstanceQuery getTextQuery(String uid) throws IllegalArgumentException
	{
		return getComponent(uid, textClasses);
	}
	public InstanceQuery getTextEditQuery(String uid) throws IllegalArgumentException
	{
		return getComponent(uid, new Class[] {InstanceTextField.class, InstanceTextEdit.class, InstanceTextPane.class});
	}

    public InstanceQuery getPasswordQuery(String uid) throws IllegalArgumentException
    {
        return getComponent(uid, new Class[] {InstancePassword.class});
    }

	public InstanceQuery getPanelQuery(String uid) throws IllegalArgumentException
	{
		return getComponent(uid, new Class[] {InstancePanel.class, InstanceContainer.class, InstanceScrollPane.class});
	}

	public InstanceQuery getTableQuery(String uid) throws IllegalArgumentException
	{
		return getComponent(uid, new Class[] {InstanceTable.class});
	}

	public InstanceQuery getComboBoxQuery(String uid) throws IllegalArgumentException
	{
		return getComponent(uid, new Class[] {InstanceComboBox.class});
	}

	public InstanceQuery getTreeQuery(String uid) throws IllegalArgumentException
	{
		return getComponent(uid, new Class[] {InstanceTree.class});
	}

	public AbstractButton getAbstractButton(String uid, boolean toggle)
	{
		InstanceQuery iq = getToggleComponent(uid, toggle);
        return (AbstractButton)iq.getBaseComponent();
	}

	public StatusHolder getAccessor(String uid)
	{
		InstanceQuery iq = getTextQuery(uid);
		// Labels get their own accessor. Any other instance is wrapped only if it is itself a
		// JTextComponent; otherwise this throws IllegalStateException.
		if (iq instanceof InstanceLabel)
    	{
    		return new InstanceLabelAccessor((InstanceLabel) iq);
    	}
		else
		if (iq instanceof JTextComponent)
		{
			return new TextComponentAccessor((JTextComponent)iq);
		}
		throw new IllegalStateException();
	}

	public JTextComponent getTextComponent(String uid)
	{
		InstanceQuery iq = getTextEditQuery(uid);
		// Succeeds only for the text field, text edit and text pane classes accepted by
		// getTextEditQuery.
		return (JTextComponent) (JTextComponent) iq.getBaseComponent();
	}

    public JPasswordField getPasswordField(String uid)
    {
        InstanceQuery iq = getPasswordQuery(uid);
        return (JPasswordField) (JPasswordField) iq.getBaseComponent();
    }

	public JTable getTable(String uid)
	{
		return (JTable)getTableQuery(uid).getBaseComponent();
	}

	public JComponent getPanel(String uid)
	{
		return (JComponent)getPanelQuery(uid).getBaseComponent();
	}

	public JComboBox getComboBox(String uid)
	{
		return (JComboBox)getComboBoxQuery(uid).getBaseComponent();
	}

	public JTree getTree(String uid)
	{
		return (JTree)getTreeQuery(uid).getBaseComponent();
	}

	/**
	 * Holds a non-null component. Subclasses read and write text through getTarget, so overriding
	 * getTarget changes what they act on, while getComponent always returns the wrapped component.
	 */
	protected static abstract class ComponentAccessor implements StatusHolder
	{
		private final JComponent component;

		public ComponentAccessor(JComponent component)
		{
			if (null == component)
			{
				throw new NullPointerException("component");
			}
			this.component = component;
		}

        public final JComponent getComponent()
		{
			return this.component;
		}
        protected JComponent getTarget()
        {
            return this.component;
        }

		@Override
		public String toString()
		{
			// Delegates to the wrapped component so the accessor prints as that component.
			return component.toString();
		}
	}

	/**
	 * Reads and writes text through getTarget cast to JLabel.
	 */
	protected static class JLabelAccessor extends ComponentAccessor
	{
		public JLabelAccessor (JLabel label)
		{
			super(label);
		}

		public String getText()
		{
			return ((JLabel) getTarget()).getText();
		}

		public void setText(String b)
		{
			((JLabel) getTarget()).setText(b);
		}
	}

	protected static class InstanceLabelAccessor extends ComponentAccessor
	{
		public InstanceLabelAccessor (InstanceLabel label)
		{
			super(label);
		}

		public String getText()
		{
			return ((InstanceLabel) getTarget()).getText();
		}

		public void setText(String b)
		{
			((InstanceLabel) getTarget()).setText(b);
		}
	}

	/**
	 * Reads and writes text through getTarget cast to JTextComponent.
	 */
	protected static class TextComponentAccessor extends ComponentAccessor
	{
		public TextComponentAccessor(JTextComponent component)
		{
			super(component);
		}
		public String getText()
		{
			return ((JTextComponent) getTarget()).getText();
		}
		public void setText(String b)
		{
			((JTextComponent) getTarget()).setText(b);
		}
	}
}
