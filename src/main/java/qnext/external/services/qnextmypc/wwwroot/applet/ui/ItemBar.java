/*
 * Manages a horizontal strip of item buttons, each tagged with a numeric UID, inside a scroll pane
 * that shows no scroll bars. Two external buttons, positive and negative, scroll the strip one
 * item at a time. The host supplies every button, and clicks on items are reported to an
 * ItemToggleListener with the UID and selected state. Items are found by scanning the panel's
 * children for the UID client property, so the panel's child order is the item index. The pane's
 * height is fixed once in the constructor from a sample button, and updateScrollButtons enables
 * each arrow only while there is hidden content on its side.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import qnext.external.services.qnextmypc.wwwroot.applet.AppletLog;

/**
 Scroll pane wrapper for horizontal item bar
*/


public final class ItemBar
{
    private static final boolean TRACE_ENABLED = false;
    private static final boolean DUMP_ENABLED = false;

    private static boolean debugEnabled = false;


    private final static boolean FLAG_ACTIVE = true;

    private final static String ITEM_COMMAND = "Item";
    private final static String POSITIVE_COMMAND = "Positive";
    private final static String NEGATIVE_COMMAND = "Negative";

    private final static String UID_PROPERTY = "MyPCUIDItem";
    private final static int MAX_ITEM_WIDTH = 100;
    private final static int ITEM_GAP = 4;
    private final static int BUTTON_MARGIN = 2;


    private final ClipboardHost host;
    private final ItemToggleListener listener;
    private final JPanel panel;
    private final JScrollPane scrollPane;


    /**
     * Holds only the positive and negative scroll buttons, so they can be reached by command and
     * their visibility can be toggled together.
     */
    private final Map buttonsByCommand;



    private final ItemBarEventHandler handler;

    /**
     * Pane size used while the items are visible. Only the height is set, and the width stays 0.
     */
    private final Dimension itemSize;


    /** Create item bar wrapper */
    public ItemBar(ClipboardHost host, ItemToggleListener listener, JComponent positionProvider, AbstractButton positiveButton, AbstractButton negativeButton)
    {
        // Save settings

        this.host = host;
        this.listener = listener;

        // Initialize scroll pane

        if (positionProvider instanceof JScrollPane)
        {
            // An existing scroll pane is reused directly; any other component gets a new pane with
            // its bounds, added inside it.
            this.scrollPane = (JScrollPane)positionProvider;
        }
        else
        {
            this.scrollPane = new JScrollPane();
            this.scrollPane.setBounds(positionProvider.getBounds());

            positionProvider.add(this.scrollPane);
        }

        this.scrollPane.setOpaque(false);

        // This button exists only to measure the preferred height of an item with text; it is
        // never added to the panel.
        AbstractButton temp = this.host.getButton(FLAG_ACTIVE);
        {
            temp.setText("Temp");

            Dimension size = temp.getPreferredSize();
            Dimension paneSize = new Dimension();

            Insets insets = this.scrollPane.getInsets();
            {
                // The height is the item gap plus the button height plus the top and bottom insets.
                // For example, a 20 px button with insets of 1 gives 4+20+1+1 = 26.
                paneSize.height = ITEM_GAP + size.height + insets.top + insets.bottom;
            }

            this.itemSize = paneSize;
            // The vertical gap centres the buttons in the pane. With a 26 px pane and 20 px
            // buttons, (26 - 20) / 2 = 3 px above each row.
            int delta = (paneSize.height - size.height) / 2;

            FlowLayout layout = new FlowLayout(FlowLayout.LEADING, ITEM_GAP, delta);
            this.panel = new JPanel(layout);

            this.panel.setOpaque(false);

            this.scrollPane.setViewportView(this.panel);
            this.scrollPane.getViewport().setOpaque(false);

            // Scroll bars are hidden, so moving the strip is left to the positive and negative
            // buttons through scrollToItem.
            this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }

        // Initialize events

        this.handler = new ItemBarEventHandler();

        positiveButton.addActionListener(this.handler);
        positiveButton.setActionCommand(POSITIVE_COMMAND);

        negativeButton.addActionListener(this.handler);
        negativeButton.setActionCommand(NEGATIVE_COMMAND);

        this.buttonsByCommand = new HashMap(2);
        this.buttonsByCommand.put(POSITIVE_COMMAND, positiveButton);
        this.buttonsByCommand.put(NEGATIVE_COMMAND, negativeButton);

        // Adjustments reported by the horizontal scroll bar refresh the arrow buttons' enabled
        // state.
        this.scrollPane.getHorizontalScrollBar().addAdjustmentListener(this.handler);

        // Before layout the panel has zero size and an empty visible rectangle, so both arrows
        // start disabled.
        this.updateScrollButtons();
    }


