/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuListener;

/** Builds menu items whose text comes from the title or, without one, the skin string table. */
public class SkinMenu
{
    private final Skin skin;

    SkinMenu(Skin skin)
    {
        this.skin = skin;
    }

    private String text(String uid, String title)
    {
        return (null != title) ? title : skin.text(uid);
    }

    public JMenuItem constructMenuItem(String uid, String title, ActionListener l, JComponent parent, int menuId)
    {
        InstanceMenuItem item = new InstanceMenuItem();
        item.setText(text(uid, title));
        item.setName(uid);
        if (null != l)
        {
            item.addActionListener(l);
        }
        if (null != parent)
        {
            parent.add(item);
        }
        return item;
    }

    public JMenu constructMenu(String uid, String title, MenuListener ml, PopupMenuListener pl)
    {
        InstanceMenu menu = new InstanceMenu();
        menu.setText(text(uid, title));
        menu.addMenuListener(ml);
        menu.getPopupMenu().addPopupMenuListener(pl);
        return menu;
    }

    public void addSeparator(JComponent menu)
    {
        if (menu instanceof JPopupMenu)
        {
            ((JPopupMenu)menu).addSeparator();
        }
        else
        {
            menu.add(new JSeparator());
        }
    }

    public void initializePopup(SkinPopupMenu popup)
    {
    }
}
