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
    * \brief Draw string on given position
    * \param [in] hAlign     Horizontal text align. One of ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
    * \param [in] text       String to draw
    * \param [in] tr         Text rect to draw within. Relative to transform
    * \param [in] radius     Text corners radius
    */
    void drawString(int hAlign, java.lang.String text, java.awt.Rectangle tr, int radius);

    /**
    * \brief Set font style to given value. Style values can be combined. Font size is not changed.
    * \param [in] value          Font style. One of java.awt.Font.PLAIN or bit-or of java.awt.Font.BOLD and java.awt.Font.ITALIC
    */
    void setFontStyle(int value);

    void drawAlignedText(int hAlign, java.lang.String text, java.awt.Rectangle tr, int vAlign);

    void fillRect(java.awt.Rectangle tr);

    void repaintRectAfter(long timeout, java.awt.Rectangle r);

    void setRegion(int x, int y, int w, int h);

    void repaintRegionAfter(long timeout, int x, int y, int w, int h);

    void clipRect(java.awt.Rectangle r);

    void showStatus(java.lang.String text);

    void setCaption(java.lang.String string);

    void showFormatted(String string, Object[] args);

}
