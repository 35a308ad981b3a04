package qnext.external.services.qnextmypc.wwwroot.applet.ui;

/**
 * Painting interface used to hide most used painting methods
 */
public interface Painter {
    /**
     * These are bit values, so they can be combined and tested with SwingHelper.hasFlag.
     */
    public static final int ALIGN_LEFT    = 1;
    public static final int ALIGN_RIGHT   = 2;
    public static final int ALIGN_CENTER  = 4;
    public static final int ALIGN_TOP     = 8;

    /**
    * \brief Add the window item uidWindow with its title to the item bar
    * \param [in] uidWindow  Window uid
    * \param [in] title      Item caption
    * \param [in] bounds     Window bounds
    * \param [in] flags      The item is added only when bit 1 is set
    */
    void addItem(int uidWindow, java.lang.String title, java.awt.Rectangle bounds, int flags);

    /**
    * \brief Remove the window item uidWindow from the item bar
    * \param [in] uidWindow  Window uid
    */
    void removeItem(int uidWindow);

    void updateItem(int uidWindow, java.lang.String title, java.awt.Rectangle bounds, int flags);

    void repaintRect(java.awt.Rectangle tr);

    void repaintRectAfter(long timeout, java.awt.Rectangle r);

    void repaintRegion(int x, int y, int w, int h);

    void repaintRegionAfter(long timeout, int x, int y, int w, int h);

    void refreshView(java.awt.Rectangle r);

    void receiveClipboard(java.lang.String text);

    void setCaption(java.lang.String string);

    void showFormatted(String string, Object[] args);

}
