/*
 * Backs a two-column Swing table of applications: column 0 holds the share type as a
 * ShareTypeEntry and is the only editable cell, and column 1 shows a name. Editing the type goes
 * through setValueAt to changeShareType. That method first resets the old sharing scope to none,
 * then applies the new scope the same way, firing a cell update for each row it touches. The scope
 * is every row with the same path key, every row with the same process id, or just this row.
 * setSharedApps and refreshApps replace the whole row list, refreshApps carrying old share types
 * onto new windows, and getSharedApps hands out clones of the sharing rows.
 */
package qnext.external.services.qnextmypc.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.MyPCMessageKeys;
import qnext.external.services.qnextmypc.remote.SharedApplication;
import qnext.external.services.qnextmypc.remote.WindowInfo;

final class SharedAppTableModel extends AbstractTableModel {
    /////////////////////////////////////////////////
    //
    //  SHARE TYPE ENTRY
    //
    /////////////////////////////////////////////////
    final static class ShareTypeEntry
    {
        /**
         * Share code written back to the application by setValueAt; one of the four codes
         * registered in the outer constructor.
         */
        private final int type;
        /**
         * Localized text returned by toString, so a table cell or list showing the entry displays
         * this label.
         */
        private final String label;
        
        /**
         * Private, so entries exist only as built by addShareType.
         */
        private ShareTypeEntry(int type, String label){
            this.type = type;
            this.label = label;            
        }
        
        private int getType(){
            return type;
        }
        
        public String toString(){
            return label;
        }
    }


    /////////////////////////////////////////////////
    //
    //  TABLE MODEL
    //
    /////////////////////////////////////////////////
    private final static boolean debug = MyPCLog.debugAccountGui;

    /**
     * Model-only codes beside SharedApplication.SHARE_WINDOW and SHARE_PROCESS; the switch
     * statements below use all four as case labels, so the four values must differ or the class
     * does not compile.
     */
    public static final int SHARE_NONE = 0;
    public static final int SHARE_PATH = 1;
    
    /**
     * Header texts; index 0 is the type column and index 1 the name column, matching getValueAt.
     */
    private final String[] columnNames;
    /**
     * SharedApplication objects in display order, so a row number is a list index; setSharedApps
     * and refreshApps refill this same list rather than assigning a new one.
     */
    private final List rows;
    /**
     * Keyed by the boxed int share code, valued by its ShareTypeEntry.
     */
    private Map typeEntries;

    public SharedAppTableModel(MyPCMessageKeys uiMessages){
        columnNames = new String[] {
            uiMessages.getString("MYPC.ACCOUNT.app.typeshare"),
            uiMessages.getString("MYPC.ACCOUNT.app.name")               
        };
        
        // Insertion order sets the order of getTypeEntries, so the choices appear as none, window,
        // process, then path. Every type getValueAt can meet must be added here, or it throws
        // IllegalStateException.
        typeEntries = new LinkedHashMap(4);
        addShareType(uiMessages, SHARE_NONE, "MYPC.ACCOUNT.app.typeshare.none");
        addShareType(uiMessages, SharedApplication.SHARE_WINDOW,  "MYPC.ACCOUNT.app.typeshare.window");
        addShareType(uiMessages, SharedApplication.SHARE_PROCESS, "MYPC.ACCOUNT.app.typeshare.process");
        addShareType(uiMessages, SHARE_PATH, "MYPC.ACCOUNT.app.typeshare.path");
        rows = new LinkedList();
    }
    
    /**
     * The int key is autoboxed; registering a code twice would replace its label but keep its
     * first position, as LinkedHashMap keeps insertion order on a repeated put.
     */
    private void addShareType(MyPCMessageKeys uiMessages, int type, String messageId){
        ShareTypeEntry entry = new ShareTypeEntry(type, uiMessages.getString(messageId));
        typeEntries.put(type, entry);
    }
    
    /**
     * Returns the map's live values view in insertion order, not a copy.
     */
    Collection getTypeEntries()
    {
        return typeEntries.values();
    }
    
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        synchronized(rows){
            return rows.size();
        }
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public boolean isCellEditable(int row, int column)
    {
        return (0 == column);
    }

