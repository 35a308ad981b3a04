/*
 * Shows content that an InputListener paints and sizes, and when fit-to-viewport is on, shrinks it
 * uniformly to the panel's current size. updateSize pulls the content size into the preferred
 * size, and both it and componentResized recompute the scale into scaleTransform. paintComponent
 * applies that transform, fills the background outside the content and hands a clipped Graphics to
 * the listener's paint. repaintRegion and isPointInside convert between content and panel
 * coordinates with the same transform, so they must see the same fitToViewport and scaleTransform
 * state as painting.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import qnext.external.services.qnextmypc.wwwroot.applet.InputListener;

public final class ScalablePanel extends javax.swing.JPanel implements javax.swing.Scrollable, java.awt.event.ComponentListener {
    private static final boolean DEBUG_SCROLL = false;
    private static final boolean DEBUG_PAINT = false;

    /**
     * Supplies both the content size and the painting; the constructor rejects null, so it is
     * never null afterwards.
     */
    private InputListener cacheProducer;
    private boolean fitToViewport = false;
    /**
     * Null means a scale of 1; otherwise it holds one uniform factor below 1, set only by
     * updateScale.
     */
    private java.awt.geom.AffineTransform scaleTransform = null;

    public ScalablePanel(InputListener ip) {
        super(null, false);
        if(null == ip)
            throw new NullPointerException("cacheProducer");

        this.cacheProducer = ip;
        // The panel listens to its own resizes so the scale follows the viewport when fitting.
        addComponentListener(this);
    }

    /**
     * Any PanelUI passed in is discarded, so the panel never gets a UI delegate and paintComponent
     * does all the drawing.
     */
    public void setUI(javax.swing.plaf.PanelUI ui) {
    }

    public void updateSize() {
        java.awt.Dimension size = cacheProducer.getContentSize();
        // Acting only when the size is unset or has changed avoids needless revalidate and repaint
        // cycles on repeated calls.
        if(false == isPreferredSizeSet() || false == size.equals(getPreferredSize())) {
            if(DEBUG_SCROLL) System.out.println("PANEL updateSize()");
            setPreferredSize(size);
            // The scale depends on the content size, so it is recomputed before layout and repaint
            // use it.
            updateScale();
            revalidate();
            repaint();
        }
    }

    final void setFitToViewport(boolean value) {
        if(DEBUG_SCROLL) System.out.println("PANEL setFitToViewport(" + value + ")");
        fitToViewport = value;
        // The scale is not recomputed here; it changes on the next updateSize or resize of the
        // panel.
        revalidate();
    }

    public void paintComponent(java.awt.Graphics g) {
        java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;
        java.awt.Color originalColor = g.getColor();
        g.setColor(getBackground());

        java.awt.geom.AffineTransform originalTransform    = null;
        Object                        originalInterpolation = null;
        if(null != scaleTransform) {
            if(scaleTransform.getScaleX() <= 0 || scaleTransform.getScaleY() <= 0)
                return;

            if(DEBUG_PAINT) System.out.println("PaintComponent() -> scale = " + scaleTransform.getScaleX() + "x" + scaleTransform.getScaleY());
            originalInterpolation = g2d.getRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION);
            g2d.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            originalTransform = g2d.getTransform();
            // The scale is combined with the existing transform, so the clip and all later drawing
            // are in content coordinates.
            g2d.transform(scaleTransform);
        }

        java.awt.Shape origClip = g.getClip();
        java.awt.Rectangle clipBounds = (null != origClip) ? g.getClipBounds() : null;
        // On this early return the transform, the interpolation hint and the colour are restored.
        if(null == clipBounds || clipBounds.isEmpty()) {
            if(DEBUG_PAINT) System.out.println("SKIPPED paintComponent() due to null or empty clip bounds");
            if(null != originalTransform)        g2d.setTransform(originalTransform);
            if(null != originalInterpolation)    g2d.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, originalInterpolation);
            g.setColor(originalColor);
            return;
        }

        java.awt.Dimension size = cacheProducer.getContentSize();

        if(DEBUG_PAINT) System.out.println("PaintComponent() -> clip = " + clipBounds + ", panel size = " + size + ", fit to viewport = " + fitToViewport);

        if(true == fitToViewport) {
            // Check if we expose area outside of the application area bounds and fill with background if need to
            int diffX = clipBounds.x + clipBounds.width - size.width;
            if(diffX > 0)
                g.fillRect(size.width - 1, 0, diffX + 1, size.height);

            int diffY = clipBounds.y + clipBounds.height - size.height;
            if(diffY > 0) {
                g.fillRect(0, size.height - 1, size.width, diffY + 1);
                if(diffX > 0)
                    g.fillRect(size.width - 1, size.height - 1, diffX + 1, diffY + 1);
            }
        }

        // Draw application area
        java.awt.Rectangle r = clipBounds.intersection(new java.awt.Rectangle(size)); // Ensure we don't draw outside application window
        // Clipping to the content rectangle keeps the listener's paint from drawing into the
        // background strips filled above.
        g.setClip(r.x, r.y, r.width, r.height);
        cacheProducer.paint(g);

        g.setClip(origClip);
        if(null != originalTransform)        g2d.setTransform(originalTransform);
        if(null != originalInterpolation)    g2d.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, originalInterpolation);
        g.setColor(originalColor);
    }

    private boolean updateScale() {
        if(DEBUG_SCROLL) System.out.println("PANEL updateScale()");
        boolean changed = false;

        double val = computeScale();
        // Factors within 0.0001 of 1 are treated as no scaling, so scaleTransform returns to null.
        if(Math.abs(val - 1.0) > 0.0001) {
            java.awt.geom.AffineTransform transform = java.awt.geom.AffineTransform.getScaleInstance(val, val);
            // The result reports only a real change, which componentResized uses to decide whether
            // to repaint.
            if(false == transform.equals(scaleTransform))
                changed = true;

            scaleTransform = transform;
        } else {
            if(null != scaleTransform)
                changed = true;
            scaleTransform = null;
        }

        return changed;
    }

    private final double computeScale() {
        if(DEBUG_SCROLL) System.out.println("PANEL computeScale()");
        double ret = 1.0;

        if(true == fitToViewport) {
            java.awt.Dimension size = cacheProducer.getContentSize();

            int viewportWidth  = getWidth();
            int viewportHeight = getHeight();

            // Example: a 400x300 panel and 800x400 content give ratios 0.5 and 0.75, so the scale
            // is 0.5. The factor is floored to three decimals (0.4567 becomes 0.456), kept at
            // least 0.01, and capped at 1, so the content is never enlarged.
            double widthRatio  = ((double)viewportWidth)  / size.width;
            double heightRatio = ((double)viewportHeight) / size.height;
            double smallestRatio = Math.min(widthRatio, heightRatio);

            if(smallestRatio > 1)        ret = 1;
            else if(smallestRatio < 0.01f)        ret = 0.01;
            else                        ret = Math.floor(smallestRatio * 1000) / 1000.0;

            if(DEBUG_SCROLL) System.out.println("PANEL viewportSize = " + viewportWidth + "x" + viewportHeight + ", size = " + size + ", scale = " + ret);
        }

        return ret;
    }

    /**
     * \brief Repaint region on screen.
     * \param [in] isFullRepaint    Whether we need to repaint whole component or just the region
     * \param [in] timeoutMs        Time for delayed refresh. If not positive will use default non-delayed implementation.
     * \param [in] x, y, w, h       Region to repaint
     */
    void repaintRegion(boolean isFullRepaint, long timeoutMs, int x, int y, int w, int h) {
        if(isFullRepaint) {
            // A negative timeout repaints at once; zero or more goes to repaint(long).
            if(timeoutMs < 0)
                repaint();
            else
                repaint(timeoutMs);
        } else {
            // The region comes in content coordinates and is mapped to panel coordinates. The
            // origin is floored and the size is ceiled plus one so that partly covered pixels are
            // included. Example: x 10 and w 5 at scale 0.5 become x 5 and w 4.
            if(null != scaleTransform) {
                x = (int)Math.floor(x * scaleTransform.getScaleX());
                y = (int)Math.floor(y * scaleTransform.getScaleY());

                w = (int)Math.ceil(w * scaleTransform.getScaleX()) + 1;
                h = (int)Math.ceil(h * scaleTransform.getScaleY()) + 1;
            }

            if(timeoutMs <= 0)     repaint(x,y,w,h);
            else                repaint(timeoutMs,x,y,w,h);
        }
    }

    boolean isPointInside(java.awt.Point p) {
        if(null != scaleTransform) {
            // This rewrites the caller's point into content coordinates. Example: at scale 0.5,
            // panel x 101 becomes content x 202.
            p.x = (int)Math.round(((double)p.x / scaleTransform.getScaleX()));
            p.y = (int)Math.round(((double)p.y / scaleTransform.getScaleY()));
        }
        java.awt.Dimension size = cacheProducer.getContentSize();
        return (p.x >= 0 && p.y >= 0 && p.x < size.width && p.y < size.height);
    }

    // Scrollable interface implementation
    public java.awt.Dimension getPreferredScrollableViewportSize() {
        // Returning null gives no preferred viewport size of its own.
        return null;
    }

    public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    /**
     * While fitting, the panel is stretched to the viewport in both directions, so there are no
     * scrollbars and computeScale sees the viewport size.
     */
    public boolean getScrollableTracksViewportWidth() {
        return fitToViewport;
    }

    public boolean getScrollableTracksViewportHeight() {
        return fitToViewport;
    }

    // Component listener implementation
    public void componentResized(java.awt.event.ComponentEvent e) {
        // Events from other components are ignored, and a repaint happens only when the scale
        // actually changed.
        if(e.getComponent() == this) {
            if(true == updateScale())
                repaint();
        }
    }

    public void componentMoved(java.awt.event.ComponentEvent e) {
    }

    public void componentShown(java.awt.event.ComponentEvent e) {
    }

    public void componentHidden(java.awt.event.ComponentEvent e) {
    }
}
