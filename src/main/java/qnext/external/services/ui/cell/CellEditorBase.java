/*
 * Turns a BaseCellRenderer into an editor for tables, trees and lists. Each
 * getXCellEditorComponent pushes the value into the subclass's editing widget, then renders
 * through the renderer with focus forced to true. Editing ends on an action event or when the
 * editor component loses focus; both paths go through stopCellEditing. The stopping flag lets one
 * focus loss that follows a stop pass without stopping again. Mouse events start an edit only
 * after minClickCount clicks, which is 2 by default.
 */
package qnext.external.services.ui.cell;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public abstract class CellEditorBase extends AbstractCellEditor implements CellEditorExtension, TableCellEditor, TreeCellEditor, ActionListener {

	protected final BaseCellRenderer renderer;
	private int minClickCount = 2;
	/**
	 * Set by stopCellEditing when listeners are registered, and cleared by the next focusLost.
	 */
	private boolean stopping = false;

	protected CellEditorBase(BaseCellRenderer renderer) {
		this.renderer = renderer;
		// renderer must be assigned first because subclass getEditorComponent overrides, such as
		// the combo box editor's, read it.
		getEditorComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A focus loss right after a stop only clears the flag, so the following focus
				// loss stops editing again.
				if(false == stopping) {
					stopCellEditing();
				}
				stopping = false;
			}
		});
	}
	@Override
	public Component getListCellEditorComponent(JList list, Object value,
			boolean isSelected, int index) {
		setEditorValue(value);
		return renderer.getListComponent(list, value, index, isSelected, true);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		setEditorValue(value);
		return renderer.getTableComponent(table, value, isSelected, true, row, column);
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		setEditorValue(value);
		return renderer.getTreeComponent(tree, value, isSelected, expanded, leaf, row, true);
	}

	@Override
	public boolean isReady(EventObject anEvent) {
		// Ready whenever a renderer was supplied.
		return null != renderer;
	}

	@Override
	public boolean stopCellEditing() {
		// Only a stop that ends an edit marks the flag; setting the value before the table listens
		// fires an action too.
		stopping = 0 < getCellEditorListeners().length;
		// AbstractCellEditor notifies the editing-stopped listeners and returns true.
		return super.stopCellEditing();
	}

	/**
	 * Sub-classes are responsible for setting the value in the component itself.
	 */
	protected abstract void setEditorValue(Object value);

	/**
	 * Used to implicitly register things to trigger stopCellEditing().
	 */
	protected abstract Component getEditorComponent();

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		boolean result = true;
		if(anEvent instanceof MouseEvent) {
			// With a minimum of 2, a single click does not start editing and a double click does;
			// key and other non-mouse events always start it.
			result = ((MouseEvent)anEvent).getClickCount() >= minClickCount;
		}
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}

	/**
	 * The combo box editor lowers this to 1 so one click opens editing.
	 */
	public final void setMinClickCount(int cnt) { minClickCount = cnt; }
	public final int getMinClickCount() { return minClickCount; }

	/**
	 * Writes the flags into the shared renderer, replacing its current state.
	 */
	public final void setState(int flags) {
		renderer.setState(flags);
	}
}
