/*
 * Creates or edits one account in a skinned window, reading a user name, a password with
 * confirmation, a full-control or view-only choice, and an optional set of shared applications
 * from a two-column table. The constructor looks up the controls by key and registers one
 * AccountListener on the fields, buttons, table, frame and owner window. It then fills the fields
 * from the account, and fills the table from the account's shares and the controller's current
 * shared applications. Pressing OK marks the nested AccountModel as modified and asks to hide the
 * frame. windowHide consumes that flag and runs saveAccount, which validates the input, builds or
 * copies the Account and hands it to the controller; on an error the dialog stays open.
 */
package qnext.external.services.qnextmypc.account;

import com.qnext.skin.SkinFrameListener;

import java.awt.Dimension;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import qnext.external.services.ui.cell.ComboBoxCellEditor;
import qnext.external.services.ui.cell.ComboBoxCellRenderer;
import qnext.external.services.ui.cell.LabelCellRenderer;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.qnextmypc.dialog.TextTransferHandler;
import qnext.external.services.qnextmypc.dialog.FrameController;
import qnext.external.services.qnextmypc.dialog.BaseFrame;
import qnext.external.services.qnextmypc.remote.PasswordUtil;
import qnext.external.services.qnextmypc.remote.SharedApplication;
import qnext.external.services.qnextmypc.remote.AccountException;
import qnext.external.services.qnextmypc.remote.AccountName;
import qnext.external.services.qnextmypc.remote.ControlRights;
import qnext.external.services.qnextmypc.remote.ValidationException;
import qnext.external.services.qnextmypc.remote.Account;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.MyPCMessageKeys;
import qnext.services.api.SkinAPI;

public final class AccountDialog extends BaseFrame {
    /**
     * Gates the trace logging in updateGui and saveAccount.
     */
    private static final boolean debug = MyPCLog.DEBUG;

    /**
     * Shown in both password fields when an existing account is edited; the first key press in
     * either field clears it, and from then on saving hashes the typed password.
     */
    private static final String passwordMask = "********";


    /**
     * Frame uid given to BaseFrame, which creates the skinned dialog under it.
     */
    private static final String ACCOUNT_UID = "MYPC.ACCOUNT";

    private static final String USERNAME_KEY = "MYPC.ACCOUNT.username";

    private static final String PASSWORD_KEY = "MYPC.ACCOUNT.password";

    private static final String CONFIRM_KEY = "MYPC.ACCOUNT.password.confirm";
    
    /**
     * The OK, applications and control keys also become the buttons' action commands, which
     * actionPerformed compares against.
     */
    private static final String OK_KEY = "MYPC.ACCOUNT.ok";
    
    private static final String APPLICATIONS_KEY = "MYPC.ACCOUNT.applications";

    private static final String CONTROL_KEY = "MYPC.ACCOUNT.control";

    private static final String TABLE_KEY = "MYPC.ACCOUNT.applications.table";
    
    /**
     * Passed to setState of every renderer and editor of the applications table.
     */
    private static final int ROW_LIMIT = 7; 
    
    /**
     * Minimum widths of column 0 (combo) and column 1 (label); the loop in setupTable walks
     * exactly these two entries.
     */
    private static final int [] COLUMN_WIDTHS = new int[] { 100, 200 };

    /**
     * Holds the dialog state: the account being edited, which may be null only when creating;
     * whether this is a create; a one-shot modified flag set by OK; and a cancelled flag set once
     * the password mask has been cleared.
     */
    public static final class AccountModel
    {
        private final Account account;
        
        private final boolean creating;
        
        private boolean modified = false;
        
        private boolean cancelled = false;
        
        private AccountModel(boolean create, Account ac)
        {
            // A create may start without an account, which later shows an empty name and view-only
            // control.
            if (false == create && null == ac) {
                throw new IllegalArgumentException("Null account on edit");
            }
            
            this.account = ac;
            this.creating = create;
        }
        
        public boolean isNew() {
            return this.creating;
        }
        
        public Account getAccount() {
            return this.account;
        }
        
