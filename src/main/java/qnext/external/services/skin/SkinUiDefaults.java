package qnext.external.services.skin;

import com.qnext.skin.FrameBorder;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinBorder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleContext;

import org.xml.sax.SAXException;

import qnext.external.services.debug.Debug;
import qnext.external.services.ui.skin.border.InsetColorBorder;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.util.text.format.message.MessageFormatter;

/**
 * UiDefaults implementation based on the Skin: strings, colors, icons and frame borders.  Anything the skin does not
 * provide is looked up in the fallback instance.
 *
 */
public class SkinUiDefaults implements UiDefaults
{
    /**
     * The whole style string must match, and a matching value must end its forecolor entry with a
     * semicolon, e.g. "forecolor=0,0,255;bold=true;". Each part is at most three digits, so 999
     * can still match and then fails in the Color constructor.
     */
    private final Pattern forecolorPattern = Pattern.compile(".*forecolor=(\\d{1,3}),(\\d{1,3}),(\\d{1,3});.*");
    
	/**
	 * Maps uid to Border; a uid may map to null when a frame border was missing, and getBorder
	 * then returns that null without asking the fallback.
	 */
	private final Map borders = new HashMap();
    private final Map styles = new HashMap();

    /**
     * Never null; the constructor rejects a null skin.
     */
    protected final Skin skin;

    protected final boolean logMissing;
    /**
     * May be null, in which case lookups that miss in the skin return null or the default values
     * below.
     */
    protected final UiDefaults fallback;
    
    /**
     * Create SkinUiDefaults using skin.
     * @param skin The Skin instance to wrap.
     * @throws NullPointerException if skin is null.
     */
    public SkinUiDefaults(Skin skin) throws NullPointerException
    {
        // Logging on, no fallback.
        this(skin, true, null);
    }