    private final Dimension computeSize()
    {
        // A hidden panel yields a zero size so the pane collapses; the shared itemSize instance is
        // returned when visible.
        Dimension size = (this.panel.isVisible()) ? itemSize : new Dimension();
        return size;
    }


    /* -------------------------------------------------------------- */


    /** Add new item to the bar */
    public boolean addItem(long itemUid, String caption)
    {
        AppletLog.trace();

        // UIDs are unique in the bar: a second add with the same UID is refused with false and
        // leaves the existing button untouched.
        int count = indexOfUid(itemUid);
        if (-1 != count)
        {
            ItemBar.logDebug("Item already exists: " + itemUid + " on pos " + count);
            return false;
        }

        AbstractButton button = this.host.getButton(FLAG_ACTIVE);

        {
            // A new item starts in the panel's current enabled state, so it matches items added
            // earlier.
            button.setEnabled(panel.isEnabled());
            button.setActionCommand(ITEM_COMMAND);
            button.setText(caption);

            button.setToolTipText(caption);

            Dimension dimension = button.getPreferredSize();
            // Wide captions are capped at 100 px for both preferred and maximum width; the full
            // caption stays readable in the tooltip.
            if (dimension.width > MAX_ITEM_WIDTH)
            {
                dimension.width = MAX_ITEM_WIDTH;
                button.setPreferredSize(dimension);
                button.setMaximumSize(dimension);
            }

            button.addActionListener(this.handler);
            // The UID stored here is what indexOfUid and the click handler read back, and both
            // cast it to Long.
            button.putClientProperty(UID_PROPERTY, new Long(itemUid));
        }

        panel.add(button);
        panel.revalidate();

        return true;
    }


    /** Remove item from the bar */
    public boolean removeItem(long itemUid)
    {
        AppletLog.trace();
        boolean success = false;

        int count = indexOfUid(itemUid);
        if (-1 != count)
        {
            // The index from indexOfUid is the panel child index, so the same position is used to
            // detach the listener and to remove the button.
            Component component = this.panel.getComponent(count);
            {
                ((AbstractButton)component).removeActionListener(this.handler);
            }

            this.panel.remove(count);

            this.panel.revalidate();
            this.panel.repaint();

            success = true;
        }
        else
        {
            ItemBar.logDebug("Cannot find item UID for remove: " + itemUid);
        }

        return success;
    }


    /** Change item state */
    public void updateItem(long itemUid, String caption, boolean flag)
    {
        AbstractButton item = this.getItem(itemUid);
        if (null != item)
        {
            // setSelected changes the state without an action event, so an update made here does
            // not reach onItemToggled. A null caption keeps the current text.
            item.setSelected(flag);
            if (null != caption)
                item.setText(caption);
        }
        else
        {
            ItemBar.logDebug("Cannot find item for update: " + itemUid);
        }
    }


    /* -------------------------------------------------------------- */


    /** Enable or disable scroll pane */
    public void setScrollable(boolean flag)
    {
        SwingHelper.setEnabledRecursive(this.scrollPane, flag);
    }


    /** Mark panel invisible no clear items */
    public void setItemsVisible(boolean flag)
    {
        // Items are hidden but not removed, and the two scroll buttons are hidden with them. The
        // pane's minimum and preferred sizes then follow computeSize.
        this.panel.setVisible(flag);

        Collection items = this.buttonsByCommand.values();
        {
            Iterator iterator = items.iterator();
            while (iterator.hasNext())
            {
                AbstractButton button = (AbstractButton)iterator.next();
                button.setVisible(flag);
            }
        }

        Dimension size = this.computeSize();
        {
            this.scrollPane.setMinimumSize(size);
            this.scrollPane.setPreferredSize(size);
        }
    }


    /* -------------------------------------------------------------- */


    private int indexOfUid(long uid)
    {
        // Stays -1 when no child carries the UID. Children without a UID, or that are not
        // JComponents, are logged and skipped.
        int count = -1;
        {
            ComponentIterator iterator = new ComponentIterator(this.panel);
            while (iterator.hasNext())
            {
                Component top = iterator.nextComponent();
                {
                    if (top instanceof JComponent)
                    {
                        Long itemUid = (Long)((JComponent)top).getClientProperty(UID_PROPERTY);
                        if (null != itemUid)
                        {
                            if (uid == itemUid.longValue())
                            {
                                // The iterator's own last index is used as the position, so it
                                // must match what panel.getComponent expects.
                                count = iterator.getLastIndex();
                                break;
                            }
                        }
                        else
                            ItemBar.logDebug("No uid in component: " + top);
                    }
                    else
                        ItemBar.logDebug("Invalid component: " + top);

                    continue;
                }
            }
        }

        return count;
    }


    private AbstractButton getItem(long uid)
    {
        int count = this.indexOfUid(uid);
        AbstractButton item = (-1 != count) ? (AbstractButton)this.panel.getComponent(count) : null;

        return item;
    }