        /**
         * Reads and resets the flag in one call, so a single OK press triggers at most one save in
         * windowHide.
         */
        boolean consumeModified() {
            boolean mod = this.modified;            
            this.modified = false;
            
            return mod;
        }
        
        boolean isNameEditable() {
            // True only for a create from a prefilled account with a non-empty user name;
            // updateGui then focuses the password field instead of the name field.
            return this.creating && null != this.account && this.account.getUserName().length() > 0;
        }
        
        public boolean isCancelled() {
            return this.cancelled;
        }
        
        private void setModified(boolean mod) {
            this.modified = mod;
        }
        
        /**
         * After this, saveAccount builds a new password hash even in edit mode, and keyPressed no
         * longer clears the fields.
         */
        private void cancel() {
            this.cancelled = true;
        }
    }


    private final AccountModel state;


    /**
     * One instance serves all controls; destroy removes it again from the table, password fields,
     * frame, dialog and owner window.
     */
    private final AccountListener listener;


    private final JTextComponent userNameField;


    private final JPasswordField passwordField;

    private final JPasswordField confirmField;

    /**
     * Checked means the account shares the applications chosen in the table; unchecked means it
     * shares only SharedApplication.DEFAULT, and the table is disabled.
     */
    private final AbstractButton applicationsBox;
    
    /**
     * Selected maps to ControlRights.FULL_CONTROL, unselected to VIEW_ONLY.
     */
    private final AbstractButton controlBox;

    private final JTable applicationsTable;

    public AccountDialog(SkinAPI skinApi, Window parent, FrameController model, boolean create,
                            Account ac) {
        super(skinApi, parent, ACCOUNT_UID, model);

        // Throws IllegalArgumentException for an edit without an account.
        this.state = new AccountModel(create, ac);

        // Must exist before createButton and setupTable, which register it.
        this.listener = new AccountListener();

        // search for the controls by name
        this.userNameField = controls.getTextComponent(USERNAME_KEY);

        this.passwordField = controls.getPasswordField(PASSWORD_KEY);

        this.confirmField = controls.getPasswordField(CONFIRM_KEY);

        this.applicationsBox = createButton(APPLICATIONS_KEY,true);

        this.controlBox = createButton(CONTROL_KEY, true);
        
        createButton(OK_KEY, false);

        this.applicationsTable = controls.getTable(TABLE_KEY);

        // Installs the SharedAppTableModel; getTableModel's cast depends on this having run, so it
        // must precede updateApplications.
        setupTable();

        userNameField.setTransferHandler(new AccountTransferHandler());

        passwordField.addKeyListener(listener);
        
        confirmField.addKeyListener(listener);

        // Closing the owner window reaches windowClosing and hides this dialog.
        parent.addWindowListener(listener);

        addFrameListener(listener);
        
        // Lets windowGainedFocus reload the shared applications whenever the dialog is activated.
        dialog.addWindowFocusListener(listener);
        
        updateGui();

        updateApplications();        
    }
    
    
    
    /**
     * Setting the key as action command lets actionPerformed tell the buttons apart.
     */
    private AbstractButton createButton(String key, boolean checkBox) {
        AbstractButton button = this.controls.getAbstractButton(key, checkBox);        
        button.setActionCommand(key);
        button.addActionListener(listener);
        
        return button;
    }

