/*
 * Renders cells as a combo box showing the value, through a ComboBoxRenderer in non-editor mode.
 * The choices come from an existing combo box, or from a collection or array used to fill a new
 * one.
 */
package qnext.external.services.ui.cell;

import com.qnext.skin.SkinUtility;

import java.util.Collection;

import javax.swing.JComboBox;

import qnext.external.services.skin.UiDefaults;

public class ComboBoxCellRenderer extends CellRendererAdapter {

	public ComboBoxCellRenderer(UiDefaults skin, JComboBox comboBox) {
		super (new ComboBoxRenderer(skin, comboBox, false));
	}

	public ComboBoxCellRenderer(UiDefaults skin, SkinUtility template, Collection choices) {
		super(new ComboBoxRenderer(skin, template, choices, false));
	}

	public ComboBoxCellRenderer(UiDefaults skin, SkinUtility template, Object[] choices) {
		super(new ComboBoxRenderer(skin, template, choices, false));
	}

}