    /**
     * A row outside 0 to getRowCount() minus one makes rows.get throw IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column)
    {
        SharedApplication app = (SharedApplication)rows.get(row);
        switch(column){
        case 0:
            int type = app.getSharedType(); 
            ShareTypeEntry entry = (ShareTypeEntry)typeEntries.get(type);
            if (null == entry){
                throw new IllegalStateException("Invalid share type: "+type);
            }
            return entry;
        case 1:
            // The name falls back from title to identifier to path to toString; for example, a row
            // with no title and no identifier but path /opt/app/run shows that path.
            String text = app.getAppTitle();
            if (null == text)
            {
                text = app.getAppIdentifier();
                if (null == text){
                    text = app.getAppPath();
                }
                if (null == text){
                    MyPCLog.getInstance().logInfo("SrvGUIAcc", "Cannot get any text description of: "+app);
                    text = app.toString();
                }
            }
            return text;
        default:
            throw new IllegalArgumentException("Invalid column: "+column);
        }
    }

    /**
     * The value must be a ShareTypeEntry, as column 0 holds; any other object fails the cast with
     * ClassCastException.
     */
    public void setValueAt(Object value, int row, int column)
    {
        switch(column){
        case 0:
            changeShareType(row, ((ShareTypeEntry)value).getType());
            break;
        default:
            throw new IllegalArgumentException("Not editable column: "+column);
        }
    }

    public SharedApplication getRow(int row)
    {
        return (SharedApplication)rows.get(row);
    }

    
    //////////////////////////////////////////////////////////
    //
    // CHANGE SHARING FLAG
    //
    //////////////////////////////////////////////////////////
    private void changeShareType(int row, int newType)
    {
        // Two phases: clear the old scope to none, then apply the new scope. For example, a row
        // shared by process 42 switched to window sets every row of process 42 to none, then only
        // this row to window.
        SharedApplication app = (SharedApplication)rows.get(row);
        int oldType = app.getSharedType();
        
        if (newType == oldType){
            if (debug) MyPCLog.getInstance().logTrace("SrvGUIAcc", "Share type is not changed: "+newType+" of "+app);
            return;
        }
        if (debug) MyPCLog.getInstance().logTrace("SrvGUIAcc", "Set share type "+newType+" of "+app);

        // Path and process id come from the edited row and drive both phases; only share types
        // change in between.
        String path = app.getAppPath();
        int processId = app.getProcessId();
        
        switch(oldType){
        case SHARE_PATH:
            setTypeForPath(path, SHARE_NONE);
            break;
        case SharedApplication.SHARE_PROCESS:
            setTypeForProcess(processId, SHARE_NONE);
            break;
        case SharedApplication.SHARE_WINDOW:
            // A window share covers only this row, so only this row is reset.
            applyShareType(app, SHARE_NONE, row);
            break;
        case SHARE_NONE:
            break;
        default:
            throw new IllegalStateException("Invalid old share type: "+oldType);
        }
        
        switch(newType){
        case SHARE_PATH:
            setTypeForPath(path, newType);
            break;
        case SharedApplication.SHARE_PROCESS:
            setTypeForProcess(processId, newType);
            break;
        case SharedApplication.SHARE_WINDOW:
            applyShareType(app, newType, row);
            break;
        // None touches only this row, since the old scope was already cleared above.
        case SHARE_NONE:
            applyShareType(app, newType, row);
            break;
        default:
            throw new IllegalArgumentException("Invalid new share type: "+newType);
        }
    }
    
    private void setTypeForPath(String path, int type)
    {
        // The counter moves with the iterator so each match fires an update for its own row index.
        int row = 0;
        for (Iterator ia = rows.iterator(); ia.hasNext(); row++)
        {
            SharedApplication app = (SharedApplication)ia.next();
            if (app.matchesAppKey(path)){
                applyShareType(app, type, row);
            }
        }
    }
    
    /**
     * Applies the type to every row with the same process id, for example all windows of one
     * process.
     */
    private void setTypeForProcess(int processId, int type)
    {
        int row = 0;
        for (Iterator ia = rows.iterator(); ia.hasNext(); row++)
        {
            SharedApplication app = (SharedApplication)ia.next();
            if (app.getProcessId() == processId){
                applyShareType(app, type, row);
            }
        }
    }
    
    /**
     * Writes the type into the application object itself and notifies listeners for column 0 of
     * the given row only.
     */
    private void applyShareType(SharedApplication app, int newType, int row)
    {
        // Only types other than none and path need a live window. A window id of 0 or a process id
        // of 0 forces the type down to none.
        if (SHARE_NONE != newType && SHARE_PATH != newType)
        {
            if (0 == app.getWindowId()){
                MyPCLog.getInstance().logInfo("SrvGUIAcc", "Cannot share not existing window: "+app);
                newType = SHARE_NONE;
            }
            if (0 == app.getProcessId()){
                MyPCLog.getInstance().logInfo("SrvGUIAcc", "Cannot share not existing process: "+app);
                newType = SHARE_NONE;
            }
        }
        app.setSharedType(newType);
        if (debug) MyPCLog.getInstance().logTrace("SrvGUIAcc", "Change share type "+newType+" of "+app);
        fireTableCellUpdated(row, 0);
    }
    


