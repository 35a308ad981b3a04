package qnext.external.services.ui.skin.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A one-pixel outline in one colour, drawn inside the given insets. A joined side gets no vertical
 * line, so that neighbouring table cells make one outline around their row.
 */
public class InsetColorBorder implements Border
{
    private final Color color;
    private final Insets insets;
    private final boolean joinLeft;
    private final boolean joinRight;

    /**
     * @param color may be null: then nothing is painted
     */
    public InsetColorBorder(Color color, int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight)
    {
        this.color = color;
        this.insets = new Insets(top, left, bottom, right);
        this.joinLeft = joinLeft;
        this.joinRight = joinRight;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        if (null == color)
        {
            return;
        }
        // The Graphics is shared with the rest of the painting, so its colour is put back at the
        // end.
        Color old = g.getColor();
        g.setColor(color);
        int x0 = x + (joinLeft ? 0 : insets.left);
        // drawLine includes its end pixel, hence the -1: with x 0, width 100 and right inset 2, x1
        // is 97. A joined side reaches the edge.
        int x1 = x + width - 1 - (joinRight ? 0 : insets.right);
        int y0 = y + insets.top;
        int y1 = y + height - 1 - insets.bottom;
        g.drawLine(x0, y0, x1, y0);
        g.drawLine(x0, y1, x1, y1);
        if (false == joinLeft)
        {
            g.drawLine(x0, y0, x0, y1);
        }
        if (false == joinRight)
        {
            g.drawLine(x1, y0, x1, y1);
        }
        g.setColor(old);
    }

    public Insets getBorderInsets(Component c)
    {
        // Each side reserves one pixel for the line beyond its inset, even a joined side: an inset
        // of 2 reserves 3.
        return new Insets(insets.top + 1, insets.left + 1, insets.bottom + 1, insets.right + 1);
    }

    public boolean isBorderOpaque()
    {
        return false;
    }
}
