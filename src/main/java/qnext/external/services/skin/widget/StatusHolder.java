package qnext.external.services.skin.widget;

import javax.swing.JComponent;

/**
 * Text of a skin component that shows a status: a label or a text component.
 */
public interface StatusHolder
{
	public String getText();

	public void setText(String text);

	public JComponent getComponent();

	/**
	 * Label, control and status all default to the one component and its text; override them to
	 * split these.
	 */
	public default JComponent getLabel()
	{
		return getComponent();
	}

	public default JComponent getControl()
	{
		return getComponent();
	}

	public default void setStatus(String status)
	{
		setText(status);
	}
}
