package qnext.external.services.skin;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.external.services.debug.Debug;
import qnext.external.services.ui.skin.border.InsetColorBorder;
import qnext.external.services.util.text.format.message.MessageFormatter;

/**
 * UiDefaults implementation that is based solely on a simple set of hard coded defaults.  This class just provides an
 * easy shared interface to get at these hard coded defaults.
 *
 */
public class DefaultUiDefaults implements UiDefaults
{
    /**
     * Raw maps from uid to value; all puts reject a null uid but allow null values.
     */
    private final Map borders = new HashMap();
    private final Map strings = new HashMap();
    private final Map colors = new HashMap();
    private final Map icons = new HashMap();
    private final Map styles = new HashMap();

    // Debugging aids to identify missing resources.
    protected final boolean logMissing;
    
    /**
     * Create DefaultUiDefaults with logging defined by logMissing.
     * @param logMissing Indicates whether missing resource error should be reported to the error handler.
     */
    public DefaultUiDefaults( boolean logMissing )
    {
        // Maps are initialised by field initialisers before this body runs.
        super();

        this.logMissing = logMissing;
        
        // String.
        putString( DEFAULT_STRING_UID, UNKNOWN_STRING );
        // Colors.
        putColor( DEFAULT_COLOR_UID, Color.RED );
        putColor( ALTERNATE_ROW_COLOR_UID, Color.BLUE );
        putColor( FOCUS_COLOR_UID, Color.BLUE );
        // Rollover fill and border are light blues given as RGB hex components.
        putColor( ROLLOVER_COLOR_UID, new Color(0xEF, 0xF8, 0xFD) );
        putColor( ROLLOVER_BORDER_COLOR_UID, new Color(0xD8, 0xF0, 0xFA) );
        
        putColor( ERROR_STATUS_COLOR_UID, new Color( 128, 0, 0 ) );
        // Borders.
        putBorder( DEFAULT_BORDER_UID, new LineBorder( Color.ORANGE, 1 ) );
        putBorder( INSET_BORDER_UID, new LineBorder(new Color(128, 128, 128), 1) );

        putBorder( CELL_FOCUS_BORDER_UID, createFocusBorder( 1, 1, 1, 1, false, false ) );
        putBorder( CELL_NO_FOCUS_BORDER_UID, BorderFactory.createEmptyBorder(1, 1, 1, 1) );
        
        putBorder( TABLE_FOCUS_LEFT_BORDER_UID, createFocusBorder( 1, 3, 1, 3, false, true ) );
        putBorder( TABLE_FOCUS_MIDDLE_BORDER_UID, createFocusBorder( 1, 3, 1, 3, true, true ) );
        putBorder( TABLE_FOCUS_RIGHT_BORDER_UID, createFocusBorder( 1, 3, 1, 3, true, false ) );
        // The default lead cell focus border for any table not supporting the joined borders.
        putBorder( TABLE_FOCUS_BORDER_UID, createFocusBorder( 1, 3, 1, 3, false, false ) );
        putBorder( TABLE_NO_FOCUS_BORDER_UID, BorderFactory.createEmptyBorder(1, 3, 1, 3) );
        
        // Get the normal input border from the UIManager defaults.
        putBorderFromUi(INPUT_BORDER_UID, "TextField.border");
        
        putBorder( ROLLOVER_BORDER_UID, createRolloverBorder( 1, 3, 1, 3, false, false ) );
        putBorder( ROLLOVER_LEFT_BORDER_UID, createRolloverBorder( 1, 3, 1, 3, false, true ) );
        putBorder( ROLLOVER_RIGHT_BORDER_UID, createRolloverBorder( 1, 3, 1, 3, true, false ) );
        putBorder( ROLLOVER_MIDDLE_BORDER_UID, createRolloverBorder( 1, 3, 1, 3, true, true ) );
        
        // Styles.
        // The default style comes from the default style context.
        putStyle( DEFAULT_STYLE_UID, StyleContext.getDefaultStyleContext().getStyle("default") );
    }

    /**
     * Get a static non-formatted string as defined in the hard coded table.
     * @param uidString The string identifier to lookup.
     * @return The hard coded, non-formatted string or UNKNOWN_STRING if none matches.
     */
    @Override
    public String getString(String uidString)
    {
        // Passing null args returns the table entry unformatted.
        return getFormattedString(uidString, null);
    }

    /**
     * Get a formatted string with the specified identifier from the local string table.
     * @param uidString The string identifier to lookup.
     * @param args The objects to substitute in the string.
     * @return The hard coded, formatted string or UNKNOWN_STRING if none matches uidString.
     */
    @Override
    public String getFormattedString(String uidString, Object[] args)
    {
        String string = (String)strings.get(uidString);
        // Formatting only happens for a found string with non-null args.
        if( null != string && null != args )
        {
            string = MessageFormatter.format(string, args);
        }
        if( null == string )
        {
            if( logMissing )
            {
                logWarning("Cannot find string " + uidString);
            }

            // Never returns null, even for a null uid.
            string = UNKNOWN_STRING;
        }

        return string;
    }

