package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import javax.swing.SwingUtilities;

import qnext.external.services.qnextmypc.wwwroot.applet.Log;

public final class SwingHelper {
    /**
     * Prevents instances from being created.
     */
    private SwingHelper() {}

    /**
     * \brief Set state of this component and all below it. Recursive
     * \param [inout] comp            Component to be processed
     * \param [in] enabled            true enables and false disables
     */
    public static final void setEnabledRecursive(java.awt.Component comp, boolean enabled) {
        comp.setEnabled(enabled);

        if(comp instanceof java.awt.Container) {
            java.awt.Container container = (java.awt.Container)comp;
            for(int i = 0, count = container.getComponentCount(); i < count; i++) {
                setEnabledRecursive(container.getComponent(i), enabled);
            }
        }
    }

    /**
     * \brief Run code on GUI thread
     * \param [in] r    Code to execute
     */
    public static final void runOnEventThread(Runnable r) {
        if(true == SwingUtilities.isEventDispatchThread())  r.run();
        else                                                SwingUtilities.invokeLater(r);
    }

    /**
     * \brief Draw 9-slice image according given insets
     * \param [in] g            Buffer to draw
     * \param [in] image        9-slice nine-slice image
     * \param [in] insets       Nine-slice insets for image.
     * \param [in] width        Width of the resulted 9-slice image
     * \param [in] height       Height of the resulted 9-slice image
     * \param [in] observer     Image observer to be attached for image loading. Can be NULL.
     */
    public static final void drawNineSlice(java.awt.Graphics g, java.awt.Image image, java.awt.Insets insets, int width, int height, java.awt.image.ImageObserver observer) {
        if(null == image) {
            Log.error("Invalid image to draw");
            return;
        }

        // A null observer is passed, so an unloaded image gives -1, which is clamped to 0 and
        // results in empty source slices.
        int w = image.getWidth(null);
        if(w < 0)  w = 0;

        int h = image.getHeight(null);
        if(h < 0)  h = 0;

        // The image is cut into a 3x3 grid at the insets. Corners keep their size, while the edges
        // and the centre stretch to the destination.
        int[] sliceX = { 0, insets.left,  w - insets.right,  w };
        int[] sliceY = { 0, insets.top,   h - insets.bottom, h };

        int[] destX = { 0, insets.left,  width - insets.right, width };
        int[] destY = { 0, insets.top,   height - insets.bottom, height };

        for(int i = 0; i < sliceX.length - 1; i++) {
            for(int j = 0; j < sliceY.length - 1; j++) {
                // Cells with a non-positive destination extent are skipped, for example when width
                // is less than left plus right.
                if((destX[i+1] - destX[i]) > 0 && (destY[j+1] - destY[j]) > 0) {
                    g.drawImage(image, destX[i], destY[j], destX[i+1], destY[j+1],
                    sliceX[i], sliceY[j], sliceX[i+1], sliceY[j+1], observer);
                }
            }
        }
    }

    /**
     * \brief Check if image is ready for painting
     * \param [in] image             Image to check
     * \param [in] imageCache        Image cache object. Can be NULL.
     * \result True if image is ready for painting and false otherwise
     */
    public static final boolean isImageCached(java.awt.Image image, ImageCache imageCache) {
        // A null cache means every non-null image counts as ready.
        return (null != image && (null == imageCache || imageCache.isImageReady(image)));
    }

    /**
     * \brief Check whether flag is set on given value
     * \param [in] value    Value to check
     * \param [in] flag     Flag to look for
     * \result true if flag is set, false otherwise
     */
    public static final boolean hasFlag(int value, int flag) {
        return (0 != (value & flag));
    }

    /**
     * \brief Scroll scroll bar value by one block in given direction
     * \param [inout] bar           Scrollbar to scroll
     * \param [in] direction        Direction for scrolling. Positive scrolls forward, otherwise backward
     */
    public static final void scrollByBlock(javax.swing.JScrollBar bar, int direction) {
        int oldValue = bar.getValue();

        int blockIncrement = bar.getBlockIncrement(direction) * ((direction > 0) ? 1 : -1);

        int newValue = oldValue + blockIncrement;
        // An int overflow wraps the sum, so it is clamped to the bar's maximum or minimum.
        if(blockIncrement > 0 && newValue < oldValue)        newValue = bar.getMaximum();
        else if(blockIncrement < 0 && newValue > oldValue)    newValue = bar.getMinimum();

        bar.setValue(newValue);
    }

    /**
     * \brief Scroll scroll bar value by given number of units in give direction
     * \param [inout] bar           Scrollbar to scroll
     * \param [in] direction        Direction for scrolling. Positive scrolls forward, otherwise backward
     * \param [in] unitsCount       How many units to scroll
     */
    public static final void scrollByUnits(javax.swing.JScrollBar bar, int direction, int unitsCount) {
        // A direction of zero scrolls backward, the same as a negative direction.
        int unitIncrement = (direction > 0) ? bar.getUnitIncrement(direction) : -bar.getUnitIncrement(direction);
        for(int i = 0; i < unitsCount; i++) {
            int oldValue = bar.getValue();
            int newValue = oldValue + unitIncrement;
            if(unitIncrement > 0 && newValue < oldValue)        newValue = bar.getMaximum();
            else if(unitIncrement < 0 && newValue > oldValue)    newValue = bar.getMinimum();

            // The loop stops early once the value stops changing. This assumes setValue clamps at
            // the bar's range ends.
            if(oldValue == newValue)
                break;

            bar.setValue(newValue);
        }
    }

    /**
     * \brief Create new JDialog for given component parent. Parent for dialog will be top level window of component
     * \param [in] c    Component to look for parent window
     * \result Created JDialog object
     */
    public static final javax.swing.JDialog createDialogFor(java.awt.Component c) {
        // A component with no window ancestor, or a null component, gets an ownerless dialog.
        java.awt.Window owner = (null != c) ? SwingUtilities.getWindowAncestor(c) : null;

        javax.swing.JDialog d;
        if(owner instanceof java.awt.Frame) {
            d = new javax.swing.JDialog((java.awt.Frame)owner);
        } else if(owner instanceof java.awt.Dialog) {
            d = new javax.swing.JDialog((java.awt.Dialog)owner);
        } else {
            d = new javax.swing.JDialog();
        }

        return d;
    }
}