    private void setupTable() {
        // turn off auto start for edit mode
        applicationsTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

        applicationsTable.setShowGrid(false);
        applicationsTable.setIntercellSpacing(new Dimension(0, 0));
        applicationsTable.setColumnSelectionAllowed(false);
        applicationsTable.setRowSelectionAllowed(true);
        // Only the last column absorbs width changes, so the combo column keeps its size.
        applicationsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        applicationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        ColorParser.styleTable(applicationsTable);

        MyPCMessageKeys detailsKeys = this.model.getMessageKeys();

        SharedAppTableModel appsTableModel = new SharedAppTableModel(detailsKeys);

        // Choices offered by the combo in column 0; the first one is also the sample value used to
        // measure the row height, so an empty collection would make next() throw
        // NoSuchElementException.
        Collection priorities = appsTableModel.getTypeEntries();

        applicationsTable.setModel(appsTableModel);

        int selectHeight = 0;

        // Assumes the model has at least the two columns listed in COLUMN_WIDTHS.
        for (int i = 0; i < COLUMN_WIDTHS.length; ++i) {
            TableColumn column = applicationsTable.getColumnModel().getColumn(i);
            column.setMinWidth(COLUMN_WIDTHS[i]);

            if (0 == i) { // the combo renderer
                column.setResizable(false);
                ComboBoxCellRenderer selectTypeRenderer = new ComboBoxCellRenderer(detailsKeys, 
                                                                                   skinApi.getUtility(), 
                                                                                   priorities);
                selectTypeRenderer.setState(ROW_LIMIT);
                column.setCellRenderer(selectTypeRenderer);

                // render a sample value before measuring the height
                selectTypeRenderer.getTableCellRendererComponent(applicationsTable, priorities.iterator().next(), false, false, 0, 0);
                
                // The tallest combo height becomes the row height, so the combo fits inside each
                // row.
                selectHeight = Math.max(selectHeight, selectTypeRenderer.getPreferredHeight());

                ComboBoxCellEditor selectTypeEditor = new ComboBoxCellEditor(detailsKeys,
                                                                             skinApi.getUtility(), priorities);
                selectTypeEditor.setState(ROW_LIMIT);
                column.setCellEditor(selectTypeEditor);
            } else if (1 == i) { // the text label
                // Prefers 400 pixels while COLUMN_WIDTHS only guarantees 200.
                column.setPreferredWidth(400);
                LabelCellRenderer labelRenderer = new LabelCellRenderer(detailsKeys, SwingConstants.LEFT);
                labelRenderer.setState(ROW_LIMIT);
                column.setCellRenderer(labelRenderer);
            }
        }

        // the row height
        if (selectHeight > 0) {
            applicationsTable.setRowHeight(selectHeight);
        }

        // These registrations serve F5 reloading, per-row tooltips and the lead-row repaint on
        // focus changes.
        applicationsTable.addKeyListener(listener);
        applicationsTable.addMouseListener(listener);
        applicationsTable.addMouseMotionListener(listener);
        applicationsTable.addFocusListener(listener);
    }

    @Override
    public void destroy() {
        // Undoes every registration made by the constructor and setupTable before super.destroy
        // disposes the dialog.
        applicationsTable.removeKeyListener(listener);
        applicationsTable.removeMouseListener(listener);
        applicationsTable.removeMouseMotionListener(listener);
        applicationsTable.removeFocusListener(listener);
        
        userNameField.setTransferHandler(null);

        passwordField.removeKeyListener(listener);
        confirmField.removeKeyListener(listener);        
        removeFrameListener(listener);        
        dialog.removeWindowFocusListener(listener);        
        // Removed through the dialog's owner, the window on which the constructor added it.
        dialog.getOwner().removeWindowListener(listener);

        super.destroy();
    }

    @Override
    protected void refresh() {
        // close after delete
        if (false == this.state.isNew()) {
            Account acc = this.state.getAccount();
            // When the account is gone, the dialog hides instead of saving over it.
            boolean exists = this.model.accountExists(acc, 1);

            if (false == exists) {
                MyPCLog.getInstance().logDebug("SrvGUIAcc", "Account deleted meanwhile: "+acc.getUser());
                setFrameVisible(false);
            }
        }
    }
    
    private SharedAppTableModel getTableModel() {
        return (SharedAppTableModel)this.applicationsTable.getModel();        
    }

    private void updateGui() {
        // With no account, the name is empty and control is view-only.
        Account acc = this.state.getAccount();
        
        String userName, password;
        boolean controlBx;
        
        if (null != acc) {
            userName = acc.getUserName();
            
            ControlRights ctrl = acc.getSharedState().getControl();
            if (ControlRights.FULL_CONTROL == ctrl) {
                controlBx = true;
            } else if (ControlRights.VIEW_ONLY == ctrl) {
                controlBx = false;
            } else {                
                //should never happen;
                throw new IllegalStateException("Invalid control: "+ctrl);
            }
            
        } else {
            userName = "";
            controlBx = false;
        }
        
        // A create starts with empty password fields; an edit shows the mask, so saving without
        // typing keeps the stored hash.
        password = this.state.isNew() ? "" : passwordMask;
        
        this.userNameField.setText(userName);
        this.passwordField.setText(password);
        this.confirmField.setText(password);
        this.controlBox.setSelected(controlBx);
        
        if (debug) {
          // The logged password is only "" or the mask, never typed input.
          MyPCLog.getInstance().logTrace("SrvGUIAcc", "Update gui: name="+userName+", password="+password+", control="+controlBx);
        }
        
        JComponent focusField;        
        if (true == state.isNameEditable()) {            
            focusField = this.passwordField;
        } else {
            focusField = this.userNameField;
        }
        
        focusField.requestFocusInWindow();
    }
       
