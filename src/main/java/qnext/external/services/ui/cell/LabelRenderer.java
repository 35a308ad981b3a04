/*
 * Shows a cell value as text in a label-like component placed in the center of the shared panel.
 * The label is either built here with a given alignment or taken from a template. Each overridden
 * setter copies enabled state, font and colors to both the panel and the label.
 */
package qnext.external.services.ui.cell;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import qnext.external.services.skin.UiDefaults;

public class LabelRenderer extends BaseCellRenderer {

	protected final JComponent label;

	public LabelRenderer(UiDefaults skin, int alignment) {
		this(skin, createLabel(alignment));
	}

	/**
	 * Builds the default label; the client property stops text that starts with HTML tags from
	 * being rendered as HTML.
	 */
	private static final JComponent createLabel(int alignment) {
		JLabel newLabel = new JLabel();
		newLabel.setHorizontalAlignment(alignment);
		// Disable rendering HTML in the label
		newLabel.putClientProperty("html.disable", Boolean.TRUE);
		return newLabel;
	}

	public LabelRenderer(UiDefaults skin, JLabel template) {
		this(skin, (JComponent)template);
	}

	public LabelRenderer(UiDefaults skin, SkinUtility template) {
		this(skin, template.createTemplateLabel());
	}

	public LabelRenderer(UiDefaults skin, InstanceLabel template) {
		this(skin, (JComponent)template);
	}

	private LabelRenderer(UiDefaults skin, JComponent template) {
		super(skin, false);
		this.label = template;
		// Any template type is stored as a plain JComponent, so applyValue checks its real type
		// each time.
		component.add(template, BorderLayout.CENTER);
	}

	@Override
	protected void applyValue(JComponent componentRoot, Object value,
			int index, int column) {
		// Uses the value's toString, or null text for a null value; types are tested in order, and
		// a component of none of these types gets no text.
		if(label instanceof JTextComponent) {
			((JTextComponent)label).setText(null != value ? value.toString() : null);
		} else if(label instanceof InstanceLabel) {
			((InstanceLabel)label).setText(null != value ? value.toString() : null);
		} else if(label instanceof JLabel) {
			((JLabel)label).setText(null != value ? value.toString() : null);
		}
	}
	@Override
	protected void setEnabled(boolean b) {
		super.setEnabled(b);
		label.setEnabled(b);
	}
	@Override
	protected void setFont(Font f, boolean cellHasFocus, boolean isSelected) {
		super.setFont(f, cellHasFocus, isSelected);
		label.setFont(f);
	}
	@Override
	protected void setForeground(Color c) {
		super.setForeground(c);
		label.setForeground(c);
	}
	@Override
	protected void setBackground(Color c) {
		// The label receives the background too, unlike the combo box renderer, which leaves its
		// combo box's background alone.
		super.setBackground(c);
		label.setBackground(c);
	}
}
