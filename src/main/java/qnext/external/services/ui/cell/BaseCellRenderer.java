/*
 * Renders a list, table or tree cell onto one component that is built once in the constructor and
 * reused for every cell. Each getXComponent entry point decides whether the cell is under
 * rollover. It then calls buildComponent, which lets the subclass write the value through
 * applyValue. After that, configure sets the enabled state, font, colors and border, with border
 * keys and some colors looked up in the skin. State flags (FOCUS, ALTERNATE, ROLLOVER) turn the
 * lead-focus border, alternate-row shading and rollover highlighting on or off. Every call returns
 * the same component, so a caller must finish with it before the next call.
 */
package qnext.external.services.ui.cell;

import com.qnext.skin.InstanceList;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;

import qnext.external.services.debug.Debug;
import qnext.external.services.skin.UiDefaults;
import qnext.external.services.util.awt.ComponentUtils;

/**
 * Design presumptions:
 * <ul>
 * <li>Once a renderer instance is constructed, everything is configured and constantly reused.
 * <li>One and only one {@code getXComponent(...)} is called at a time.
 * <li>When {@code getXComponent(...)} returns, the calling component will grab the results and
 * discard the renderer instance reference to ensure the garbage collector only needs to worry about
 * a blob of data and not complex hierarchy when it collects the renderer component(s),
 * </ul>
 */
public abstract class BaseCellRenderer {

	/**
	 * Passed as the last argument to Debug.printLevel with the unknown-component warning in
	 * updateColors.
	 */
	static final boolean DEBUG = false;

	/**
	 * Each flag is a distinct power of two, so any mix of them fits in the one stateFlags int and
	 * is tested by hasState.
	 */
	public static final int FOCUS = 1;
	public static final int ALTERNATE = 1 << 1;
	public static final int ROLLOVER = 1 << 2;
	public static final int FOCUS_AND_ALTERNATE = FOCUS | ALTERNATE;
	
	/**
	 * Source of the border keys read in updateBorder and the colors read in updateColors.
	 */
	protected final UiDefaults skin;
	/**
	 * True when the renderer backs a cell editor: the combo box editor passes true and the combo
	 * box renderer passes false.
	 */
	protected final boolean editor;
	/**
	 * The single component returned for every cell; subclasses add their child components to it
	 * after the super constructor returns.
	 */
	protected final JComponent component;
	/**
	 * Defaults to focus borders and alternate shading; rollover stays off until setState includes
	 * ROLLOVER.
	 */
	private int stateFlags = FOCUS_AND_ALTERNATE;

	public BaseCellRenderer(UiDefaults skin, boolean editor) {
		this.skin = skin;
		this.editor = editor;
		// Called before any subclass field is assigned, so an override must not read subclass
		// fields; a null result aborts construction.
		component = createComponent();
		if(null == component) {
			throw new IllegalStateException("Invalid component");
		}
	}

	/**
	 * A gap-free BorderLayout panel, which LabelRenderer fills through its CENTER slot.
	 */
	protected JComponent createComponent() {
		return new JPanel(new BorderLayout(0, 0));
	}

	/**
	 * Subclasses write the value into their child components; lists and trees always pass column
	 * 0.
	 */
	protected abstract void applyValue(JComponent componentRoot, Object value, int index, int column);