    /**
     * The boolean from setSharedApps sets both the checkbox and the table's enabled state; with no
     * account, both stay off.
     */
    private void updateApplications() {
        Account acc = this.state.getAccount();
        
        boolean selected = false;
        
        if (null != acc) {
            List<SharedApplication> shares = acc.getSharedItems();            
            selected = getTableModel().setSharedApps(shares);
        } 
        
        this.applicationsBox.setSelected(selected);
        this.applicationsTable.setEnabled(selected);
        
        // Reloads after the account's own shares are applied, so the table also lists the
        // applications the controller currently offers.
        this.reloadShares();        
    }
    
    /**
     * Also called when the dialog gains focus and on F5 in the enabled table.
     */
    private void reloadShares() {
        List<SharedApplication> shares = this.model.getSharedApplications();        
        getTableModel().refreshApps(shares);
    }
    
    private String readPassword(JPasswordField field) {
        char [] pwd = field.getPassword();
        
        // An empty char array gives "", so later validation gets a string and never null.
        return pwd.length > 0 ? new String(pwd) : "";
    }
    
    /**
     * Returns true when the account was handed to the controller and false after showing an error,
     * which keeps the dialog open. Example: editing "bob" without touching the passwords gives
     * mode 0, no hash, and copyWith keeps bob's stored password. Typing into a password field
     * first sets cancelled, which gives mode 1 and a fresh hash checked against the confirmation.
     */
    private boolean saveAccount() {
        Account acc;
        
        String newUser = this.userNameField.getText();
        String newPassword = readPassword(this.passwordField);
        String confirmPassword = readPassword(this.confirmField);
        ControlRights newCtrl = this.controlBox.isSelected() ? ControlRights.FULL_CONTROL : ControlRights.VIEW_ONLY;
        
        int mode;
        // Null when creating, so updateAccount receives no old account.
        Account src = this.state.isNew() ? null : this.state.getAccount();        
        
        String errorMessage = null;
        
        try {
            // An invalid name ends the save here through the ValidationException handler.
            Account.validateName(newUser);
            
            // 1: build a new account with a new password, 0: copy the existing one
            if (true == this.state.isNew() || true == this.state.isCancelled()) {
                mode = 1;
            } else {
                mode = 0;
            }
            
            // In mode 0 no hash is computed, and the password fields, still holding the mask, are
            // ignored.
            byte [] hash = (mode != 0) ? PasswordUtil.hashValidatedPassword(newPassword, confirmPassword) : null;
            
            List<SharedApplication> shares;
            
            if (true == this.applicationsBox.isSelected()) {
                shares = getTableModel().getSharedApps();
            } else {
                shares = Collections.singletonList(SharedApplication.DEFAULT);
            }
            
            // Only the table branch can yield an empty list, because the default branch always
            // holds one element.
            if (shares.size() > 0) {            
                if (1 == mode) {
                    acc = new Account(new AccountName(newUser), hash, newCtrl, shares, null, Account.AccountType.STANDART);
                } else {
                    acc = src.copyWith(newUser, newCtrl, null, shares);
                }
                
                // Duplicates are checked only for a create or a rename; when creating, src is
                // null, but the short-circuit never calls src.getUser().
                if ((this.state.isNew() || false == src.getUser().equals(acc.getUser())) && 
                    true == this.model.accountExists(acc, 1))
                {
                    errorMessage = "MYPC.CFG.MSG.account.exist";
                }
                
                if (null == errorMessage) {
                    // 1 requests a create and 3 a replacement of src.
                    int accMode = this.state.isNew() ? 1 : 3;
                    
                    if (debug) {
                       MyPCLog.getInstance().logTrace("SrvGUIAcc","Account update: action="+accMode+", old:\n"+src+"\nnew\n"+acc);
                    }
                    
                    this.model.updateAccount(src, acc, accMode);
                }
            } else {
                errorMessage = "MYPC.CFG.MSG.no.shares";
            }
            
        } catch (AccountException ae) {
            MyPCLog.getInstance().logInfo("SrvGUIAcc", ae.toString());
            
            errorMessage = ae.getMessageKey();
        } catch (ValidationException ve) {
            MyPCLog.getInstance().logInfo("SrvGUIAcc", ve.toString());
            
            errorMessage = ve.getMessageKey();            
        }
        
        // The message key comes from the duplicate check, the empty share list or the caught
        // exception.
        if (null != errorMessage) {
            showError(errorMessage);                        
        }
                
        return (null == errorMessage);
    }
    
