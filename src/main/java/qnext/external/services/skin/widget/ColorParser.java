package qnext.external.services.skin.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.xml.sax.SAXException;

import qnext.external.services.debug.Debug;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Static helpers for skinned components: colour values, the event thread and the table look.
 */
public final class ColorParser
{
	private ColorParser()
	{
	}

	/**
	 * Parses "r,g,b[,a]" (decimal), "#RRGGBB" or "0xRRGGBB".
	 * @return def for a null or empty value
	 * @throws SAXException when the value is malformed
	 */
	public static Color parseColor(String value, Color def) throws SAXException
	{
		// A null value, or one of only whitespace, gives def.
		if ((null == value) || (0 == value.trim().length()))
		{
			return def;
		}
		String v = value.trim();
		try
		{
			if (v.startsWith("#"))
			{
				// The hex forms are always opaque. "#7FFF0000" loses its top byte, and "#80FF0000"
				// overflows parseInt and is rejected.
				return new Color(Integer.parseInt(v.substring(1), 16));
			}
			if (v.startsWith("0x") || v.startsWith("0X"))
			{
				return new Color(Integer.parseInt(v.substring(2), 16));
			}
			String[] parts = v.split(",");
			if ((parts.length < 3) || (parts.length > 4))
			{
				throw new SAXException("Not a color: " + value);
			}
			// Alpha defaults to 255 when only r,g,b are given.
			int[] c = new int[] {0, 0, 0, 255};
			for (int n = 0; n < parts.length; n++)
			{
				c[n] = Integer.parseInt(parts[n].trim());
			}
			return new Color(c[0], c[1], c[2], c[3]);
		}
		catch (IllegalArgumentException e)
		{
			throw new SAXException("Not a color: " + value, e);
		}
	}

	public static SkinAPI getSkinAPI(BaseAPI api)
	{
		return (null == api) ? null : api.skin;
	}

	/**
	 * One-time setup before the first skinned component; nothing is needed.
	 */
	public static void initialize()
	{
	}

	/**
	 * Always deferred to the event thread, even when called on it.
	 */
	public static void invokeLater(Runnable task)
	{
		SwingUtilities.invokeLater(task);
	}

	/**
	 * Runs the task on the event thread and waits for it; a failure is logged.
	 */
	public static void runOnEdt(Runnable task)
	{
		// Runs directly when already on the event thread, because invokeAndWait throws there.
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(task);
		}
		catch (InterruptedException e)
		{
			// Sets the interrupt flag again so the caller can still see it.
			Thread.currentThread().interrupt();
			Debug.logExceptionAtLevel(e, Debug.ErrorLevel.ERROR);
		}
		catch (InvocationTargetException e)
		{
			// Logs the task's own exception rather than the wrapper; the caller gets no exception.
			Debug.logExceptionAtLevel(e.getCause(), Debug.ErrorLevel.ERROR);
		}
	}

	/**
	 * Gives a table the skin's look: colours, font and row height.
	 */
	public static void styleTable(JTable table)
	{
		table.setFont(UIManager.getFont("Table.font"));
		table.setBackground(UIManager.getColor("Table.background"));
		table.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
		// Measured with the font set above: a 16-pixel font gives rows of 20.
		table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + 4);
		table.setPreferredScrollableViewportSize(new Dimension(420, 160));
	}

	public static void apply(JTable table)
	{
		styleTable(table);
	}
}
