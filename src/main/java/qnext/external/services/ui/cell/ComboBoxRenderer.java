/*
 * Shows a cell value as the selected item of a combo box held inside a GridBagLayout panel.
 * applyValue selects the value, and the overridden setters copy enabled state, font and foreground
 * onto the combo box as well as the panel. The combo box comes either from the caller or from
 * createComboBox, which fills a template or plain combo box with the choices in order.
 */
package qnext.external.services.ui.cell;

import com.qnext.skin.SkinUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.debug.Debug;
import qnext.external.services.skin.UiDefaults;

public class ComboBoxRenderer extends BaseCellRenderer {

	protected final JComboBox comboBox;

	public ComboBoxRenderer(UiDefaults skin, JComboBox comboBox, boolean editor) {
		super(skin, editor);
		this.comboBox = comboBox;
		// Checked after super returns; this is allowed because createComponent does not touch
		// comboBox.
		if(null == comboBox) {
			throw new NullPointerException("comboBox");
		}
		initLayout();
	}

	public ComboBoxRenderer(UiDefaults skin, SkinUtility template, Collection choices, boolean editor) {
		this(skin, createComboBox(template, choices), editor);
	}

	public ComboBoxRenderer(UiDefaults skin, SkinUtility template, Object[] choices, boolean editor) {
		this(skin, createComboBox(template, choices), editor);
	}

	@Override
	protected JComponent createComponent() {
		// Default GridBag constraints keep the combo box at its preferred size, centered, instead
		// of stretching it; the panel itself takes no focus.
		JPanel comp = new JPanel(new GridBagLayout());
		comp.setOpaque(true);
		comp.setFocusable(false);
		return comp;
	}
	@Override
	protected void applyValue(JComponent componentRoot, Object value, int index,
			int column) {
		comboBox.setSelectedItem(value);
		// Warns when a non-null value did not end up selected; the cell still renders whatever the
		// combo box holds.
		if(null != value && false == value.equals(comboBox.getSelectedItem())) {
			Debug.printLevel("Cannot select value: " + value, Debug.ErrorLevel.WARNING, false);
		}
	}
	
	@Override
	protected void setEnabled(boolean b) {
		super.setEnabled(b);
		comboBox.setEnabled(b);
	}
	@Override
	protected void setFont(Font f, boolean cellHasFocus, boolean isSelected) {
		super.setFont(f, cellHasFocus, isSelected);
		comboBox.setFont(f);
	}
	@Override
	protected void setForeground(Color c) {
		super.setForeground(c);
		comboBox.setForeground(c);
	}

	private void initLayout() {
		comboBox.setOpaque(true);
		GridBagConstraints constraints = new GridBagConstraints();
		component.add(comboBox, constraints);
	}

	public final JComboBox getComboBox() {
		return comboBox;
	}

	@Override
	protected boolean hasFocus(JComponent componentRoot, boolean focus) {
		// Also counts focus owned by the combo box itself, so an open edit keeps the lead-focus
		// border.
		boolean hasFocus = super.hasFocus(componentRoot, focus);
		if(false == hasFocus) {
			hasFocus = comboBox.isFocusOwner();
		}
		return hasFocus;
	}
	
	public static final JComboBox createComboBox(SkinUtility template, Collection choices) {
		// Uses the template's combo box when a template is given, otherwise a plain one; a null
		// choices collection throws NullPointerException in the loop.
		JComboBox comboBox = null != template
				? template.createTemplateComboBox() : new JComboBox();
		for(Object choice : choices) {
			comboBox.addItem(choice);
		}
		return comboBox;
	}
	
	public static final JComboBox createComboBox(SkinUtility template, Object[] choices) {
		JComboBox comboBox = null != template
				? template.createTemplateComboBox() : new JComboBox();
		for(Object choice : choices) {
			comboBox.addItem(choice);
		}
		return comboBox;
	}

}