	public Component getListComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		boolean rollover = false;
		// Rollover applies only to an unselected cell of an enabled InstanceList with ROLLOVER
		// set, and only when its index equals the list's getContainerFocusedItem.
		if(list instanceof InstanceList
				&& (false == isSelected) && (true == list.isEnabled()) && (true == hasState(ROLLOVER))) {
			rollover = index == ((InstanceList)list).getContainerFocusedItem();
		}
		return buildComponent(list, value, isSelected, cellHasFocus, rollover, index, 0);
	}

	public Component getTableComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int col) {
		boolean rollover = false;
		if(table instanceof InstanceTable
				&& (false == isSelected) && (true == table.isEnabled()) && (true == hasState(ROLLOVER))) {
			// The point holds the column in x and the row in y; null means no cell is rolled over.
			Point rolloverPosition = ((InstanceTable)table).getContainerFocusedItem();
			if(null != rolloverPosition) {
				rollover = row == rolloverPosition.y;
				// With a rollover point of (2,5) and row selection, every cell of row 5 rolls
				// over; with cell selection, only column 2 of row 5 does.
				if(table.getCellSelectionEnabled()) {
					rollover = rollover && col == rolloverPosition.x;
				}
			}
		}
		return buildComponent(table, value, isSelected, cellHasFocus, rollover, row, col);
	}

	public Component getTreeComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		boolean rollover = false;
		if(tree instanceof InstanceTree
				&& (false == isSelected) && (true == tree.isEnabled()) && (true == hasState(ROLLOVER))) {
			// Trees match on the row alone, like lists.
			rollover = row == ((InstanceTree)tree).getContainerFocusedItem();
		}
		return buildComponent(tree, value, isSelected, hasFocus, rollover, row, 0);
	}

	/**
	 * Returns the shared component itself, not a new one, after writing the value and then the
	 * styling.
	 */
	protected Component buildComponent(JComponent componentRoot, Object value, boolean selected, boolean focus, boolean rollover, int index, int column) {
		applyValue(componentRoot, value, index, column);
		configure(componentRoot, index, column, focus, selected, rollover);
		return component;
	}

	/**
	 * Each step goes through an overridable setter, so subclasses can mirror the setting onto
	 * their child components.
	 */
	protected void configure(JComponent componentRoot, int index, int column, boolean focus, boolean selected, boolean rollover) {
		setEnabled(componentRoot.isEnabled());
		setFont(componentRoot.getFont(), focus, selected);
		updateColors(componentRoot, index, column, focus, selected, rollover);
		updateBorder(componentRoot, index, column, focus, selected, rollover);
	}

	protected void updateBorder(JComponent componentRoot, int index, int column, boolean focus, boolean selected, boolean rollover) {
		String borderKey;
		// Lead selection takes priority over rollover, which takes priority over the plain
		// no-focus border.
		boolean leadSelection = hasState(FOCUS) && isLeadSelection(componentRoot, index, column, focus, selected);
		if(componentRoot instanceof JTable) {
			JTable table = (JTable)componentRoot;
			if(leadSelection) {
				// In row-selection mode the key encodes the column's position so one outline spans
				// the whole row. With 4 columns, column 0 gets Left, column 3 gets Right, and
				// columns 1 and 2 get Middle. A one-column table gets Left because column 0 is
				// tested first.
				if(false == table.getCellSelectionEnabled()) {
					int numCols = table.getColumnCount();
					if(0 == column) {
						borderKey = "Border.Lead.Table.Focus.Left";
					} else if(numCols - 1 == column) {
						borderKey = "Border.Lead.Table.Focus.Right";
					} else {
						borderKey = "Border.Lead.Table.Focus.Middle";
					}
				} else {
					borderKey = "Border.Lead.Table.Focus";
				}
			} else if(true == rollover && (true == hasState(ROLLOVER))) {
				if(false == table.getCellSelectionEnabled()) {
					int numCols = table.getColumnCount();
					if(0 == column) {
						borderKey = "Border.Rollover.Left";
					} else if(numCols - 1 == column) {
						borderKey = "Border.Rollover.Right";
					} else {
						borderKey = "Border.Rollover.Middle";
					}
				} else {
					borderKey = "Border.Rollover";
				}
			} else {
				borderKey = "Border.Lead.Table.NoFocus";
			}
		} else {
			if(leadSelection) {
				borderKey = "Border.Cell.Focus";
			} else if(rollover && (true == hasState(ROLLOVER))) {
				borderKey = "Border.Rollover";
			} else {
				borderKey = "Border.Cell.NoFocus";
			}
		}
		// Whatever border the skin returns for the key is applied as it is.
		setBorder(skin.getBorder(borderKey));
	}

	protected boolean hasFocus(JComponent componentRoot, boolean focus) {
		// Focus counts if the caller says so, if either component owns focus, or if the current
		// focus owner lies within either component, so a focused child still counts.
		boolean hasFocus = focus || componentRoot.isFocusOwner() || component.isFocusOwner();
		if(false == hasFocus) {
			Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
			hasFocus = ComponentUtils.isWithin(focusOwner, componentRoot);
			if(false == hasFocus) {
				hasFocus = ComponentUtils.isWithin(focusOwner, component);
			}
		}
		return hasFocus;
	}

	/**
	 * True only when hasFocus holds and the cell is the lead of the applicable selection models.
	 * For tables, the row lead is compared when row selection is allowed and the column lead when
	 * column selection is allowed; if neither is allowed, focus alone decides. For other component
	 * types, focus alone also decides.
	 */
	protected boolean isLeadSelection(JComponent componentRoot, int index, int column, boolean focus, boolean selected) {
		boolean leadSelection = hasFocus(componentRoot, focus);
		if(true == leadSelection) {
			if(componentRoot instanceof JTable) {
				JTable table = (JTable)componentRoot;
				if(true == table.getRowSelectionAllowed()) {
					leadSelection = table.getSelectionModel().getLeadSelectionIndex() == index;
				}
				if(leadSelection && (true == table.getColumnSelectionAllowed())) {
					leadSelection = table.getColumnModel().getSelectionModel().getLeadSelectionIndex() == column;
				}
			} else if(componentRoot instanceof JList) {
				leadSelection = ((JList)componentRoot).getSelectionModel().getLeadSelectionIndex() == index;
			} else if(componentRoot instanceof JTree) {
				leadSelection = ((JTree)componentRoot).getSelectionModel().getLeadSelectionRow() == index;
			}
		}
		return leadSelection;
	}

	protected void updateColors(JComponent componentRoot, int index, int column, boolean focus, boolean selected, boolean rollover) {
		Color bg;
		Color fg;
		
		// Selected cells use the component's selection colors; trees read theirs from UIManager
		// keys because the selection colors are not taken from the tree itself.
		if(selected) {
			if(componentRoot instanceof JList) {
				bg = ((JList)componentRoot).getSelectionBackground();
				fg = ((JList)componentRoot).getSelectionForeground();
			} else if(componentRoot instanceof JTable) {
				bg = ((JTable)componentRoot).getSelectionBackground();
				fg = ((JTable)componentRoot).getSelectionForeground();
			} else if(componentRoot instanceof JTree) {
				fg = UIManager.getColor("Tree.selectionForeground");
				bg = UIManager.getColor("Tree.selectionBackground");
			} else {
				Debug.printLevel("Unknown componentRoot type: " + componentRoot.getClass(), Debug.ErrorLevel.WARNING, DEBUG);
				bg = componentRoot.getBackground();
				fg = componentRoot.getForeground();
			}
		} else {
			// Unselected cells pick their background in priority order: rollover, then alternate,
			// then the component's own background. The foreground is always the component's.
			if(true == rollover && (true == hasState(ROLLOVER))) {
				bg = skin.getColor("Color.Rollover");
			} else if(hasState(ALTERNATE) && (0 != (index & 1))) {
				bg = skin.getColor("Service.Color.List.Alternate");
			} else {
				bg = componentRoot.getBackground();
			}
			fg = componentRoot.getForeground();
		}
		setForeground(fg);
		setBackground(bg);
	}

	public int getPreferredHeight() {
		// Reflects whatever value and styling the shared component was last configured with;
		// returns 0 when there is no preferred size.
		Dimension preferredSize = component.getPreferredSize();
		return null != preferredSize ? preferredSize.height : 0;
	}

	// Method decorator methods permitting configuration against the renderer rather than the JComponent it uses.
	protected void setEnabled(boolean b) {
		component.setEnabled(b);
	}
	/**
	 * The focus and selection flags are ignored here but passed on so overrides can use them.
	 */
	protected void setFont(Font f, boolean cellHasFocus, boolean isSelected) {
		component.setFont(f);
	}
	protected void setForeground(Color c) {
		component.setForeground(c);
	}
	protected void setBackground(Color c) {
		component.setBackground(c);
	}
	protected void setBorder(Border b) {
		component.setBorder(b);
	}

	/**
	 * True when any bit of the mask is set, so hasState(FOCUS_AND_ALTERNATE) holds if either bit
	 * is on.
	 */
	public boolean hasState(int flag) {
		return 0 != (stateFlags & flag);
	}

	/**
	 * Replaces every flag at once rather than merging: setState(ROLLOVER) turns off FOCUS and
	 * ALTERNATE.
	 */
	public final void setState(int flags) {
		stateFlags = flags;
	}

}
