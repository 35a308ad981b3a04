/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.UIManager;

/** A skin label: a plain component that paints one line of text. */
public class InstanceLabel extends JComponent implements InstanceQuery
{
    private final FrameComponent frameComponent = new FrameComponent();
    private String text = "";

    public InstanceLabel()
    {
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = (null == text) ? "" : text;
        revalidate();
        repaint();
    }

    public FrameComponent getFrameComponent()
    {
        return frameComponent;
    }

    @Override
    public Dimension getPreferredSize()
    {
        if (isPreferredSizeSet())
        {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        Insets in = getInsets();
        return new Dimension(fm.stringWidth(text) + in.left + in.right + 4, fm.getHeight() + in.top + in.bottom + 2);
    }

    /** Keeps the height of one line when the layout falls back to minimum sizes. */
    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(10, getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        FontMetrics fm = g.getFontMetrics(getFont());
        g.setFont(getFont());
        g.setColor(getForeground());
        g.drawString(text, getInsets().left + 2, getInsets().top + fm.getAscent() + 1);
    }
}
