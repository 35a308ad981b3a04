/*
 * Declares the keys and lookups for UI resources. The string constants name colours, localized
 * message and tooltip keys, images, fonts and borders. The methods turn such a key into a string,
 * a formatted string, an image, insets, a font, a colour or a border. It extends ImageCache.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.Border;

import qnext.external.services.qnextmypc.wwwroot.applet.ui.ImageCache;

/*
 * Applet Ui resources
 */
public interface UiResources extends ImageCache
{
    /**
     * Keys passed to getColor; the lookup uses each constant's string value exactly as written.
     */
    String COLOR_TEXT = "ColorText";
    String COLOR_TEXT_INFO = "ColorTextInfo";
    String COLOR_TEXT_ERROR = "ColorTextError";
    String COLOR_TEXT_BUTTON = "ColorTextButton";
    String COLOR_TEXT_BUTTON_DISABLE = "ColorTextButtonDisable";
    
    String COLOR_TEXT_SELECT = "ColorTextSelect";
    String COLOR_BACKGROUND_SELECT = "ColorBackroundSelect";
    String COLOR_BACKGROUND = "ColorBackground";
    
    /**
     * Labels for the session toolbar actions; each *_TT_* key is the tooltip text for the entry
     * just before it.
     */
    String SERVICE_DISCONNECT = "MYPC.SERVICE.disconnect";
    String SERVICE_TT_DISCONNECT = "MYPC.SERVICE.TT.disconnect";
    String SERVICE_PERFORMANCE = "MYPC.SERVICE.performance";
    String SERVICE_TT_PERFORMANCE = "MYPC.SERVICE.TT.performance";
    String SERVICE_QUALITY = "MYPC.SERVICE.quality";
    String SERVICE_TT_QUALITY = "MYPC.SERVICE.TT.quality";
    String SERVICE_CLIPBOARD = "MYPC.SERVICE.clipboard";
    String SERVICE_TT_CLIPBOARD = "MYPC.SERVICE.TT.clipboard";
    String SERVICE_FIT = "MYPC.SERVICE.fit";
    String SERVICE_TT_FIT = "MYPC.SERVICE.TT.fit";
    String SERVICE_FULL = "MYPC.SERVICE.full";
    String SERVICE_TT_FULL = "MYPC.SERVICE.TT.full";
    
    /**
     * Text keys for the clipboard window's title and its select-all, send, clear and close
     * buttons, each followed by its tooltip.
     */
    String CLIPBOARD_TITLE = "MYPC.CLIPBOARD.title";
    String CLIPBOARD_SELECT_ALL = "MYPC.CLIPBOARD.select.all";
    String CLIPBOARD_TT_SELECT_ALL = "MYPC.CLIPBOARD.TT.select.all";
    String CLIPBOARD_SEND = "MYPC.CLIPBOARD.send";
    String CLIPBOARD_TT_SEND = "MYPC.CLIPBOARD.TT.send";
    String CLIPBOARD_CLEAR = "MYPC.CLIPBOARD.clear";
    String CLIPBOARD_TT_CLEAR = "MYPC.CLIPBOARD.TT.clear";
    String CLIPBOARD_CLOSE = "MYPC.CLIPBOARD.close";
    String CLIPBOARD_TT_CLOSE = "MYPC.CLIPBOARD.TT.close";
    
    /**
     * Message keys shown while connecting. MSG_PROTO_VER and MSG_WAIT_ACCEPT have the same values
     * as the literal keys RemoteSessionClient passes to painter.showFormatted, so changing one
     * means changing the other.
     */
    String MSG_PROTO_VER = "MYPC.CLN.MSG.proto.ver";
    String MSG_INITIALIZING = "MYPC.CLN.MSG.initializing";
    String MSG_CONNECTING = "MYPC.CLN.MSG.connecting";
    String MSG_WAIT_ACCEPT = "MYPC.CLN.MSG.waitaccept";
    String DISCONNECT = "Disconnect";
    
    /**
     * Keys whose values are simple names rather than dotted message keys, such as content types,
     * clipboard window actions and the scroll arrows.
     */
    String CONTENT_GRAPHICS = "ContentGraphics";
    String CONTENT_PICTURES = "ContentPictures";
    
    String CLIPBOARD = "Clipboard";
    String FIT_TO_WINDOW = "FitToWindow";
    String SELECT_ALL = "SelectAll";
    String SEND="Send";
    String CLEAR="Clear";
    String CLOSE="Close";
    
    String LEFT_ARROW = "LeftArrow";
    String LEFT_ARROW_PUSHED = "LeftArrowPushed";
    String RIGHT_ARROW = "RightArrow";
    String RIGHT_ARROW_PUSHED = "RightArrowPushed";
    
