package qnext.external.services.ui.cell;

import com.qnext.skin.SkinUtility;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.JComboBox;

import qnext.external.services.skin.UiDefaults;

/**
 * The combo box cell editor is heavily dependent on a specific combo box instance. If messing around
 * with the combo box first, that same combo box has to be passed to the editor.
 */
public class ComboBoxCellEditor extends CellEditorBase {

	/**
	 * The combo box passed here is the one shown and edited; it is wrapped in a renderer built as
	 * an editor, and its own action events end editing.
	 */
	public ComboBoxCellEditor(UiDefaults skin, JComboBox comboBox) {
		super(new ComboBoxRenderer(skin, comboBox, true));
		comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		// One click is enough to start editing, instead of the two clicks CellEditorBase asks for
		// by default.
		setMinClickCount(1);
		comboBox.addActionListener(this);
	}

	public ComboBoxCellEditor(UiDefaults skin, SkinUtility template, Collection choices) {
		this(skin, ComboBoxRenderer.createComboBox(template, choices));
	}

	public ComboBoxCellEditor(UiDefaults skin, SkinUtility template, Object[] choices) {
		this(skin, ComboBoxRenderer.createComboBox(template, choices));
	}

	/**
	 * Drag events do not move the selection, so dragging across cells leaves the selected cell
	 * where it is.
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		boolean result = true;
		if(anEvent instanceof MouseEvent) {
			result = ((MouseEvent)anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
		}
		return result;
	}

	@Override
	protected Component getEditorComponent() {
		return getComboBox();
	}

	protected final JComboBox getComboBox() {
		return ((ComboBoxRenderer)renderer).getComboBox();
	}

	public Object getCellEditorValue() {
		return getComboBox().getSelectedItem();
	}
	@Override
	protected void setEditorValue(Object value) {
		getComboBox().setSelectedItem(value);
	}

	@Override
	public boolean stopCellEditing() {
		if(getComboBox().isEditable()) {
			// Commit edited value.
			getComboBox().actionPerformed(new ActionEvent( this, 0, "" ));
		}
		return super.stopCellEditing();
	}

}