    /**
     * Get a default hard coded color from our internal colors map.  If there is no default, return the default color.
     * This should generally only ever be one of the colors defined above, though that is not a requirement.
     * @param uidColor The color identifier to find.
     * @return The requested color, or DEFAULT_COLOR if none carries that identifier.
     */
    @Override
    public Color getColor(String uidColor)
    {
        Color color = (Color)colors.get(uidColor);
        if( null == color )
        {
            if( logMissing )
            {
                logWarning("Cannot find default color: " + uidColor);
            }

            // Red for any unknown uid, so missing colors are visible; could be null only if a
            // subclass overwrote the default entry.
            color = (Color)colors.get(DEFAULT_COLOR_UID);
        }

        return color;
    }

    /**
     * Get a default hard coded Border from our internal border map.  If there is no border, return the default border.
     * @param uidBorder The border identifier to find.
     * @return The requested border, or the default border otherwise.
     */
    @Override
    public Border getBorder(String uidBorder)
    {
        Border border = (Border)borders.get(uidBorder);
        if( null == border )
        {
            if( logMissing )
            {
                logWarning("Cannot find default border: " + uidBorder);
            }

            // An entry stored as null, such as a missing UIManager border, also falls back here.
            border = (Border)borders.get(DEFAULT_BORDER_UID);
        }

        return border;
    }

    /**
     * Get an icon for the specified icon identifier immediately from our local map of icons.
     * @param uidIcon The identifier of the Icon to locate.
     * @return An instance of the requested Icon or null if none had been defined.
     */
    @Override
    public Icon getIcon(String uidIcon)
    {
        Icon icon = (Icon)icons.get(uidIcon);

        if( null == icon && logMissing )
        {
            logWarning("Cannot find default icon: " + uidIcon);
        }

        // No default icon; null is returned for any miss.
        return icon;
    }

    /**
     * Get a style for the specified uid from the styles map.
     * @param uidStyle The style identifier to use when locating the Style.
     * @return The AttributeSet for the specified uid, or the default style if the uid had no style.
     */
    @Override
    public AttributeSet getStyle(String uidStyle)
    {
        AttributeSet style = (AttributeSet)styles.get(uidStyle);
        if( null == style )
        {
            if( logMissing )
            {
                logWarning("Cannot find default style: " + uidStyle);
            }

            // Falls back to the style stored under DEFAULT_STYLE_UID.
            style = (AttributeSet)styles.get(DEFAULT_STYLE_UID);
        }

        return style;
    }

    //**** Static non-formatted string table ****//

    protected final void putString(String uid, String string) throws NullPointerException
    {
        if( null == uid )
        {
            throw new NullPointerException("uidString");
        }

        strings.put(uid, string);
    }
    
    //**** Borders ****//
    protected final void putBorder(String uid, Border border)
    {
        if( null == uid )
        {
            throw new NullPointerException("uidBorder");
        }
        
        // Duplicates are logged but the new border still replaces the old one.
        if( borders.containsKey(uid))
        {
            logWarning("Border already exists: " + uid);
        }

        borders.put( uid, border );
    }

    protected void putBorderFromUi(String uid, String uiUid)
    {
        if( null == uiUid )
        {
            throw new NullPointerException("uidBorderUI");
        }

        Border border = UIManager.getBorder(uiUid);
        if( null == border && logMissing )
        {
            logWarning("Cannot find border with uid: " + uiUid);
        }

        putBorder(uid, border);
    }
    
    //**** Color table ****//
    protected final void putColor(String uid, Color color)
    {
        if( null == uid )
        {
            throw new NullPointerException("uidColor");
        }

        colors.put(uid, color);
    }

    
    //**** Icon map ****//
    protected final void putIcon(String uid, Icon icon)
    {
        if( null == uid )
        {
            throw new NullPointerException("uidIcon");
        }
        
        icons.put(uid, icon);
    }

    // Manage our Style table.
    protected final void putStyle(String uid, AttributeSet style)
    {
        if( null == uid )
        {
            throw new NullPointerException("uidStyle");
        }
        
        styles.put(uid, style);
    }
    
    protected void logWarning( String msg )
    {
        if( logMissing )
        {
            Debug.printLevel(msg, Debug.ErrorLevel.WARNING, false);
        }
    }

    /**
     * Create a SimpleAttributeSet with the specified style constants.
     * @param color The foreground color to set.
     * @param bold Indicates if the Bold attribute should be set.
     * @param italic Indicates if the Italic attribute is to be set.
     * @param underline Indicates if the Underline attribute is to be set.
     */
    public static final AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline)
    {
        SimpleAttributeSet style = new SimpleAttributeSet();

        // A null color here comes from a missing focus color and is passed straight to
        // StyleConstants.
        StyleConstants.setForeground(style, color);
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        StyleConstants.setUnderline(style, underline);
        
        return style;
    }

    protected Border createBorder( Color color, int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight )
    {
        return new InsetColorBorder(color, top, left, bottom, right, joinLeft, joinRight);
    }

    protected Border createFocusBorder( int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight )
    {
        return createBorder( getColor(FOCUS_COLOR_UID), top, left, bottom, right, joinLeft, joinRight );
    }
    
    protected Border createRolloverBorder( int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight )
    {
        return createBorder(getColor(ROLLOVER_BORDER_COLOR_UID), top, left, bottom, right, joinLeft, joinRight);
    }
}