    //////////////////////////////////////////////////////////
    //
    // SHARED APPS
    //
    //////////////////////////////////////////////////////////
    boolean setSharedApps(List list)
    {
        MyPCLog.getInstance().checkEventThread("SrvGUIAcc");
        
        // Rows are cleared before the scan, so an early return on a desktop entry leaves the table
        // empty.
        rows.clear();
        if (null != list && list.size() > 0)
        {
            List sharedApps = new ArrayList(list.size());
            for (Iterator ia = list.iterator(); ia.hasNext();){
                SharedApplication app = (SharedApplication)ia.next();
                // Any desktop entry rejects the whole list: false is returned and listeners see an
                // empty table. Otherwise only entries whose isSharing is true are kept, and a null
                // or empty list also gives an empty table with true.
                if (true == app.isDesktop()){
                    fireTableDataChanged();
                    return false;
                }
                if (true == app.isSharing()){
                    sharedApps.add(app);
                }
            }
            rows.addAll(sharedApps);
        }
        if (debug) MyPCLog.getInstance().logTrace("SrvGUIAcc", Debug.format("Set shared app:", rows, 0));
        fireTableDataChanged();
        return true;
    }
    
    /**
     * Rebuilds the rows from the current non-desktop windows and carries each old row's share type
     * over, matching by path key, by process id for process shares, and by window id for window
     * shares.
     */
    void refreshApps(List list)
    {
        MyPCLog.getInstance().checkEventThread("SrvGUIAcc");
        
        // The list must be non-null and hold WindowInfo objects; each non-desktop window starts as
        // a new row with share type none.
        List newApps = new LinkedList();
        for (Iterator ia = list.iterator(); ia.hasNext();){
            WindowInfo wi = (WindowInfo)ia.next();
            if (false == wi.isDesktop()){
                newApps.add(new SharedApplication(wi, SHARE_NONE));
            }
        }
        
        // Apply the sharing types of the old rows to the new windows.
        for (int row = 0; row < rows.size(); row++)
        {
            SharedApplication app = (SharedApplication)rows.get(row);
            int shareType = app.getSharedType(); 
            switch(shareType){
            // Every new window whose key matches the old path gets the path share, so two matching
            // windows both take it.
            case SHARE_PATH:
                boolean existing = false;
                for (Iterator ia = newApps.iterator(); ia.hasNext();){
                    SharedApplication newApp = (SharedApplication)ia.next();
                    if (newApp.matchesAppKey(app.getAppPath())){
                        newApp.setSharedType(SHARE_PATH);
                        existing = true;
                    }
                }
                if (false == existing){
                    // With no matching window, a new row is made from the old path and identifier,
                    // so the path stays listed.
                    newApps.add(new SharedApplication(app.getAppPath(), null, app.getAppIdentifier(), 0, 0, 0, 2, 1, 0, 0, 0, 2));
                }
                break;
            case SharedApplication.SHARE_PROCESS:
                for (Iterator ia = newApps.iterator(); ia.hasNext();){
                    SharedApplication newApp = (SharedApplication)ia.next();
                    // Process ids are compared, so a process share reaches all new windows of the
                    // same process.
                    if (newApp.getProcessId() == app.getProcessId()){
                        newApp.setSharedType(SharedApplication.SHARE_PROCESS);
                    }
                }
                break;
            case SharedApplication.SHARE_WINDOW:
                for (Iterator ia = newApps.iterator(); ia.hasNext();){
                    SharedApplication newApp = (SharedApplication)ia.next();
                    if (newApp.getWindowId() == app.getWindowId()){
                        newApp.setSharedType(SharedApplication.SHARE_WINDOW);
                    }
                }
                break;
            case SHARE_NONE:
                break;
            default:
                // An unknown code is logged and dropped, because new rows start as none.
                MyPCLog.getInstance().logInfo("SrvGUIAcc", "Invlaid sharing type: "+shareType);
            }
        }

        // Rows are swapped only after the loop, since the loop reads the old rows.
        rows.clear();
        rows.addAll(newApps);
        if (debug) MyPCLog.getInstance().logTrace("SrvGUIAcc", Debug.format("Update data ", rows, 0));
        fireTableDataChanged();
    }
    
    /**
     * Returns clones of sharing apps with isDesktop false, so callers cannot change the
     * table's rows.
     */
    List getSharedApps()
    {
        MyPCLog.getInstance().checkEventThread("SrvGUIAcc");
        // The result keeps row order and holds clones; the rows themselves stay in the model.
        List apps = new LinkedList();
        for (Iterator ia = rows.iterator(); ia.hasNext();){
            SharedApplication app = (SharedApplication)ia.next();
            if (true == app.isSharing() && false == app.isDesktop()){
                apps.add(app.clone());
            }
        }
        if (debug) MyPCLog.getInstance().logTrace("SrvGUIAcc", Debug.format("Get current shared app:", apps, 0));
        return apps;
    }
}
