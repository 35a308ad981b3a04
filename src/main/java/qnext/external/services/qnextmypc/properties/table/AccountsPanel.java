/*
 * Builds and maintains the account table of a skinned properties frame: a four-column JTable whose
 * rows merge registered accounts with connected client sessions, a bar of action and toggle
 * buttons, and a context menu created on first use. The FrameController model supplies the lists
 * and property values. refresh rebuilds the rows from them, restores the selection by account name
 * and recomputes which actions are enabled. Buttons, menu items, keys, mouse clicks and focus
 * changes all reach one EventHandler, which runs the add, remove, edit or disconnect handler or
 * writes a toggle state back to a model property. destroy unhooks every listener the constructor
 * added.
 */
package qnext.external.services.qnextmypc.properties.table;

import com.qnext.skin.SkinFrameAdapter;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.ui.cell.CellRendererAdapter;
import qnext.external.services.ui.cell.LabelCellRenderer;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.skin.widget.MenuGroup;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.MyPCMessageKeys;
import qnext.external.services.qnextmypc.dialog.FrameController;
import qnext.external.services.qnextmypc.dialog.TextTransferHandler;
import qnext.external.services.qnextmypc.account.AccountDialog;
import qnext.external.services.qnextmypc.dialog.BaseFrame;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.remote.AccountException;
import qnext.external.services.qnextmypc.remote.AccountName;
import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.external.services.qnextmypc.remote.PasswordUtil;
import qnext.external.services.qnextmypc.remote.Session;
import qnext.external.services.qnextmypc.remote.SharedApplication;
import qnext.external.services.qnextmypc.remote.ValidationException;
import qnext.external.services.debug.Debug;
import qnext.services.api.SkinAPI;

/**
 * The task of this component is to
 * build and maintain account
 * configuration.
 */
