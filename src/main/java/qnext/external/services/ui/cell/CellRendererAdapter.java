/*
 * Exposes a BaseCellRenderer through Swing's table, list and tree renderer interfaces. Each call
 * is forwarded unchanged to the matching getXComponent method, which returns the delegate's one
 * shared component.
 */
package qnext.external.services.ui.cell;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CellRendererAdapter implements TableCellRenderer, ListCellRenderer, TreeCellRenderer {

	/**
	 * The shared renderer that does all value and styling work.
	 */
	protected final BaseCellRenderer delegate;

	public CellRendererAdapter(BaseCellRenderer delegate) {
		this.delegate = delegate;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return delegate.getTableComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		return delegate.getListComponent(list, value, index, isSelected, cellHasFocus);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		return delegate.getTreeComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}
	/**
	 * Height of the delegate's component as last configured.
	 */
	public int getPreferredHeight() {
		return delegate.getPreferredHeight();
	}

	/**
	 * Replaces the delegate's flags entirely, for example to turn on ROLLOVER.
	 */
	public final void setState(int flags) {
		delegate.setState(flags);
	}

}
