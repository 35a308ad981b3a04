package qnext.external.services.skin;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;

/**
 * This extension of StringResources references such things as colors and borders with a compiled identifier. The
 * constants in this interface must be manually matched to the same values in the skin.
 *
 */
public interface UiDefaults extends StringResources
{
    /**
     * Used by DefaultUiDefaults as the color returned for any unknown uid.
     */
    String DEFAULT_COLOR_UID = "IDC_DEFAULT";

    String ALTERNATE_ROW_COLOR_UID = "Service.Color.List.Alternate";

    /**
     * Values must match the names used in the skin; changing one silently breaks the lookup.
     */
    String FOCUS_COLOR_UID = "Service.Color.Focus";
    String ROLLOVER_COLOR_UID = "Color.Rollover";
    String ROLLOVER_BORDER_COLOR_UID = "Color.Border.Rollover";
    
    String ERROR_STATUS_COLOR_UID = "Status.Error.Color";
    
    /**
     * Used by DefaultUiDefaults as the border returned for any unknown uid.
     */
    String DEFAULT_BORDER_UID = "IDB_DEFAULT";
    String CELL_FOCUS_BORDER_UID = "Border.Cell.Focus";
    String CELL_NO_FOCUS_BORDER_UID = "Border.Cell.NoFocus";
    // The standard inset border.
    String INSET_BORDER_UID = "Border.Inset";

    String TABLE_FOCUS_BORDER_UID = "Border.Lead.Table.Focus";
    String TABLE_NO_FOCUS_BORDER_UID = "Border.Lead.Table.NoFocus";

    // The table cell borders for the three different table focus locations.
    String TABLE_FOCUS_LEFT_BORDER_UID = "Border.Lead.Table.Focus.Left";
    /**
     * Focus borders for cells that join a neighbour on the left, both sides, or the right.
     */
    String TABLE_FOCUS_MIDDLE_BORDER_UID = "Border.Lead.Table.Focus.Middle";
    String TABLE_FOCUS_RIGHT_BORDER_UID = "Border.Lead.Table.Focus.Right";

    // The input border.
    String INPUT_BORDER_UID = "Border.Input";
    
    // The rollover borders for lists and general use.
    String ROLLOVER_BORDER_UID = "Border.Rollover";
    String ROLLOVER_LEFT_BORDER_UID = "Border.Rollover.Left";
    String ROLLOVER_RIGHT_BORDER_UID = "Border.Rollover.Right";
    String ROLLOVER_MIDDLE_BORDER_UID = "Border.Rollover.Middle";

    /**
     * DefaultUiDefaults stores no icons, so these resolve only through a skin.
     */
    String FOLDER_CLOSED_SMALL_ICON_UID = "Image.Folder.Closed.Small";
    String FOLDER_CLOSED_LARGE_ICON_UID = "Image.Folder.Closed.Large";
    String FILE_SMALL_ICON_UID = "Image.File.Small";
    String FILE_LARGE_ICON_UID = "Image.File.Large";

    // The default style to use if there isn't a specific one we want.
    String DEFAULT_STYLE_UID = "IDA_DEFAULT";

    /**
     * Get a Color with the provided skin identifier or null if none has been defined.  The uidColor should generally be
     * one of the known *_COLOR_UID constants.
     * @param uidColor The color identifier.
     * @return The Color or null if none has been defined.
     */
    Color getColor(String uidColor);

    /**
     * Get a Border with the provided skin identifier or null if none exists.  The uidBorder should generally be one of
     * the known *_BORDER_UID identifiers.
     * @param uidBorder The border identifier.
     * @return The Border instance for the specified identifier or null if none exists.
     */
    Border getBorder(String uidBorder);
    
    /**
     * Get an instance of the specified Icon, if it exists.
     * @param iconUid The icon identifier to look up.
     * @return The requested icon or null if it doesn't exist.
     */
    Icon getIcon(String iconUid);

    /**
     * Get an AttributeSet for the specified style uid, or null if the implementation was unable to find an AttributeSet
     * to return.
     * @param styleUid The style identifier for the style to get.
     * @return The AttributeSet for the specified style.
     */
    AttributeSet getStyle(String styleUid);
}
