/*
 * Holds one account's list of SharedApplication items together with its ControlRights, and moves
 * both to and from XML. fromXml reads the control rights from the element itself and the items
 * from SharedItems/SharedItem children. saveToXml writes both back under the same tags. Account
 * builds its state through the constructor or fromXml, and it uses getEnabledItems and removeItem
 * to derive copies or to remove items. The item list is the one mutable piece of state, and only
 * removeItem changes it.
 */
package qnext.external.services.qnextmypc.remote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;

/**
 * Represents the shared state for an account.
 */
public class SharedState implements XmlSerializable {
    private static final String SHARED_ITEMS_TAG = "SharedItems";
    private static final String SHARED_ITEM_TAG = "SharedItem";

    /**
     * After construction this is never null, because the constructor substitutes an empty list for
     * null. It is the caller's list itself, not a copy, so removals made through removeItem are
     * visible to whoever supplied it.
     */
    private List items = null;
    private ControlRights control;

    public SharedState(List items, ControlRights control) {
        this.items = (null != items) ? items : new ArrayList();
        this.control = control;
    }

    /**
     * @return A copy of all shared items.
     */
    public final List getItems() {
        // Each call builds a new list, so callers can change it without affecting this state. The
        // item objects inside it are still shared.
        return new ArrayList(items);
    }

    /**
     * Update the current control rights.
     */
    public void setControl(ControlRights control) {
        this.control = control;
    }

    /**
     * Return the control rights.
     *
     * @return A ControlRights object describing the control rights for this account.
     */
    public ControlRights getControl() {
        return control;
    }

    /**
     * Throws IllegalArgumentException when no item could be parsed, so an element without shared
     * items also makes Account.fromXml fail.
     */
    public static SharedState fromXml(Element base) {
        List items = new ArrayList();
        ControlRights control = ControlRights.parse(base);

        // search for the shared items.
        NodeList list = base.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            // A child that throws is logged and skipped, so one bad SharedItems block does not
            // stop the others from being read.
            try {
                Node node = list.item(i);
                if ((node.getNodeType() == Element.ELEMENT_NODE) &&
                        (node.getNodeName().equalsIgnoreCase(SHARED_ITEMS_TAG))) {
                    parseItems(node, items);
                }
            } catch (Throwable ex) {
                MyPCLog.getInstance().logException("SrvXml", ex);
            }
        }
        if (items.size() <= 0) {
            throw new IllegalArgumentException("Invalid parsed data: " + items);
        }
        return new SharedState(items, control);
    }

    @Override
    public void saveToXml(Element state) {
        // Writes the control rights first, then the items under SharedItems with one SharedItem
        // per entry, which are the tags fromXml reads back.
        control.saveToXml(state);
        XmlParser.writeList(state, items, SHARED_ITEMS_TAG, SHARED_ITEM_TAG);
    }

    /**
     * Returns a clone of each item whose isAppShared is true, so the result does not share items
     * with this state. Account.copyAsStandard returns null when this list comes back empty.
     */
    final List getEnabledItems() {
        List lst = new ArrayList();
        SharedApplication sa;
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            sa = (SharedApplication) iter.next();
            if (sa.isAppShared()) {
                lst.add(sa.clone());
            }
        }

        return lst;
    }

    /**
     * @return A displayable string describing the shared state.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Control: ");
        sb.append(control.toString());
        sb.append(Debug.format("; Shared items: ", items, 2));
        return sb.toString();
    }

    /**
     * Returns true as soon as one item reports isDesktop. An empty list gives false.
     */
    public boolean hasNewItems() {
        for (int i = 0; i < items.size(); i++) {
            SharedApplication app = (SharedApplication) items.get(i);
            if (app.isDesktop()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most the first item that is not shared and has the same window id as the given
     * item. Shared items with that id are kept, and if nothing matches the list is left unchanged.
     */
    public void removeItem(SharedApplication item) {
        SharedApplication app;
        for (int i = 0; i < items.size(); i++) {
            app = (SharedApplication) items.get(i);
            if (!app.isAppShared()) {
                if (app.getWindowId() == item.getWindowId()) {
                    // Stopping right after the removal means the element that shifts into index i
                    // is never examined.
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Appends the parsed SharedItem children to items in document order. A child that throws is
     * logged and skipped.
     */
    private static void parseItems(Node node, List items) {
        NodeList list = node.getChildNodes();
        for (int j = 0, n = list.getLength(); j < n; j++) {
            try {
                Node inode = list.item(j);
                if ((inode.getNodeType() == Element.ELEMENT_NODE) &&
                        (inode.getNodeName().equalsIgnoreCase(SHARED_ITEM_TAG))) {
                    items.add(SharedApplication.parse((Element) inode));
                }
            } catch (Throwable ex) {
                MyPCLog.getInstance().logException("SrvXml", ex);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Two states are equal when their control rights match, their lists have the same size and
        // this list contains every item of the other. For example, [a, b] equals [b, a].
        if (obj instanceof SharedState) {
            final SharedState another = (SharedState) obj;
            if (false == control.equals(another.control)) {
                return false;
            }
            if (items.size() != another.getItems().size()) {
                return false;
            }
            return items.containsAll(another.getItems());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // equals ignores the items' order and counts, so only the control and the size are hashed
        return 31 * control.hashCode() + items.size();
    }

    @Override
    public SharedState clone() {
        // The clone gets its own item list but shares the item objects and the ControlRights
        // reference.
        return new SharedState(getItems(), getControl());
    }
}
