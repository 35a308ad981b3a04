/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;

/** A dialog built from a skin frame view; its listeners may refuse a show or a hide. */
public class SkinDialog extends JDialog
{
    private final SkinWindow content = new SkinWindow();
    private final List<SkinFrameListener> listeners = new CopyOnWriteArrayList<SkinFrameListener>();

    public SkinDialog(Window owner)
    {
        super(owner);
        setContentPane(content);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public SkinWindow getSkinContentPane()
    {
        return content;
    }

    public void addSkinFrameListener(SkinFrameListener l)
    {
        listeners.add(l);
    }

    public void removeSkinFrameListener(SkinFrameListener l)
    {
        listeners.remove(l);
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible == isVisible())
        {
            return;
        }
        for (SkinFrameListener l : listeners)
        {
            if (false == (visible ? l.windowShow() : l.windowHide()))
            {
                return;
            }
        }
        super.setVisible(visible);
        for (SkinFrameListener l : listeners)
        {
            if (visible)
            {
                l.windowShown();
            }
            else
            {
                l.windowHidden();
            }
        }
    }
}
