package qnext.external.services.ui.cell;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JList;

public interface CellEditorExtension extends CellEditor {

	/**
	 * Same as the table editor method but for a JList, which Swing has no editor interface for.
	 */
	Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);

	/**
	 * Tells whether the editor is ready to handle the given event.
	 */
	public boolean isReady(EventObject anEvent);

}
