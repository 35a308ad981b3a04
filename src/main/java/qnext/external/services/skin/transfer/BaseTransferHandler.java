/*
 * Accepts drops of the host's contact entries and passes each one to importEntry. Subclasses
 * accept more by adding flavours in addImportFlavors and handling them in importFlavor. The
 * flavour set is filled once in the constructor. canImport and importData both pick the first of
 * those flavours, in insertion order, that the drop offers.
 */
package qnext.external.services.skin.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.debug.Debug;

/**
 * Imports the host's user entries (a dragged contact); subclasses add flavours of their own
 * through addImportFlavors and importFlavor.
 */
public class BaseTransferHandler extends TransferHandler
{
	/**
	 * A contact dragged from the host.
	 */
	public static interface UserEntry
	{
		public String getUserName();

		public String getAccountId();
	}

	/**
	 * DataFlavor equality compares the MIME type and the representation class, so only a flavour
	 * carrying UserEntry matches.
	 */
	public static final DataFlavor USER_ENTRY_FLAVOR = new DataFlavor(UserEntry.class, "User entry");

	private final Set flavors = new LinkedHashSet();

	public BaseTransferHandler()
	{
		// This runs inside the superclass constructor, so an override executes before the
		// subclass's own fields are initialised and must not depend on them.
		addImportFlavors(flavors);
	}

	protected void addImportFlavors(Set flavors)
	{
		flavors.add(USER_ENTRY_FLAVOR);
	}

	/**
	 * @return true when this handler imported the data (a user entry)
	 */
	protected boolean importFlavor(JComponent c, DataFlavor f, Object t) throws ClassCastException
	{
		if (USER_ENTRY_FLAVOR.equals(f))
		{
			importEntry(c, (UserEntry)t);
			return true;
		}
		return false;
	}

	protected void importEntry(JComponent c, UserEntry entry)
	{
	}

	/**
	 * The handler's order decides the match, not the drop's order. The offered instance is
	 * returned, so getTransferData receives the source's own flavour object.
	 */
	private DataFlavor findFlavor(DataFlavor[] offered)
	{
		for (Object f : flavors)
		{
			for (DataFlavor o : offered)
			{
				if (o.equals(f))
				{
					return o;
				}
			}
		}
		return null;
	}

	@Override
	public boolean canImport(JComponent c, DataFlavor[] offered)
	{
		return null != findFlavor(offered);
	}

	@Override
	public boolean importData(JComponent c, Transferable t)
	{
		DataFlavor f = findFlavor(t.getTransferDataFlavors());
		if (null == f)
		{
			return false;
		}
		try
		{
			importFlavor(c, f, t.getTransferData(f));
			return true;
		}
		catch (Exception e)
		{
			// Any failure, such as a ClassCastException from an object of the wrong type or an
			// unsupported flavour, is logged as a warning and reported as false.
			Debug.logExceptionAtLevel(e, Debug.ErrorLevel.WARNING);
			return false;
		}
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		// Data from these components is exported only as a copy.
		return COPY;
	}
}