    private void showError(String msgKey) {
        // Resolves the key to localized text, logs it and shows it as an alert in the status line.
        String message = this.model.getMessageKeys().getString(msgKey);        
        MyPCLog.getInstance().logInfo("SrvGUIAcc", message);
        
        showStatus(message, true);
    }
    
    
    /**
     * For the user name field: fills it with a user passed in by TextTransferHandler and offers
     * the selected text when exporting.
     */
    private final class AccountTransferHandler extends TextTransferHandler
    {
        @Override
        protected void handleUser(JComponent c, String user, String accountId) throws ValidationException
        {
            // After filling the name, it raises the window and moves focus to the password field
            // so the password can be typed next.
            userNameField.setText(user);            
            // focus on password field
            Window window = SwingUtilities.getWindowAncestor(userNameField);
            if (null != window) {
                window.toFront();
            }
            passwordField.requestFocusInWindow();
        }

        @Override
        protected Transferable createTransferable(JComponent c)
        {
            // selected text has priority
            String text = userNameField.getSelectedText();
            if (null != text && 0 < text.length()) {
                return new StringSelection(text);
            }
            
            // With no selection, the superclass builds the transferable.
            return super.createTransferable(c);
        }


    }

    /**
     * One object handles the owner's window events, the dialog's focus events, the skin frame's
     * show and hide callbacks, button actions, password keys, and the table's mouse, key and focus
     * events.
     */
    private final class AccountListener extends WindowAdapter implements MouseListener,
            MouseMotionListener, KeyListener, ActionListener, SkinFrameListener, FocusListener
    {        
        /**
         * Stands in for a missing title or identifier in the row tooltip.
         */
        private final String unknownText;
        
        /**
         * -1 means no row; the tooltip is rebuilt only when the hovered row changes.
         */
        private int hoveredRow = -1;

        AccountListener() {
            unknownText = AccountDialog.this.model.getMessageKeys().getString("MYPC.ACCOUNT.app.prop.unknown");
        }

        public void windowClosing(WindowEvent e)
        {
            setFrameVisible(false);
        }
        
        public void windowGainedFocus(WindowEvent e)
        {
            // Reloads only when the dialog itself is activated from another window, not on focus
            // moves inside it.
            if (e.getSource() == dialog && e.getWindow() == dialog && e.getOppositeWindow() != dialog)
            {
                reloadShares();
            }
        }
        
        private void updateTooltip(MouseEvent e)
        {
            // A disabled table gets no tooltip updates.
            if (e.getSource() == applicationsTable && applicationsTable.isEnabled())
            {
                int row = applicationsTable.rowAtPoint(e.getPoint());
                // Moving within row 2 does nothing; moving to row 3 builds a new text; moving off
                // all rows (-1) keeps the old text and only resets hoveredRow.
                if (hoveredRow != row) {
                    // cleared or changed
                    if (-1 != row) {
                        SharedApplication app = getTableModel().getRow(row);
                        
                        MyPCMessageKeys keys = model.getMessageKeys();
                        
                        final String title = app.getAppTitle();
                        final String appId = app.getAppIdentifier();
                        
                        String toolTip = keys.getFormattedString("MYPC.ACCOUNT.app.tt", 
                                                            new Object[] {  null != title ? title : unknownText, 
                                                                            app.getAppPath(),
                                                                            Integer.toString(app.getProcessId()),
                                                                            Integer.toString(app.getWindowId()),
                                                                            null != appId ? appId : unknownText });
                                                
                        applicationsTable.setToolTipText(toolTip);
                    }
                    
                    hoveredRow = row;
                }
            }
        }

        public void mouseMoved(MouseEvent e)
        {
            updateTooltip(e);            
        }
        
        public void mouseDragged(MouseEvent e)
        {
            updateTooltip(e);
        }

        public void mouseClicked(MouseEvent e)
        {}

        public void mousePressed(MouseEvent e)
        {}

        public void mouseReleased(MouseEvent e)
        {}

        public void mouseEntered(MouseEvent e)
        {
            // Resetting on enter and exit makes the next move over any row rebuild the tooltip.
            hoveredRow = -1;
        }

        public void mouseExited(MouseEvent e)
        {
            hoveredRow = -1;
        }

        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            
            if (OK_KEY.equals(cmd)) {                    
                // The save itself happens in windowHide, which consumes this flag when the frame
                // is asked to hide.
                state.setModified(true);                    
                setFrameVisible(false);
            } else if (APPLICATIONS_KEY.equals(cmd)) {
                // Keeps the table's enabled state in step with the checkbox; saveAccount reads the
                // checkbox to choose the shares.
                applicationsTable.setEnabled(applicationsBox.isSelected());
            } else if (CONTROL_KEY.equals(cmd)) {
                // nothing to do
            } else {
                MyPCLog.getInstance().logInfo("SrvGUIAcc", "Unknown cmd: "+cmd);
            }
            
        }