    /**
     * Create SkinUiDefaults using skin.
     * @param skin The Skin instance to wrap.
     * @param logMissing Indicates whether missing resource error should be reported to the error handler.
     * @param fallback The UiDefaults to query for anything the skin does not provide.
     * @throws NullPointerException if skin is null.
     */
    public SkinUiDefaults(Skin skin, boolean logMissing, UiDefaults fallback) throws NullPointerException
    {
        // Fields must be set before the borders are built, because createFocusBorder and
        // createRolloverBorder call getColor, which reads skin and fallback.
        super();
        
        if (null == skin)
        {
            throw new NullPointerException("skin");
        }

        this.skin = skin;
        this.logMissing = logMissing;
        this.fallback = fallback;
        
        // Build the focus and rollover borders from the skin colors.
        putBorder(CELL_FOCUS_BORDER_UID, createFocusBorder(1, 1, 1, 1, false, false));
        putBorder(CELL_NO_FOCUS_BORDER_UID, BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        // Left, middle and right variants differ only in which sides are joined to a neighbouring
        // cell.
        putBorder(TABLE_FOCUS_LEFT_BORDER_UID, createFocusBorder(1, 3, 1, 3, false, true));
        putBorder(TABLE_FOCUS_MIDDLE_BORDER_UID, createFocusBorder(1, 3, 1, 3, true, true));
        putBorder(TABLE_FOCUS_RIGHT_BORDER_UID, createFocusBorder(1, 3, 1, 3, true, false));
        putBorder(TABLE_FOCUS_BORDER_UID, createFocusBorder(1, 3, 1, 3, false, false));
        putBorder(TABLE_NO_FOCUS_BORDER_UID, BorderFactory.createEmptyBorder(1, 3, 1, 3));
        
        // The rollover borders use the rollover border color, not the focus color.
        putBorder(ROLLOVER_BORDER_UID, createRolloverBorder(1, 3, 1, 3, false, false));
        putBorder(ROLLOVER_LEFT_BORDER_UID, createRolloverBorder(1, 3, 1, 3, false, true));
        putBorder(ROLLOVER_RIGHT_BORDER_UID, createRolloverBorder(1, 3, 1, 3, true, false));
        putBorder(ROLLOVER_MIDDLE_BORDER_UID, createRolloverBorder(1, 3, 1, 3, true, true));
    	
        // The input and inset borders come from the skin's frame borders.
        loadFrameBorder(INPUT_BORDER_UID);
        // A missing frame border is still stored, as null, under its uid.
        loadFrameBorder(INSET_BORDER_UID);
    }

    /**
     * Get the specified string resource from the skin.  If the skin reports an unknown string id, we look in the
     * fallback UiDefaults.
     * @param uid The string identifier to lookup.
     * @return The specified string, or "???" if it cannot be found anywhere.
     */
    @Override
    public String getString(String uid)
    {
        // The second argument is passed as true.
        String string = skin.findStringTableEntry(uid, true);
        if (null == string)
        {
            if( logMissing )
            {
                logWarning("Cannot find skin string " + uid);
            }

            // The miss is logged before the fallback is asked, so a warning appears even when the
            // fallback supplies the string.
            if( null != fallback )
            {
                string = fallback.getString(uid);
            }

            if (null == string)
            {
                // Callers never receive null from this method.
                string = UNKNOWN_STRING;
            }
        }

        return string;
    }

    /**
     * Get the specified string resource from the skin, after formatting it with the specified arguments.
     * @param uid The string identifier to lookup.
     * @param parameters The objects to substitute in the string.
     * @return The specified string, or "???" if it cannot be found anywhere.
     */
    @Override
    public String getFormattedString(String uid, Object[] parameters)
    {
        String string = getString(uid);
    	String formatted;
        // getString never returns null, so in practice this branch is always taken and a missing
        // uid is formatted from "???".
        if (null != string)
        {
        	formatted = MessageFormatter.format(string, parameters);
        }
        else
        {
        	formatted = UNKNOWN_STRING;
        }
    	
    	return formatted;
    }
    
    /**
     * Get a skin color with the specified identifier:
     * <li>The focus, rollover and rollover border colors are taken directly from the skin.
     * <li>Otherwise the skin properties are queried using the uidColor as the property name.
     * <li>Next the skin constants are checked for an entry with the uid.
     * <li>If those both fail, then null is returned or we fall back to the fallback to find the color.
     * @param uidColor The color identifier to use when locating the skin color.
     * @return The Color for the specified uid or null if none could be found.
     */
    @Override
    public Color getColor(String uidColor)
    {
        // Unlike the other getters, a null uid is rejected here.
        if( null == uidColor )
        {
            throw new NullPointerException("uidColor");
        }
        
        Color color = null;
        if (uidColor.equals(FOCUS_COLOR_UID))
        {
            color = skin.getFocusColor();   

        }
        else if( uidColor.equals(ROLLOVER_COLOR_UID) )
        {
            color = skin.getRolloverColor();
        }
        else if( uidColor.equals(ROLLOVER_BORDER_COLOR_UID) )
        {
            color = skin.getRolloverBorderColor();
        }
        else
        {
            // First check if we have a color value where the uid is the actual name of the color property in the skin
            String colorValue = skin.getProperty(uidColor);

            // Skin properties take precedence over constants with the same name.
            if( null == colorValue )
            {
                // Next see if we can find anything in the constants.
                colorValue = skin.findConstant(uidColor);
            }

            if( null != colorValue )
            {
                try 
                {
                    // Parse the color value found in the skin.
                    color = ColorParser.parseColor(colorValue, null);
                } 
                catch( SAXException e ) 
                {
                    // A parse failure is reported at error level regardless of logMissing, and
                    // color stays null so the fallback is still asked.
                    Debug.printLevel("Color '" + uidColor + "' contains not valid data: " + colorValue + ": " + e.toString(), Debug.ErrorLevel.ERROR, false);
                }
            }
            else if( logMissing )
            {
                logWarning("Cannot find skin color with uid: " + uidColor);
            }
        }

        // The fallback is also asked when the skin's focus or rollover color is null.
        if (null == color && null != fallback )
        {
            color = fallback.getColor(uidColor);
        }
        
        return color;
    }

    /**
     * Get a Border for the specified uid from our internal border map, or fall back to the fallback UiDefaults.
     * @param uidBorder The border identifier to use when locating the Border.
     * @return The requested Border instance or null if none has been defined.
     */
    @Override
    public Border getBorder(String uidBorder)
    {
    	Border border = null;
    	// First look in our own border map, where frame borders are cached as well.
    	if( borders.containsKey(uidBorder) ) 
    	{
    		border = (Border)borders.get(uidBorder);
    	}
    	else
    	{
    		// This warning is still subject to logMissing inside logWarning.
    		logWarning("Cannot find skin border with uid: " + uidBorder);
    		
    		if( null != fallback )
    		{
    			border = fallback.getBorder( uidBorder );
    		}
    	}
    	return border;
    }

    /**
     * Get the Icon corresponding to the uid from the skin.
     * @param uidIcon The icon key to lookup in the skin.
     * @return The Icon instance for the specified uid or null if none is defined.
     */
    @Override
    public Icon getIcon(String uidIcon)
    {
        // Icons come from a static Skin lookup, not from this instance's skin.
        Icon icon = Skin.findImage(uidIcon, false);

        if( null == icon )
        {
            if( logMissing )
            {
                logWarning("Cannot find skin icon with uid: " + uidIcon);
            }
            
            if( null != fallback )
            {
                icon = fallback.getIcon(uidIcon);
            }
        }

        return icon;
    }

    /**
     * Get the style for the specified uid from the styles map, the fallback, or the default style context.
     * @param uidStyle The style identifier to use when locating the style.
     * @return The AttributeSet for the specified uid.
     */
    @Override
    public AttributeSet getStyle(String uidStyle)
    {
        // Only styles added through putStyle or loadStyle are found here.
        AttributeSet style = (AttributeSet)styles.get(uidStyle);
        if (null == style)
        {
        	logWarning("Cannot find skin style with uid: " + uidStyle);
            if( null != fallback )
            {
                // Fall back to the fallback style if we didn't get one from the skin.
                style = fallback.getStyle(uidStyle);
            }
        	else
        	{
        		// Use the default style of the default style context.
        		style = StyleContext.getDefaultStyleContext().getStyle("default");
        	}
        }

        return style;
    }
    
    // Manage our border map
    protected final void putBorder(String uidBorder, Border border)
    {
        if( null == uidBorder )
        {
            throw new NullPointerException("uidBorder");
        }
        
    	// Replaces any earlier border for the same uid without warning.
    	borders.put( uidBorder, border );
    }
    
    /**
     * Load the skin frame border with the specified uid and put it in the borders map.
     * @param uidBorder The key to store the SkinBorder under.
     * @throws NullPointerException if uidBorder is null.
     */
    protected void loadFrameBorder( String uidBorder ) throws NullPointerException
    {
        if( null == uidBorder )
        {
            throw new NullPointerException("uidBorder");
        }
        
        Border skinBorder = null;
        
        FrameBorder frameBorder = skin.findBorder(uidBorder);
        if( null != frameBorder )
        {
            skinBorder = new SkinBorder(frameBorder);
        }
        else if( logMissing )
        {
            logWarning("Cannot find frame border with uid: " + uidBorder );
        }
        
        // Cache whatever was generated, null or not.
        putBorder( uidBorder, skinBorder );
    }

    protected void putStyle(String uidStyle, AttributeSet style)
    {
        if( null == uidStyle )
        {
            throw new NullPointerException("uidStyle");
        }
        
        styles.put(uidStyle, style);
    }

    /**
     * Prepare the specified style.  Parse the forecolor, bold, italic and underline from the
     * style such that the style reflects the new information.
     * @param styleUid The uid to query and load as a style.
     */
    protected void loadStyle(String styleUid)
    {
        // Look up the style property in the skin.
        String styleConst = skin.getProperty(styleUid);
        // Without the property no style is stored, so getStyle falls back later.
        if( null == styleConst )
        {
            logWarning("Cannot find skin style property: " + styleUid);
            return;
        }

        try 
        {
            // Single match pattern that fetches out values in order.
            Matcher m = forecolorPattern.matcher(styleConst);

            // bold, italic and underline are only read when the forecolor part matches.
            if( true == m.matches() )
            {
                int red = Integer.parseInt(m.group(1));
                int green = Integer.parseInt(m.group(2));
                int blue = Integer.parseInt(m.group(3));
                
                Color color = new Color(red, green, blue);
                // Flags are plain substring checks; a missing or false flag leaves the attribute
                // off.
                boolean bold = (-1 != styleConst.indexOf("bold=true;"));
                boolean italic = (-1 != styleConst.indexOf("italic=true;"));
                boolean underline = (-1 != styleConst.indexOf("underline=true;"));

                putStyle(styleUid, createStyle(color, bold, italic, underline));
            }
            else
            {
                logWarning("Style value '" + styleConst + "' does not match pattern: " + forecolorPattern);
            }
        } 
        catch(NumberFormatException e )
        {
            logWarning("Invalid style value: " + styleConst + ": " + e.toString());
        }
        catch(RuntimeException re)
        {
            logWarning("Invalid style value: " + styleConst + ": " + re.toString());
        }
    }

    /**
     * Create a SimpleAttributeSet with the specified style constants.
     * @param color The foreground color to set.
     * @param bold Indicates if the Bold attribute should be set.
     * @param italic Indicates if the Italic attribute is to be set.
     * @param underline Indicates if the Underline attribute is to be set.
     */
    protected AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline)
    {
        return DefaultUiDefaults.createStyle(color, bold, italic, underline);
    }

    protected Border createBorder( Color color, int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight )
    {
        return new InsetColorBorder(color, top, left, bottom, right, joinLeft, joinRight);
    }

    protected Border createFocusBorder( int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight )
    {
        // The color may be null if neither skin nor fallback supplies one.
        return createBorder( getColor(FOCUS_COLOR_UID), top, left, bottom, right, joinLeft, joinRight );
    }
    
    protected Border createRolloverBorder( int top, int left, int bottom, int right, boolean joinLeft, boolean joinRight )
    {
        return createBorder( getColor(ROLLOVER_BORDER_COLOR_UID), top, left, bottom, right, joinLeft, joinRight );
    }
        

    protected void logWarning( String msg )
    {
        // Every warning is suppressed when logMissing is false, including ones whose callers did
        // not check it.
        if( logMissing )
        {
            Debug.printLevel(msg, Debug.ErrorLevel.WARNING, false);
        }
    }
}
