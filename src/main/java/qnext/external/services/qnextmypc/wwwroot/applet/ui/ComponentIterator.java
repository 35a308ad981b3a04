package qnext.external.services.qnextmypc.wwwroot.applet.ui;

/**
 * Iterates over the container's children by index and reads the count live, so removals through
 * remove() stay consistent.
 */
final class ComponentIterator implements java.util.Iterator {
    private final java.awt.Container container;
    private final boolean reverse;

    private int cursor;
    private int lastReturned = -1;

    /**
     * \brief Create a new iterator over components within a container
     * \param [in] container Container
     * \throws NullPointerException If container is null
     */
    public ComponentIterator(java.awt.Container container) {
        this(container, false);
    }

    /**
     * \brief Create a new iterator over components within a container
     * \param [in] container Container
     * \param [in] reverse   Whether to iterate in reverse order
     * \throws NullPointerException If container is null
     */
    public ComponentIterator(java.awt.Container container, boolean reverse) throws NullPointerException {
        if(null == container)
            throw new NullPointerException("container");

        this.container = container;
        this.reverse = reverse;
        // For reverse iteration, an empty container starts with cursor at -1, so hasNext is false
        // at once.
        cursor = reverse ? (container.getComponentCount() - 1) : 0;
    }

    /**
     * \brief Check if iterator has next position
     * \return true if iterator has next position to return, false otherwise
     */
    public boolean hasNext() {
        return reverse ? (cursor >= 0) : (cursor < container.getComponentCount());
    }

    /**
     * \brief Get next item from iterator
     * \return Next iterator item
     * \throws NoSuchElementException If there is no next element
     */
    public Object next() throws ArrayIndexOutOfBoundsException {
        java.awt.Component ret;
        try {
            // An index that is out of range is reported as NoSuchElementException, following the
            // Iterator contract.
            ret = container.getComponent(cursor);
        } catch(ArrayIndexOutOfBoundsException e) {
            throw new java.util.NoSuchElementException();
        }

        lastReturned = cursor;
        cursor += (reverse ? -1 : 1);
        return ret;
    }

    /**
     * \brief Helper function to get next component of iterator translated to its actual type
     * \return Next iterator item
     * \throws NoSuchElementException If there is no next element
     */
    public java.awt.Component nextComponent() throws ArrayIndexOutOfBoundsException {
        return (java.awt.Component)next();
    }

    /**
     * \brief Remove the last returned element from iterator and container as well
     * \throws IllegalStateException If remove is called without any successful call to next() method
     */
    public void remove() {
        if(-1 == lastReturned)
            throw new IllegalStateException();

        try {
            container.remove(lastReturned);
            // After a removal, the following children shift down by one index. The cursor is
            // adjusted so the next call returns the element that logically comes next.
            // Example: going forward, lastReturned 2 and cursor 3 become cursor 2; going
            // backward the cursor lies below the removed child and stays.
            if(lastReturned < cursor)    --cursor;
            // Resetting lastReturned prevents a second remove() for the same element.
            lastReturned = -1;
        } catch(ArrayIndexOutOfBoundsException e) {
            throw new java.util.NoSuchElementException();
        }
    }

    /**
     * \brief Get last index returned by next() method or -1 if there was no next() call.
     * \return Last index returned or -1 if either there was no next() call or remove() has been called making lastReturned invalid
     */
    public int getLastIndex() {
        return lastReturned;
    }
}