        public void keyTyped(KeyEvent e)
        {}

        public void keyPressed(KeyEvent e)
        {
            Object src = e.getSource();

            // The first key press clears both fields and marks the model cancelled, so the mask is
            // never kept as part of a typed password.
            if (src == passwordField || src == confirmField) {
                // clear the password mask on the first key press
                if (false == state.isCancelled()) {
                    passwordField.setText("");
                    confirmField.setText("");
                    
                    state.cancel();
                }
            } else if (src == applicationsTable && true == applicationsTable.isEnabled()) {
                if (e.getKeyCode() == KeyEvent.VK_F5) {
                    reloadShares();
                }
            }

        }

        public void keyReleased(KeyEvent e)
        {}
        
        /**
         * Showing is never vetoed.
         */
        public boolean windowShow()
        {
            return true;
        }

        public void windowShown()
        {
            // disable the owner window for a non-modal dialog
            if (false == dialog.isModal()) {
                // Blocks the owner while a non-modal dialog is open; windowHide enables it again
                // once hiding succeeds.
                dialog.getOwner().setEnabled(false);
            }
        }

        public boolean windowHide()
        {
            // Closing without OK skips saving and always hides.
            boolean hide = true;
            
            // the flag is set by the OK button
            if (state.consumeModified()) {
                // A failed save returns false, which keeps the dialog visible and the owner
                // disabled.
                hide = saveAccount();
            }
            
            if (hide && false == dialog.isModal()) {
                dialog.getOwner().setEnabled(true);
            }
            
            return hide;
        }

        public void windowHidden()
        {
        }
        
        /**
         * Repaints the whole lead row when the table gains or loses focus; column 0's cell rect
         * supplies the row's y and height, and the width is widened to the full table.
         */
        private void repaintLeadRow(EventObject event) {
            JTable table = applicationsTable;
            if (event.getSource() == table) {                
                int row = table.getSelectionModel().getLeadSelectionIndex();
               
                if (-1 != row) {
                    Rectangle r = table.getCellRect(row, 0, true);                    
                    // force full row
                    r.x = 0;
                    r.width = table.getWidth();                    
                    table.repaint(r);
                }
            }
        }
        
        public void focusGained(FocusEvent e)
        {
            repaintLeadRow(e);
        }
        
        public void focusLost(FocusEvent e)
        {
            repaintLeadRow(e);
        }

    }

}
