/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import javax.swing.JFrame;

/** A host window whose content pane is a SkinWindow. */
public class SkinFrame extends JFrame
{
    private final SkinWindow content = new SkinWindow();
    private int windowState = 3;

    public SkinFrame(String title)
    {
        super(title);
        setContentPane(content);
    }

    public SkinWindow getSkinContentPane()
    {
        return content;
    }

    public int getWindowState()
    {
        return windowState;
    }

    public void setWindowState(int state)
    {
        this.windowState = state;
        setExtendedState(NORMAL);
    }
}
