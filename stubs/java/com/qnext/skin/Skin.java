/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The loaded skin: a string table ({@code strings.properties}) and frame views, both read from
 * the class path folder that the host names.
 */
public class Skin
{
    public final SkinMenu skinMenu = new SkinMenu(this);
    public final SkinUtility utility = new SkinUtility(this);
    final String basePath;
    private final Properties strings = new Properties();

    public Skin(String basePath)
    {
        this.basePath = basePath;
        try (InputStream in = Skin.class.getClassLoader().getResourceAsStream(basePath + "/strings.properties"))
        {
            if (null != in)
            {
                strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String findStringTableEntry(String key)
    {
        return findStringTableEntry(key, false);
    }

    /** @return the entry, or null when the table has none */
    public String findStringTableEntry(String key, boolean logMissing)
    {
        return strings.getProperty(key);
    }

    /** The string table's entry for the key, or the key itself when there is none. */
    String text(String key)
    {
        String s = findStringTableEntry(key);
        return (null != s) ? s : key;
    }

    public Color getFocusColor()
    {
        return new Color(51, 102, 204);
    }

    public Color getRolloverColor()
    {
        return new Color(220, 230, 245);
    }

    public Color getRolloverBorderColor()
    {
        return new Color(120, 150, 200);
    }

    public String getProperty(String key)
    {
        return null;
    }

    public String findConstant(String key)
    {
        return null;
    }

    public FrameBorder findBorder(String key)
    {
        return null;
    }

    public static Icon findImage(String key, boolean logMissing)
    {
        return null;
    }

    public ComponentTemplate findTemplate(String key)
    {
        return new ComponentButton();
    }

    /** An action "uid=true|false" enables or disables that component of the frame. */
    public void performStateAction(SkinFrame frame, String action)
    {
        int eq = action.indexOf('=');
        InstanceQuery q = frame.getSkinContentPane().findComponent(action.substring(0, eq));
        if (null != q)
        {
            ((JComponent)q.getBaseComponent()).setEnabled(Boolean.parseBoolean(action.substring(eq + 1)));
        }
    }
}
