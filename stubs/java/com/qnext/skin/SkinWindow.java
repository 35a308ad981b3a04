/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.Component;
import java.awt.Window;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** The content pane of a skin frame or dialog: it knows its components by uid. */
public class SkinWindow extends JPanel
{
    private final Map<String, InstanceQuery> components = new ConcurrentHashMap<String, InstanceQuery>();

    public static SkinFrame getSkinFrame(Component c)
    {
        Window w = (c instanceof Window) ? (Window)c : SwingUtilities.getWindowAncestor(c);
        return (w instanceof SkinFrame) ? (SkinFrame)w : null;
    }

    public InstanceQuery findComponent(String uid)
    {
        return components.get(uid);
    }

    void register(String uid, InstanceQuery q)
    {
        components.put(uid, q);
    }

    void unregisterAll(Component parent)
    {
        components.values().removeIf(q -> SwingUtilities.isDescendingFrom(q.getBaseComponent(), parent));
    }

    public void resizeComponents()
    {
        revalidate();
        repaint();
    }
}
