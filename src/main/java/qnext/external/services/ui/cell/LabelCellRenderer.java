/*
 * Renders a cell value as label text with the given horizontal alignment, optionally setting the
 * state flags first.
 */
package qnext.external.services.ui.cell;

import qnext.external.services.skin.UiDefaults;

public class LabelCellRenderer extends CellRendererAdapter {

	public LabelCellRenderer(UiDefaults skin, int alignment) {
		super(new LabelRenderer(skin, alignment));
	}

	public LabelCellRenderer(UiDefaults skin, int alignment, int state) {
		this(skin, alignment);
		setState(state);
	}

}
