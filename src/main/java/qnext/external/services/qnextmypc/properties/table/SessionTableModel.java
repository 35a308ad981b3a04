/*
 * Adapts a list of AccountRow objects to a Swing table, mapping each of the four column indices to
 * one row accessor in getValueAt. Rows change only through replaceRows, which swaps the whole list
 * under the list's lock and then fires a full data-changed event; setValueAt always throws. Reads
 * of size, single rows and name lookups take the same lock, so they never see a half-replaced
 * list. replaceRows first calls the log's event-thread check.
 */
package qnext.external.services.qnextmypc.properties.table;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.qnextmypc.MyPCLog;

/**
 * Provides an immutable table model over a list of rows.
 */
final class SessionTableModel extends AbstractTableModel
{
    /**
     * Column indices matched by the switch in getValueAt; the column count comes from the names
     * array, so it should hold four names.
     */
    public static final int COLUMN_NAME         = 0;
    public static final int COLUMN_SHARED_WITH  = 1;
    public static final int COLUMN_CONTROL      = 2;
    public static final int COLUMN_STATE        = 3;

    private final String[] columnNames;
    /**
     * Every access to this list, reads included, synchronizes on the list itself.
     */
    private final List rows;

    public SessionTableModel(final String[] columnNames)
    {
        this.columnNames = columnNames;
        this.rows = new LinkedList();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        synchronized (rows)
        {
            return rows.size();
        }
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
        final AccountRow row;

        synchronized (rows)
        {
            // LinkedList.get walks the list, and an out-of-range rowIndex throws
            // IndexOutOfBoundsException.
            row = (AccountRow) rows.get(rowIndex);
        }

        final String val;

        switch (columnIndex)
        {
            case COLUMN_NAME:
                val = row.getName();
                break;

            case COLUMN_SHARED_WITH:
                val = row.getAccess();
                break;

            case COLUMN_CONTROL:
                val = row.getPermission();
                break;

            // The state column reads getAccountId, which for SharedSessionRow returns the
            // connection-state text.
            case COLUMN_STATE:
                val = row.getAccountId();
                break;

            default:
                throw new IllegalArgumentException("Invalid column: " + columnIndex);
        }

        return val;
    }

    public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
    {
        throw new IllegalStateException("Table is immutable");
    }

    void replaceRows(final Collection newRows)
    {
    	MyPCLog.getInstance().checkEventThread("SrvGuiEdit");
        synchronized (rows)
        {
            rows.clear();
            rows.addAll(newRows);
        }

        // Fired outside the lock, so listeners that read the model back do not run while the list
        // monitor is held.
        fireTableDataChanged();
    }

    AccountRow getRow(final int rowIndex)
    {
        final AccountRow row;

        synchronized (rows)
        {
            row = (AccountRow) rows.get(rowIndex);
        }

        return row;
    }

    int indexOfName(final String name)
    {
        synchronized (rows)
        {
            for (int i = 0; i < rows.size(); i++)
            {
                final AccountRow row = (AccountRow) rows.get(i);

                // Returns the first match, so duplicate names yield the lowest index; no match
                // gives -1.
                if (row.getName().equals(name)) return i;
            }
        }

        return -1;
    }
}
