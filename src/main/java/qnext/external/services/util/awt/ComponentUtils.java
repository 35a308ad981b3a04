package qnext.external.services.util.awt;

import java.awt.Component;
import java.awt.Container;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;

/**
 * Few utilities for traversing AWT component trees.
 */
public final class ComponentUtils 
{
    /**
     * Implementation for Locating a Component within its Parent index.
     * @param comp Component to query against
     * @return zero-based index of parent-to-child relationship; -1 otherwise.
     */
	public static final int indexInParent (Component comp)
	{
	    // A component with no parent has no index; callers treat -1 as "not attached".
	    final Container parent = comp.getParent();
	    if (null == parent )
	    {
	        return (-1);
	    }
	    
	    int result = (-1);
	    // Compares by identity, so an equal but distinct component is not matched.
	    for (int i=0; i < parent.getComponentCount(); i++)
	    {
	        if (comp == parent.getComponent(i))
	        {
	            result = i;
	            break;
	        }
	    }
	    
	    return (result);
	}
	
	/**
	 * Descends into first children recursively to find an element that has no children.
	 * @param comp Component to descend against. Should not be null.
	 * @return first leaf (no children terminal node); otherwise, self.
	 */
	public static final Component firstLeaf (Component comp)
	{
	    Component result = comp;
	    if (comp instanceof Container)
	    {
	        final Container c = (Container)comp;
	        // An empty container counts as its own leaf, so the recursion stops here.
	        if (c.getComponentCount() > 0)
	        {
	            result = firstLeaf(c.getComponent(0));
	        }
	    }
	    return (result);
	}

    /**
	 * Descends into last children recursively to find an element that has no children.
	 * @param comp Component to descend against. Should not be null.
	 * @return last leaf (no children terminal node); otherwise, self.
	 */ 
    public static final Component lastLeaf (Component comp)
	{
	    Component result = comp;
	    if (comp instanceof Container)
	    {
	        final Container c = (Container)comp;
	        final int numChildren = c.getComponentCount();
	        if (numChildren > 0)
	        {
	            // Descends through the last child at each level; a container with no children is
	            // returned itself.
	            result = lastLeaf(c.getComponent(numChildren-1));
	        }
	    }
	    return (result);
	}
	
	/**
	 * Generic Way to Traverse Component in Either Direction.
	 * <br>Forward past the last child yields the first leaf of the parent; backward before the first child yields the parent.
	 * @param comp Component to adapt against
	 * @param isForward Direction of search
	 * @return Component, or null if comp has no parent or is not found in it.
	 */
	private static final Component findSibling (Component comp, boolean isForward)
	{
	    final Container parent = comp.getParent();
	    if (null == parent)
	    {
	        return (null);
	    }
	    int index = indexInParent(comp);
	    // Reached only if the parent's child list changed between the two lookups.
	    if (index == -1)
	    {
	        Debug.printLevel(
	                "Cannot find component in parent: " + comp, 
	                ErrorLevel.WARNING, false);
	        return (null);
	    }
	    final int numChildren = parent.getComponentCount();
	    Component result = null;
        if (isForward)
        {
            // Stepping past the last child wraps to the parent's first leaf, which may be this
            // very component when it is the parent's first leaf.
            if (++index >= numChildren)
            {
                result = firstLeaf(parent);
            }
            else 
            {
                result = parent.getComponent(index);
            }
        }
        else 
        {
            // Stepping before the first child returns the parent itself rather than a leaf, so
            // backward walks visit containers that forward walks skip.
            if (--index < 0)
            {
                result = parent;
            }
            else 
            {
                // The previous sibling may be a container, so its deepest last descendant is
                // returned instead.
                final Component aChild = parent.getComponent(index);
                result = lastLeaf(aChild);
            }
        }
        
        return (result);	}
	
	/**
	 * Locates previous component or null.
	 * @param comp
	 * @return see findSibling
	 */
	public static final Component previousComponent (Component comp)
    {
	    return (findSibling(comp, false));
    }
	
	/**
	 * Locates next component or null.
	 * @param comp
	 * @return see findSibling
	 */
	public static final Component nextComponent (Component comp)
    {
	    return (findSibling(comp, true));
    }
	
	/**
	 * If comp is parent itself or lies beneath it.
	 * @param comp
	 * @param parent
	 * @return true if parent is comp or one of its ancestors (by identity), otherwise false
	 */
	public static final boolean isWithin (Component comp, Container parent)
	{
	    boolean result = false;
	    
	    if (null != parent)
	    {
	        Component temp = comp;
	        // Walks up by getParent until the root; a null comp yields false.
	        while (null != temp)
	        {
	            if (temp == parent)	        
	            {
	                result = true;
	                break;
	            }
	            temp = temp.getParent();
	        }
	    }
	    
	    return (result);
	}
}
