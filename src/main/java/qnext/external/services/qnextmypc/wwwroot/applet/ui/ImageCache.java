package qnext.external.services.qnextmypc.wwwroot.applet.ui;

/**
 * Lets callers check that an image has been loaded before drawing, so painting does not block.
 */
public interface ImageCache {
    /**
     * \brief Check if image is ready for painting to avoid waiting
     * \param [in] image Image to check
     * \result True if image is ready for painting and false otherwise
     */
    boolean isImageReady(java.awt.Image image) throws NullPointerException;
}