public final class AccountsPanel
extends BaseFrame
{

//==================================================================

  private static final boolean debug = MyPCLog.DEBUG;

  /**
   * Log tag used by most messages here; onRemove logs failed account updates under a separate tag.
   */
  private static final String LOG_TAG           = "SrvGUIProps";

  /**
   * Frame key and prefix for every button command, table key and message key below.
   */
  private static final String PROPERTIES_KEY    = "MYPC.PROPERTIES";

  /**
   * Button action commands, each also used as the key of its button in ButtonBar.
   */
  private static final String ADD_ACTION        = PROPERTIES_KEY + ".add";
  private static final String REMOVE_ACTION     = PROPERTIES_KEY + ".remove";
  private static final String EDIT_ACTION       = PROPERTIES_KEY + ".edit";
  private static final String DISCONNECT_ACTION = PROPERTIES_KEY + ".disconnect";
  private static final String HELPDESK_ACTION   = PROPERTIES_KEY + ".helpdesk";
  private static final String WEB_ACTION        = PROPERTIES_KEY + ".web";
  private static final String ACCEPT_ACTION     = PROPERTIES_KEY + ".accept";

  /**
   * Key under which the frame's controls hold the account table.
   */
  private static final String TABLE_KEY         = PROPERTIES_KEY + ".table";

  /**
   * Context-menu item names; EventHandler treats each like the matching button command.
   */
  private static final String MENU_ACCOUNT              = "MyPC.MenuItem.Config.Account";
  private static final String MENU_ACCOUNT_ADD          = "MyPC.MenuItem.Config.AccountAdd";
  private static final String MENU_ACCOUNT_REMOVE       = "MyPC.MenuItem.Config.AccountRemove";
  private static final String MENU_ACCOUNT_MODIFY       = "MyPC.MenuItem.Config.AccountModify";
  private static final String MENU_ACCOUNT_DISCONNECT   = "MyPC.MenuItem.Config.AccountDisconnect";

  /**
   * Model property index written by the helpdesk toggle, read back in refresh and handed to the
   * cell renderer.
   */
  private static final int    HELPDESK_PROPERTY = 7;

  /**
   * Minimum widths of the four columns, in the order of the titles built in initTable.
   */
  private static final int[] COLUMN_WIDTHS = new int[]
  { 80, 120, 80, 80 };

//==================================================================

  private final EventHandler listener;
  /**
   * Created before initTable because the first row selection fires updateButtonStates, which needs
   * the buttons.
   */
  private final ButtonBar    buttons;

  private final JTable         table;
  /**
   * Created on the first popup; updateButtonStates skips it while it is null.
   */
  private       ContextMenu    contextMenu = null;
  /**
   * The one open account editor, or null; openEditor replaces it and closeEditor clears it.
   */
  private       AccountDialog editor      = null;

//------------------------------------------------------------------

  public AccountsPanel( SkinAPI api, Window root, FrameController model )
  { super( api, root, PROPERTIES_KEY, model );

    // Must exist before the buttons and the table are wired, since both register it.
    this.listener = new EventHandler();

    this.buttons = new ButtonBar();
    this.buttons.createButtons();

    this.table = this.controls.getTable( TABLE_KEY );
    // Installs the model, renderer and listeners before selectRow, so selecting row 0 already
    // updates the button states.
    initTable();
    // Selects the first row when the table has any rows; an empty table is left unselected.
    selectRow( 0, false );
  }

  /**
   * Configures the table once: titles from message keys, grid-less look, whole-row selection,
   * minimum column widths, renderer, drag-and-drop and all listeners.
   */
  private void initTable()
  {
    MyPCMessageKeys m = model.getMessageKeys();
    String[] titles = new String[]
    { m.getString( PROPERTIES_KEY + ".column.account" ),
      m.getString( PROPERTIES_KEY + ".column.access" ),
      m.getString( PROPERTIES_KEY + ".column.permission" ),
      m.getString( PROPERTIES_KEY + ".column.state" ),
    };

    // Each row is an AccountRow; getTableModel casts back to this type.
    this.table.setModel( new SessionTableModel( titles ) );
    this.table.setShowGrid( false );
    this.table.setIntercellSpacing( new java.awt.Dimension( 0, 0 ) );
    this.table.setColumnSelectionAllowed( false );
    this.table.setRowSelectionAllowed( true );

    // Applies skin colors to the table.
    ColorParser.apply( this.table );

    // Only the first four columns get a minimum width, matching the four titles.
    for( int i = 0; i < COLUMN_WIDTHS.length; i++ )
    {
      this.table.getColumnModel().getColumn( i ).setMinWidth( COLUMN_WIDTHS[ i ] );
    }
    // Single renderer for every column, given the helpdesk property index as its state.
    CellRendererAdapter r = new LabelCellRenderer( model.getMessageKeys(), 2 );
    r.setState( HELPDESK_PROPERTY );
    this.table.setDefaultRenderer( Object.class, r );

    // One handler shared by the table and its viewport, so drops and copies also work over the
    // empty area below the rows.
    AccountTransferHandler transfer = new AccountTransferHandler();
    this.table.setTransferHandler( transfer );

    this.table.getSelectionModel().addListSelectionListener( this.listener );
    this.table.addKeyListener( this.listener );
    this.table.addMouseListener( this.listener );
    this.table.addFocusListener( this.listener );

    // When the table sits in a scroll pane, its viewport also gets the mouse listener, so a press
    // on the empty area clears the selection and can open the menu.
    java.awt.Container vp = this.table.getParent();

    // For a table not inside a viewport, only the table itself is wired.
    if( vp instanceof JViewport )
    {
      vp.addMouseListener( this.listener );
      ((JComponent)vp).setTransferHandler( transfer );
    }
  }

  /**
   * Hides any open editor, then undoes each registration made in initTable and by the buttons
   * before the base class releases the frame.
   */
  @Override
  public void destroy()
  {
    if( null != this.editor )
    {
      this.editor.setFrameVisible( false );
    }
    // Clearing the transfer handler drops the table's reference to this panel's inner handler.
    this.table.setTransferHandler( null );
    this.table.getSelectionModel().removeListSelectionListener( this.listener );
    this.table.removeKeyListener( this.listener );
    this.table.removeMouseListener( this.listener );
    this.table.removeFocusListener( this.listener );

    // Mirrors the viewport wiring in initTable; the parent is looked up again because it is not
    // stored.
    java.awt.Container vp = this.table.getParent();
    if( vp instanceof JViewport )
    {
      vp.removeMouseListener( this.listener );
      ((JComponent)vp).setTransferHandler( null );
    }

    // Also empties the button map, so getButton throws for every key afterwards.
    this.buttons.removeListeners();

    super.destroy();
  }

  private final SessionTableModel getTableModel()
  {
    return (SessionTableModel) this.table.getModel();
  }

  private final AccountRow getRow( int index )
  {
    return getTableModel().getRow( index );
  }

  private final Account getAccount( int index )
  {
    return getRow( index ).getAccount();
  }

  /**
   * Selects one row, clamping the index into range; with append true it adds to the selection,
   * otherwise it replaces it. For example, with 3 rows an index of 5 selects row 2 and -1 selects
   * row 0.
   */
  private final void selectRow( int index, boolean append )
  {
    int count = this.table.getRowCount();
    // An empty table has no valid interval, so nothing is selected.
    if( 0 >= count ) { return; }

    if( index >= count ) { index = count - 1; }
    else if( index < 0 ) { index = 0; }

    if( true == append )
    {
      this.table.addRowSelectionInterval( index, index );
    }
    else
    {
      this.table.setRowSelectionInterval( index, index );
    }
  }


//------------------------------------------------------------------

  private void onAdd()
  {
    openEditor( true, null );
  }

  /**
   * Removes every selected row: a row with an account has that account updated in the model, and a
   * row made only of clients has each of its sessions disconnected.
   */
  private void onRemove()
  {
    int[] selected = this.table.getSelectedRows();
    if( null != selected && 0 < selected.length )
    {
      // Sorting and walking from the highest index down means a row dropped from the table while
      // the loop runs would not shift the indices still to be visited.
      Arrays.sort( selected );
      for( int i = selected.length - 1; i >= 0; i-- )
      {
        AccountRow row = getRow( selected[ i ] );
        Account account = row.getAccount();
        if( null != account )
        {
          try
          {
            // A failure is logged and the loop moves on to the next row.
            model.updateAccount( account, null, 2 );
          }
          catch( Exception ex )
          {
            MyPCLog.getInstance().logException( "SrvGuiEdit", ex );
          }
        }
        else
        {
          // A row without an account exists only for sessions whose account was not registered
          // (see buildAccounts), so disconnecting them is the whole removal.
          Iterator iter = row.getClients().iterator();
          while( iter.hasNext() )
          {
            Session session  = (Session) iter.next();
            try
            {
              MyPCLog.getInstance().logInfo( LOG_TAG, "Disconnect client without account: " + session );
              model.disconnectClient( session, null, null, 4 );
            }
            catch( Exception ex )
            {
              MyPCLog.getInstance().logException( LOG_TAG, ex );
            }
          }
        }
      }
    }
  }

  /**
   * Opens the editor for the first selected row; rows without an account and helpdesk accounts are
   * refused with a log message only.
   */
  private void onEdit()
  {
    int rowIndex = this.table.getSelectedRow();
    if( 0 <= rowIndex )
    {
      Account account = getAccount( rowIndex );
      if( null == account )
      {
        MyPCLog.getInstance().logInfo( LOG_TAG, "No valid account on " + rowIndex );
        return;
      }
      if( true == account.isHelpdesk() )
      {
        MyPCLog.getInstance().logInfo( LOG_TAG, "Cannot edit helpdesk account: " + account.getUser() );
        return;
      }
      openEditor( false, account );
    }
  }

  /**
   * Gathers the clients of all selected rows into one list before disconnecting, so each row's
   * list is read before any session is dropped.
   */
  private void onDisconnect()
  {
    int[] selected = this.table.getSelectedRows();
    if( selected.length <= 0 )
    {
      MyPCLog.getInstance().logInfo( LOG_TAG, "No selected rows for disconnection" );
      return;
    }

    Collection sessions = new LinkedList();
    for( int i = 0; i < selected.length; i++ )
    {
      AccountRow row = getRow( selected[ i ] );
      sessions.addAll( row.getClients() );
    }
    Iterator iter = sessions.iterator();
    while( iter.hasNext() )
    {
      Session session = (Session) iter.next();
      try
      {
        // An AccountException is logged and the remaining sessions are still disconnected.
        model.disconnectClient( session, null, null, 4 );
      }
      catch( AccountException ex )
      {
        MyPCLog.getInstance().logException( LOG_TAG, ex );
      }
    }
  }

  /**
   * Writes one toggle state into a model property; name is used only in the trace message.
   */
  private void setBooleanProperty( String name, int property, boolean value )
  {
    if( debug )
    {
      MyPCLog.getInstance().logTrace( LOG_TAG, "> Set bool property '"
                           + name + "': " + value );
    }
    this.model.setValue( property, value ? Boolean.TRUE : Boolean.FALSE );
  }

//-----------------------------------------------------------------------

  private Collection buildAccounts()
  {
    // Builds the row list: each registered account (model list 2) becomes a row keyed by its user
    // name, then each session from model list 1 joins the row for its account name. A session
    // whose name matches no account gets a client-only row, which later sessions with the same
    // name also join.
    MyPCMessageKeys s = model.getMessageKeys();
    // Insertion order fixes the table order: registered accounts first, in list order, then
    // client-only rows in the order their first session appears.
    Map      accounts = new LinkedHashMap();
    Collection sessions = model.getList( 1 );

    Collection registered = model.getList( 2 );
    Iterator iter = registered.iterator();
    while( iter.hasNext() )
    {
      Account account = (Account) iter.next();
      AccountName name    = account.getUser();
      // With a duplicate user name the later account replaces the earlier row; only a debug
      // message records it.
      Object  old     = accounts.put( name, new SharedSessionRow( s, account ) );
      if( null != old )
      {
        MyPCLog.getInstance().logDebug( LOG_TAG, "Account already exists: " + name );
      }
    }

    // Accounts are all entered before any session is matched, so a session never creates a
    // client-only row for a name that is registered later in the list.
    iter = sessions.iterator();
    while( iter.hasNext() )
    {
      Session session = (Session) iter.next();
      AccountName name    = session.getAccount();
      SharedSessionRow row     = (SharedSessionRow) accounts.get( name );
      if( null == row )
      {
        MyPCLog.getInstance().logInfo( LOG_TAG, "Cannot find account for client: " + session );
        row = new SharedSessionRow( s, session );
        accounts.put( name, row );
      }
      row.addClient( s, session );
    }

    // Returns the map's values view, ordered as above.
    return accounts.values();
  }

  /**
   * Brings the toggles, rows, selection, button states and status text into line with the model's
   * current values.
   */
  @Override
  protected void refresh()
  {
    // Property 2 is the one the web toggle writes, 3 the one the accept toggle writes.
    boolean isEnabled   = ((Boolean) this.model.getValue( 2 )).booleanValue();
    boolean isHelpdesk  = ((Boolean) this.model.getValue( HELPDESK_PROPERTY )).booleanValue();
    boolean allowChange = ((Boolean) this.model.getValue( 3 )).booleanValue();

    int std   = ((Integer) this.model.getValue( 4 )).intValue();
    int guest = ((Integer) this.model.getValue( 5 )).intValue();
    int help  = ((Integer) this.model.getValue( 6 )).intValue();

    this.buttons.setButtonSelected( WEB_ACTION, isEnabled );
    this.buttons.setButtonSelected( HELPDESK_ACTION, isHelpdesk );
    this.buttons.setButtonSelected( ACCEPT_ACTION, allowChange );

    // Selected rows are remembered as row objects, not indices, because replaceRows can move or
    // drop them.
    ListSelectionModel selection = this.table.getSelectionModel();
    int minSelected = selection.getMinSelectionIndex();
    int maxSelected = selection.getMaxSelectionIndex();
    List selectedRows = null;
    // Walks from the lowest to the highest selected index and tests each one, so a split selection
    // keeps only its selected rows; with rows 1 and 3 selected, row 2 is skipped.
    if( minSelected != -1 && maxSelected != -1 )
    {
      selectedRows = new LinkedList();
      for( int i = minSelected; i <= maxSelected; i++ )
      {
        if( true == selection.isSelectedIndex( i ) ) { selectedRows.add( getTableModel().getRow( i ) ); }
      }
    }

    Collection newRows = buildAccounts();
    if( debug )
    {
      MyPCLog.getInstance().logTrace( LOG_TAG, Debug.format( "Update user list ", newRows, 0 ) );
    }
    // The new rows replace all old ones in one step.
    getTableModel().replaceRows( newRows );
    if( null != selectedRows )
    {
      Iterator iter = selectedRows.iterator();
      while( iter.hasNext() )
      {
        AccountRow row = (AccountRow) iter.next();
        String name = row.getName();
        int rowIndex = getTableModel().indexOfName( name );
        // Rows are found again by display name and added to the selection one by one; a row whose
        // name disappeared stays unselected.
        if( rowIndex != -1 ) { selectRow( rowIndex, true ); }
      }
    }

    // Runs after the reselection so the enabled states match the restored selection.
    updateButtonStates();

    String statusKey;
    // The web setting wins over helpdesk when both are on.
    if( true == isEnabled )
    {
      statusKey = PROPERTIES_KEY + ".status.enabled";
    }
    else if( true == isHelpdesk )
    {
      statusKey = PROPERTIES_KEY + ".status.enabled.helpdesk";
    }
    else
    {
      statusKey = PROPERTIES_KEY + ".status.disabled";
    }
    // The status message gets two numbers: standard plus guest count, then helpdesk count; for 3
    // standard, 2 guest and 1 helpdesk it receives 5 and 1.
    showStatus(
      model.getMessageKeys().getFormattedString(
        statusKey,
        new Object[]
        {
          String.valueOf( std + guest ),
          String.valueOf( help ),
        }
      ),
      false );
  }

//------------------------------------------------------------------

  private void showMenu( final int x, final int y )
  {
    // The menu is built on first use, and the state update below brings a new menu in line before
    // it is shown.
    if( null == this.contextMenu )
    {
      this.contextMenu = new ContextMenu( skinApi, this.listener );
    }
    updateButtonStates();
    this.contextMenu.show( this.table, x, y );
  }

  /**
   * Recomputes which actions apply to the current selection and pushes the result to both the
   * buttons and, if created, the context menu. Add is always enabled and remove whenever a row is
   * selected.
   */
  private void updateButtonStates()
  {
    int[] selected = this.table.getSelectedRows();
    int count = selected.length;

    boolean hasSelection  = count >= 1;
    boolean hasEdit       = false;
    boolean hasDisconnect = false;

    for( int i = 0; i < count; i++ )
    {
      AccountRow row = getRow( selected[ i ] );
      // Edit needs exactly one selected row whose account exists and has the STANDART type; with
      // two or more rows it stays false.
      if( count == 1 )
      {
        Account account = row.getAccount();
        hasEdit = ( null != account ) && Account.AccountType.STANDART == account.getAccountType();
      }
      // Disconnect is enabled when at least one selected row has a client.
      hasDisconnect = hasDisconnect || ( row.getClientCount() > 0 );
    }
    if( debug )
    {
      MyPCLog.getInstance().logTrace( LOG_TAG, "Update state: canEdit=" + hasEdit
                                        + ", canEdit=" + hasEdit
                                        + ", canDisconnect=" + hasDisconnect
                                       );
    }
    // Argument order is add, edit, remove, disconnect, as ButtonBar.updateButtons expects.
    this.buttons.updateButtons( true, hasEdit, hasSelection, hasDisconnect );

    if( null != this.contextMenu )
    {
      this.contextMenu.setState( true, hasEdit, hasSelection, hasDisconnect );
    }
  }

  /**
   * Opens a new editor frame, either for a new account (account may be null or prefilled) or for
   * an existing one.
   */
  private void openEditor( boolean isNew, Account account )
  {
    // Closing first keeps at most one editor open at a time.
    closeEditor();

    this.editor = new AccountDialog( skinApi, this.dialog, this.model, isNew, account );
    // When the editor window is hidden, it is destroyed and the field cleared, so the next open
    // starts fresh.
    this.editor.addFrameListener( new SkinFrameAdapter()
      { public void windowHidden()
        { closeEditor();
        }
      }
    );
    this.editor.setFrameVisible( true );
  }

  /**
   * Destroys the current editor, if any, and forgets it; calling it again is harmless.
   */
  private void closeEditor()
  {
    if( null != this.editor )
    {
      this.editor.destroy();
      this.editor = null;
    }
  }

//------------------------------------------------------------------

  /**
   * The task of this private inner class is
   * handle UI actions from the top button
   * bar and run proposed task through the mediator.
   * Also, it listens events from account table
   * and maintain enable state of actions.
   */
  private class EventHandler
  extends MouseAdapter
  implements KeyListener, ActionListener, ListSelectionListener, FocusListener
  {
    /**
     * One instance serves as the action, selection, key, mouse and focus listener for the table,
     * its viewport, the buttons and the context menu.
     */
    EventHandler()
    { super();
    }


    /**
     * Dispatches on the command string; a button command and the matching menu item run the same
     * handler, and unknown commands are only logged.
     */
    public void actionPerformed( ActionEvent e )
    {
      String action = e.getActionCommand();
      if( ADD_ACTION.equals( action ) || MENU_ACCOUNT_ADD.equals( action ) )
      {
        onAdd();
      }
      else if( REMOVE_ACTION.equals( action ) || MENU_ACCOUNT_REMOVE.equals( action ) )
      {
        onRemove();
      }
      else if( EDIT_ACTION.equals( action ) || MENU_ACCOUNT_MODIFY.equals( action ) )
      {
        onEdit();
      }
      else if( DISCONNECT_ACTION.equals( action ) || MENU_ACCOUNT_DISCONNECT.equals( action ) )
      {
        onDisconnect();
      }
      else if( HELPDESK_ACTION.equals( action ) )
      {
        // Toggle buttons are read after the click, so the property gets the button's new selected
        // state.
        AbstractButton button = buttons.getButton( action );
        setBooleanProperty( action, HELPDESK_PROPERTY, button.isSelected() );
      }

      else if( WEB_ACTION.equals( action ) )
      {
        AbstractButton button = buttons.getButton( action );
        setBooleanProperty( action, 2, button.isSelected() );
      }
      else if( ACCEPT_ACTION.equals( action ) )
      {
        AbstractButton button = buttons.getButton( action );
        setBooleanProperty( action, 3, button.isSelected() );
      }
      else
      {
        MyPCLog.getInstance().logInfo( LOG_TAG, "Unknown cmd: " + action );
      }
    }

    /**
     * Popups are checked on both press and release because platforms differ in which mouse event
     * is the popup trigger.
     */
    @Override
    public void mouseReleased( MouseEvent e )
    {
      if( e.isPopupTrigger() ) { showMenu( e.getX(), e.getY() ); }
    }

    @Override
    public void mouseClicked( MouseEvent e )
    {
      // A double click is handled only on the table itself, not on the empty viewport area.
      if( e.getSource() == table )
      {
        if( e.getClickCount() > 1 ) { AccountsPanel.this.onEdit(); }
      }
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
      // A press outside the table (the viewport) moves focus to the table and clears its selection
      // before any popup opens.
      if( e.getSource() != table )
      {
        table.requestFocusInWindow();
        table.clearSelection();
      }
      if( e.isPopupTrigger() ) { showMenu( e.getX(), e.getY() ); }
    }


    public void keyTyped( KeyEvent e )
    {}

    /**
     * Delete removes and F2 edits the selected rows; an event already consumed by another listener
     * is ignored.
     */
    public void keyPressed( KeyEvent e )
    {
      if( true == e.isConsumed() ) { return; }
      if( e.getSource() == table )
      {
        if( KeyEvent.VK_DELETE == e.getKeyCode() )
        {
          onRemove();
          e.consume();
        }
        else if( KeyEvent.VK_F2 == e.getKeyCode() )
        {
          onEdit();
          e.consume();
        }
      }
    }

    public void keyReleased( KeyEvent e )
    {}

    public void valueChanged( ListSelectionEvent e )
    {
      updateButtonStates();
    }

    /**
     * Repaints the whole width of the lead selected row when the table's focus changes; events
     * from other sources are ignored.
     */
    private void repaintRow( EventObject e )
    {
      if( e.getSource() == table )
      {
        int row = table.getSelectionModel().getLeadSelectionIndex();
        if( -1 != row )
        {
          // The rectangle is widened to the full table width so every column of that row is
          // repainted, not just the first cell.
          Rectangle rect = table.getCellRect( row, 0, true );
          rect.x = 0;
          rect.width = table.getWidth();
          table.repaint( rect );
        }
      }
    }

    /**
     * Focus gain and loss both repaint, so the row's look follows the focus state.
     */
    public void focusGained( FocusEvent e )
    { repaintRow( e );
    }

    public void focusLost( FocusEvent e )
    { repaintRow( e );
    }
  } // End of EventHandler


  /**
   * Turns a dropped user into a prefilled new-account editor, and copies selected rows out as
   * text.
   */
  private final class AccountTransferHandler
  extends TextTransferHandler
  {
    @Override
    protected void handleUser( JComponent c, String user, String accountId )
    throws ValidationException
    {
      // A dropped name opens a new-account editor prefilled with view-only rights, the default
      // shared application, the dropped account id as e-mail and the standard type. Nothing is
      // stored unless the editor saves it.
      List apps = Collections.singletonList( SharedApplication.DEFAULT );
      Account account = new Account(
        new AccountName( user ),
        PasswordUtil.hashValidatedPassword( "******", "******" ),
        ControlRights.VIEW_ONLY,
        apps,
        accountId,
        Account.AccountType.STANDART
      );
      openEditor( true, account );
    }

    @Override
    protected Transferable createTransferable( JComponent c )
    {
      int[] selected = table.getSelectedRows();
      if( null != selected && 0 < selected.length )
      {
        // About 100 characters are reserved per row.
        StringBuilder buffer = new StringBuilder( selected.length * 100 );
        for( int i = 0; i < selected.length; i++ )
        {
          AccountRow row = getTableModel().getRow( selected[ i ] );
          // Each row becomes one line of name, access and permission separated by tabs.
          buffer.append( row.getName() ).append( '\t' );
          buffer.append( row.getAccess() ).append( '\t' );
          buffer.append( row.getPermission() ).append( '\n' );
        }
        return new StringSelection( buffer.toString() );
      }
      // Without a selection the base handler decides what to export.
      return super.createTransferable( c );
    }
  }


//------------------------------------------------------------------

  /**
   * Manage account manipulation actions.
   */
  private class ButtonBar
  {
    /**
     * Maps each action command to its button; all seven are registered in createButtons.
     */
    private final Map buttonMap;

    ButtonBar()
    { this.buttonMap = new HashMap( 4 );
    }

    /**
     * Fetches the button for a key from the frame controls, makes the key its action command and
     * routes it to the shared listener.
     */
    private final void addButton( String key, boolean flag )
    {
      AbstractButton button = controls.getAbstractButton( key, flag );
      button.setActionCommand( key );
      button.addActionListener( listener );
      this.buttonMap.put( key, button );
    }

    /**
     * Throws IllegalArgumentException for a key never registered or already cleared by
     * removeListeners.
     */
    private AbstractButton getButton( String key )
    {
      AbstractButton button = (AbstractButton) buttonMap.get( key );
      if( null == button )
      {
        throw new IllegalArgumentException( "No button: " + key );
      }
      return button;
    }

    /**
     * The first four are plain action buttons; the last three get flag true and are the ones whose
     * selected state refresh sets.
     */
    void createButtons()
    { addButton( ADD_ACTION, false );
      addButton( REMOVE_ACTION, false );
      addButton( EDIT_ACTION, false );
      addButton( DISCONNECT_ACTION, false );
      addButton( HELPDESK_ACTION, true );
      addButton( WEB_ACTION, true );
      addButton( ACCEPT_ACTION, true );
    }

    private void setButtonEnabled( String key, boolean flag )
    { getButton( key ).setEnabled( flag );
    }

    /**
     * Enables or disables the four action buttons; the toggles are not touched.
     */
    void updateButtons( boolean canAdd, boolean canEdit, boolean canRemove, boolean canDisconnect )
    {
      AccountsPanel.this.buttons.setButtonEnabled( ADD_ACTION,    canAdd );
      AccountsPanel.this.buttons.setButtonEnabled( REMOVE_ACTION, canRemove );
      AccountsPanel.this.buttons.setButtonEnabled( EDIT_ACTION,   canEdit );
      AccountsPanel.this.buttons.setButtonEnabled( DISCONNECT_ACTION, canDisconnect );
    }

    /**
     * Sets a button's selected state; a button without a toggle model is logged and still set.
     */
    void setButtonSelected( String key, boolean flag )
    {
      AbstractButton button = getButton( key );
      if( !( button.getModel() instanceof JToggleButton.ToggleButtonModel ) )
      {
        MyPCLog.getInstance().logInfo( LOG_TAG, "Try to select not toggle button " + key + ": " + button );
      }
      getButton( key ).setSelected( flag );
    }

    /**
     * Detaches the shared listener from every button and empties the map.
     */
    void removeListeners()
    {
      Iterator iter = this.buttonMap.values().iterator();
      while( iter.hasNext() )
      { AbstractButton button = (AbstractButton) iter.next();
        button.removeActionListener( listener );
      }
      this.buttonMap.clear();
    }
  } // End of ButtonBar


  /**
   * Popup menu with the four account actions, enabled through a bit mask.
   */
  static private final class ContextMenu
  extends MenuGroup
  {
    /**
     * Bit values follow the order of ITEM_NAMES: 1 for add, 2 for remove, 4 for modify, 8 for
     * disconnect.
     */
    static private final int FLAG_ADD           = 1;
    static private final int FLAG_REMOVE        = 2;
    static private final int FLAG_EDIT          = 4;
    static private final int FLAG_DISCONNECT    = 8;

    static private final String[] ITEM_NAMES = new String[]
    {
      MENU_ACCOUNT_ADD,
      MENU_ACCOUNT_REMOVE,
      MENU_ACCOUNT_MODIFY,
      MENU_ACCOUNT_DISCONNECT,
    };

    /**
     * Listener returned for every menu item, so all items reach the panel's EventHandler.
     */
    private ActionListener iListener;

    public ContextMenu( SkinAPI api, ActionListener listener )
    { super( api, false );
      this.iListener = listener;
      loadComponents();
    }

    @Override
    protected int getCount()
    {
      return ITEM_NAMES.length;
    }

    @Override
    protected String getUid( int index )
    {
      return ITEM_NAMES[ index ];
    }

    /**
     * Combines the four flags into one mask; one selected standard account without clients gives 1
     * | 4 | 2 = 7.
     */
    public void setState( boolean hasAdd, boolean hasEdit, boolean hasRemove, boolean hasDisconnect )
    {
      int mask = 0;
      if( true == hasAdd )    mask |= FLAG_ADD;
      if( true == hasEdit )   mask |= FLAG_EDIT;
      if( true == hasRemove ) mask |= FLAG_REMOVE;
      if( true == hasDisconnect ) mask |= FLAG_DISCONNECT;
      setEnabledMask( mask );
    }

    @Override
    protected ActionListener getListener( int index )
    { return this.iListener;
    }
  }
}