    private final static void logDebug(String message)
    {
        // Messages are written only when the static debugEnabled flag is set, which is false as
        // declared.
        if (debugEnabled)
            AppletLog.log(message);
    }


    private final static void ignoreLog(String message)
    {
    }


    /* -------------------------------------------------------------- */


    private void scrollToItem(boolean forward)
    {
        Rectangle visibleRect = this.panel.getVisibleRect();
        ComponentIterator iterator = new ComponentIterator(this.panel, forward);

        int count = -1;

        while(iterator.hasNext())
        {
            Component top = iterator.nextComponent();
            Rectangle topRect = top.getBounds();
            {
                // The item's y range is forced to match the visible rectangle, so the containment
                // test checks only whether it fits fully across.
                topRect.y = visibleRect.y;
                topRect.height = visibleRect.height;

                if (true == visibleRect.contains(topRect))
                {
                    // The target is the neighbour of the first fully visible item met by the
                    // iterator: one index on when moving forward, one back otherwise. Example: a
                    // match at index 2 targets 3 forward and 1 backward.
                    count = (FLAG_ACTIVE == forward) ? iterator.getLastIndex() + 1 : iterator.getLastIndex() - 1;
                    break;
                }
            }
        }

        // A target before the first item or past the last one is dropped, so the strip does not
        // move at its ends, but the arrow states are still refreshed.
        if (0 <= count && count < this.panel.getComponentCount())
        {
            Component component = this.panel.getComponent(count);
            this.panel.scrollRectToVisible(component.getBounds());
        }

        this.updateScrollButtons();
    }


    private AbstractButton getPositiveButton()
    {
        return (AbstractButton)this.buttonsByCommand.get(ItemBar.POSITIVE_COMMAND);
    }


    private AbstractButton getNegativeButton()
    {
        return (AbstractButton)this.buttonsByCommand.get(ItemBar.NEGATIVE_COMMAND);
    }


    private void updateScrollButtons()
    {
        Rectangle visibleRect = this.panel.getVisibleRect();
        Dimension panelSize = this.panel.getSize();

        // The negative arrow is on while content is hidden to the left, the positive one while
        // content is hidden to the right. Example: visible x 40, width 200, panel width 300: both
        // are on, since 40 > 0 and 240 < 300.
        this.getNegativeButton().setEnabled(visibleRect.x > 0);
        this.getPositiveButton().setEnabled(visibleRect.x + visibleRect.width < panelSize.width);
    }


    /* -------------------------------------------------------------- */


    private final class ItemBarEventHandler implements ActionListener, ContainerListener, AdjustmentListener
    {
        public ItemBarEventHandler()
        {
            super();
        }


        /** Handle button click */
        public void actionPerformed(ActionEvent event)
        {
            String command = event.getActionCommand();

            if (POSITIVE_COMMAND.equals(command))
            {
                ItemBar.this.scrollToItem(FLAG_ACTIVE);
            }
            else if (NEGATIVE_COMMAND.equals(command))
            {
                ItemBar.this.scrollToItem(!FLAG_ACTIVE);
            }
            else if (ITEM_COMMAND.equals(command))
            {
                // Item clicks are ignored while the panel is disabled, so nothing reaches the
                // listener even if a button still fires.
                if (false == ItemBar.this.panel.isEnabled())
                {
                    ItemBar.logDebug("Perform action on input disable");
                    return;
                }

                Object source = event.getSource();
                if (source instanceof AbstractButton)
                {
                    AbstractButton button = (AbstractButton)source;
                    Long itemUid = (Long)button.getClientProperty(UID_PROPERTY);
                    if (null != itemUid)
                    {
                        // Reports the button's selected state at the time the action event is
                        // handled, together with its stored UID.
                        ItemBar.this.listener.onItemToggled(itemUid.longValue(), button.isSelected());
                    }
                    else
                    {
                        ItemBar.logDebug("No item uid: " + source);
                    }
                }
                else
                {
                    ItemBar.logDebug("Invalid source component: " + source);
                }
            }
            else
            {
                ItemBar.logDebug("Unknown cmd: " + command);
            }
        }


        /**
         * Adding or removing a child can change the panel width, so the arrow states are
         * recomputed.
         */
        public void componentAdded(ContainerEvent event)
        {
            ItemBar.this.updateScrollButtons();
        }


        public void componentRemoved(ContainerEvent event)
        {
            ItemBar.this.updateScrollButtons();
        }


        /** Line scroll event */
        public void adjustmentValueChanged(AdjustmentEvent event)
        {
            ItemBar.this.updateScrollButtons();
        }
    }



    /* -------------------------------------------------------------- */


    /** Parent events */
    public interface ItemToggleListener
    {
        /** Set item state */
        public void onItemToggled(long uid, boolean flag);
    }
}