    /**
     * Each scroll direction has disabled, hover and pushed image keys.
     */
    String BUTTON_SCROLL_RIGHT_DISABLED = "ButtonScrollRightDisabled";
    String BUTTON_SCROLL_RIGHT_OVER = "ButtonScrollRightOver";
    String BUTTON_SCROLL_RIGHT_PUSHED = "ButtonScrollRightPushed";
    
    String BUTTON_SCROLL_LEFT_DISABLED = "ButtonScrollLeftDisabled";
    String BUTTON_SCROLL_LEFT_OVER = "ButtonScrollLeftOver";
    String BUTTON_SCROLL_LEFT_PUSHED = "ButtonScrollLeftPushed";
    
    String BUTTON_SCROLL_DOWN_DISABLED = "ButtonScrollDownDisabled";
    String BUTTON_SCROLL_DOWN_OVER = "ButtonScrollDownOver";
    String BUTTON_SCROLL_DOWN_PUSHED = "ButtonScrollDownPushed";
    
    String BUTTON_SCROLL_UP_DISABLED = "ButtonScrollUpDisabled";
    String BUTTON_SCROLL_UP_OVER = "ButtonScrollUpOver";
    String BUTTON_SCROLL_UP_PUSHED = "ButtonScrollUpPushed";
    
    /**
     * Image keys for the horizontal scroll thumb and track; the vertical set follows.
     */
    String SCROLL_THUMB_HORIZ_PRESSED = "ScrollThumbHorizPressed";
    String SCROLL_THUMB_HORIZ_DISABLED = "ScrollThumbHorizDisabled";
    String SCROLL_TRACK_H = "ScrollTrackH";

    String SCROLL_THUMB_VERT_PRESSED = "ScrollThumbVertPressed";
    String SCROLL_THUMB_VERT_DISABLED = "ScrollThumbVertDisabled";
    String SCROLL_TRACK_V = "ScrollTrackV";
    
    /**
     * Image keys for button backgrounds and for application buttons, each in normal, pushed, hover
     * and disabled states.
     */
    String BUTTON_BACKGROUND = "ButtonBackground";
    String BUTTON_BACKGROUND_PUSHED = "ButtonBackgroundPushed";
    String BUTTON_BACKGROUND_OVER = "ButtonBackgroundOver";
    String BUTTON_BACKGROUND_DISABLED = "ButtonBackgroundDisabled";
    
    String APP_BUTTON = "AppButton";
    String APP_BUTTON_PUSHED = "AppButtonPushed";
    String APP_BUTTON_OVER = "AppButtonOver";
    String APP_BUTTON_DISABLED = "AppButtonDisabled";
  
    /**
     * Image keys for the logo, the toolbar and taskbar backgrounds, and the main background.
     */
    String LOGO = "Logo";

    String TOOLBAR_BACKGROUND = "ToolbarBackground";
    String TASKBAR_BACKGROUND = "TaskbarBackground";
    String BACKGROUND_MAIN = "BackgroundMain";
    
    /**
     * Keys for getFont, with dotted values that differ from the image and colour keys.
     */
    String FONT_MAIN = "Font.Main";
    String FONT_BUTTON = "Font.Button";
    String FONT_MESSAGE = "Font.Message";
    
    /**
     * Keys for getBorder. Unlike the other lookups, getBorder declares no exception.
     */
    String BORDER_BUTTON_TOOLBAR = "Border.Button.Toolbar";
    String BORDER_BUTTON_TASKBAR = "Border.Button.Taskbar";
    String BORDER_BUTTON_SCROLL_ARROW = "Border.Button.ScrollArrow";
    String BORDER_CONTAINER_WINDOW = "Border.Container.Window";

    /*
     * Returns a string resource
     * @param key identifier of the resource
     * @throws NullPointerException in runtime
     * if resource is missing 
     */
    String getString(String key) throws NullPointerException;

    /*
     * Returns a formated string resource
     * @param key identifier of the resource
     * @throws NullPointerException in runtime
     * if resource is missing 
     */    
    String getFormattedString(String key, Object[] params) throws NullPointerException;

    /*
     * Returns an image resource
     * @param key identifier of the resource
     * @throws NullPointerException in runtime
     * if resource is missing
     */
    Image getImage(String key) throws NullPointerException;
    
    /*
     * Returns a Insets resource
     * @param key identifier of the resource
     * @throws NullPointerException in runtime
     * if resource is missing
     */
    Insets getInsets(String key) throws NullPointerException;
    /*
     * Returns a font resource
     * @param key identifier of the resource
     * @throws NullPointerException in runtime
     * if resource is missing
     */
    Font getFont(String key) throws NullPointerException;
    
    /*
     * Returns a color resource
     * @param key identifier of the resource
     */
    Color getColor(String key) throws NullPointerException;
    
    /*
     * Returns a border resource
     * @param key identifier of the resource
     */
    Border getBorder(String key);
    
}
