/*
 * Runs a Swing window for exercising a MyPCAccounts helpdesk by hand. The toolbar buttons generate
 * random credentials, check or register temporary accounts, and build connection URLs; each URL
 * joins the first proxy address parsed from the debug log with the port and a session uid. URLs
 * are copied to the clipboard or opened in a browser. The helpdesk calls back through the
 * HTTPHelpDeskListener methods, and these route through updateAccount onto the event thread to
 * change the account table. Every message goes both to MyPCLog and to a colour-coded log pane. The
 * static attachHotKey creates one frame and lets Ctrl+Alt+H show or hide it, and main does this
 * against an in-memory account store.
 */
package qnext.external.services.qnextmypc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import qnext.client.implement.HTTPHelpDeskListener;
import qnext.external.services.debug.Debug;
import qnext.external.services.util.misc.random.RandomRangeGenerator;
import qnext.external.services.common.browser.BrowserLauncher;
import qnext.external.services.common.io.ReverseLineReader;

final class HelpDeskTesterFrame extends JFrame implements ActionListener, HTTPHelpDeskListener, ClipboardOwner {
    /**
     * Matches the debug-log line that reports the proxy test port; group 1 is the port number,
     * read by collectProxyUrls.
     */
    private static final Pattern PROXY_PORT_PATTERN = Pattern.compile(".*Testing proxy requirement via server on port:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Matches the header that announces how many proxy entries follow it; group 1 is that count.
     */
    private static final Pattern PROXY_COUNT_PATTERN = Pattern.compile(".*Server assigned proxy list: (\\d+) potential entries.*", Pattern.CASE_INSENSITIVE);

    /**
     * Matches one proxy entry line; group 3 is the dotted IPv4 address that collectProxyUrls
     * keeps, and the other groups are not read.
     */
    private static final Pattern PROXY_ENTRY_PATTERN = Pattern.compile("(.+)\\((\\d+\\)):\\s*(\\d+\\.\\d+\\.\\d+\\.\\d+)-(\\d+)\\s*\\((super|valid|already exists)\\)", Pattern.CASE_INSENSITIVE);

    private static final String GENERATE_BUTTON = "Generate";

    private static final String CHECK_EXISTS_BUTTON = "Check Exists";

    private static final String REGISTER_BUTTON = "Register";

    private static final String CONNECT_BUTTON = "Connect";

    private static final String URL_BUTTON = "Url";

    private static final String MAIN_LOCALLY_BUTTON = "Main Locally";

    private static final String CLEAR_BUTTON = "Clear";

    /**
     * Length bounds handed to RANDOM_GENERATOR.randomString when Generate fills the username and
     * password fields.
     */
    private static final int MIN_LENGTH = 6;

    private static final int MAX_LENGTH = 16;

    /**
     * The three value ranges passed to the shared generator that supplies the random username and
     * password text.
     */
    private static final RandomRangeGenerator RANDOM_GENERATOR = new RandomRangeGenerator(new int[][] { { 32, 127 }, { 128, 55295 }, { 57344, 65533 } });

    private static final String HTTP_SCHEME = "http";

    private static final String ERROR_STYLE = "Style.Err";

    private static final String INFO_STYLE = "Style.Info";

    /**
     * Folder holding system.out.txt, the log that collectProxyUrls reads; it is resolved once when
     * the class loads.
     */
    private static final File DEBUG_DIR;

    static {
        // The qnext.home system property wins, and without it the folder becomes .qnext under
        // user.home, with debug under that, for example <user.home>/.qnext/debug.
        String qNextHome = System.getProperty("qnext.home");
        if (null == qNextHome) {
            String userHome = System.getProperty("user.home", "");
            qNextHome = new File(userHome, ".qnext").getPath();
        }
        DEBUG_DIR = new File(qNextHome, "debug");
    }

    /**
     * Account service that this window drives and listens to; it is set once in the constructor.
     */
    private final MyPCAccounts helpDesk;

    /**
     * Port written as the first path segment of every connection URL built here.
     */
    private final int port;

    private final JTextPane logPane;

    private final JTextField usernameField;

    private final JTextField passwordField;

    private final JCheckBox viewOnlyBox;

    private final JTable accountTable;

    /**
     * Last credentials accepted in the login dialog, reused to prefill the next Main Locally
     * prompt.
     */
    private String lastUsername = null;

    private String lastPassword = null;

    /**
     * Codes that tell updateAccount which table change to make; each listener callback maps to one
     * of them.
     */
    private static final int ACTION_ADD = 1;

    private static final int ACTION_REMOVE = 2;

    private static final int ACTION_CONNECT = 3;

    private static final int ACTION_DISCONNECT = 4;

    /**
     * Lays out the toolbar and the credential fields on top, with a split pane below holding the
     * account table over the log pane. It registers as an account listener last, once the table
     * and log styles are ready.
     */
    HelpDeskTesterFrame(MyPCAccounts _helpDesk, int _port) {
        super("MyPC Helpdesk tester");
        helpDesk = _helpDesk;
        port = _port;
        Dimension size = new Dimension(650, 400);
        setSize(size);
        setMinimumSize(size);
        Container content = getContentPane();
        content.setLayout(new BorderLayout(5, 5));
        JPanel northPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        viewOnlyBox = new JCheckBox("View Only");
        // View Only starts ticked, so registrations are view-only unless the box is cleared.
        viewOnlyBox.setSelected(true);
        toolBar.add(viewOnlyBox);
        addButton(toolBar, GENERATE_BUTTON);
        addButton(toolBar, CHECK_EXISTS_BUTTON);
        addButton(toolBar, REGISTER_BUTTON);
        addButton(toolBar, URL_BUTTON);
        addButton(toolBar, CONNECT_BUTTON);
        addButton(toolBar, MAIN_LOCALLY_BUTTON);
        addButton(toolBar, CLEAR_BUTTON);
        northPanel.add(toolBar, BorderLayout.NORTH);
        JPanel usernamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel usernameLabel = new JLabel("Username:");
        usernameField = new JTextField(20);
        usernameLabel.setLabelFor(usernameField);
        usernamePanel.add(usernameLabel);
        usernamePanel.add(usernameField);
        northPanel.add(usernamePanel, BorderLayout.CENTER);
        JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel passwordLabel = new JLabel("Password:");
        passwordField = new JTextField(20);
        passwordLabel.setLabelFor(passwordField);
        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordField);
        northPanel.add(passwordPanel, BorderLayout.SOUTH);
        content.add(northPanel, BorderLayout.NORTH);
        accountTable = new JTable();
        // Single selection is required because findConnectionUrl and connectLocally read only
        // getSelectedRow.
        accountTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accountTable.setModel(new AccountTableModel());
        JScrollPane tableScroller = new JScrollPane(accountTable);
        tableScroller.setMinimumSize(new Dimension(300, 60));
        logPane = new JTextPane();
        logPane.setEditable(false);
        JScrollPane infoScroller = new JScrollPane(logPane);
        infoScroller.setMinimumSize(new Dimension(300, 100));
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroller, infoScroller);
        splitter.setDividerLocation(0.4);
        content.add(splitter, BorderLayout.CENTER);
        // The named styles must exist before appendLog looks them up by name.
        initLogStyles();
        helpDesk.addAccountListener(this);
    }

    /**
     * The action command equals the button title, which is what actionPerformed compares against
     * the *_BUTTON constants.
     */
    private void addButton(Container parent, String title) {
        JButton b = new JButton(title);
        b.setActionCommand(title);
        b.addActionListener(this);
        parent.add(b);
    }

    private AccountTableModel getAccountModel() {
        return (AccountTableModel) accountTable.getModel();
    }

    private URL findConnectionUrl() {
        int selIndex = this.accountTable.getSelectedRow();
        if (selIndex >= 0) {
            AccountEntry acc = getAccountModel().getAccount(selIndex);
            // Only rows given a uid by Register qualify; rows added only through listener
            // callbacks have none.
            if (acc.hasUid()) {
                List proxyList = collectProxyUrls(true);
                this.logInfo(Debug.format("List with proxies:", proxyList, 0));
                // The first list entry is used: a server-assigned proxy if the log had any,
                // otherwise the local-server URL added by includeThisServer.
                if (proxyList.size() > 0) {
                    URL proxyURL = (URL) proxyList.get(0);
                    try {
                        return new URL(proxyURL.toExternalForm() + '/' + this.port + "/qnextmypc." + acc.sessionUid + '/');
                    } catch (Throwable ex) {
                        logError(ex);
                    }
                }
            } else {
                logWarning("Cannot connect no helpdesk account " + acc);
            }
        } else {
            logWarning("No selected row");
        }
        return null;
    }

    /**
     * Dispatches on the action command set by addButton, on the event thread. Helpdesk failures
     * are caught and shown in the log pane.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (GENERATE_BUTTON.equals(command)) {
            // The two fields get independent random values.
            usernameField.setText(RANDOM_GENERATOR.randomString(MIN_LENGTH, MAX_LENGTH));
            passwordField.setText(RANDOM_GENERATOR.randomString(MIN_LENGTH, MAX_LENGTH));
        } else if (CHECK_EXISTS_BUTTON.equals(command)) {
            String username = usernameField.getText();
            try {
                boolean exists = helpDesk.accountExists(username);
                logInfo("Account '" + username + "' exists=" + exists);
            } catch (Exception ex) {
                logError(ex);
            }
        } else if (REGISTER_BUTTON.equals(command)) {
            boolean viewOnly = viewOnlyBox.isSelected();
            String username = usernameField.getText();
            String password = passwordField.getText();
            try {
                // A negative return is treated as an error code and only logged; zero or more is
                // the new session uid.
                int uid = helpDesk.registerTemporaryAccount(username, password, viewOnly);
                if (uid >= 0) {
                    this.logInfo("Registered: '" + username + "' ViewOnly=" + viewOnly + " uidSession=" + uid);
                    // Expects the listener callback to have already added this username's row; if
                    // it has not, getAccountByName throws and the catch below logs it.
                    AccountEntry acc = getAccountModel().getAccountByName(username);
                    acc.sessionUid = uid;
                    final int index = this.getAccountModel().indexOfEntry(acc);
                    // Selecting the new row makes copyConnectionUrl, which reads the selection,
                    // use this account.
                    accountTable.setRowSelectionInterval(index, index);
                    this.copyConnectionUrl();
                } else {
                    this.logWarning("Register Error: '" + username + "' ViewOnly=" + viewOnly + " error=" + uid);
                }
            } catch (Exception ex) {
                logError(ex);
            }
        } else if (CONNECT_BUTTON.equals(command)) {
            URL connectURL = this.findConnectionUrl();
            if (null != connectURL) {
                logInfo("Open connection url: " + connectURL);
                BrowserLauncher.launcher.open(connectURL);
            }
        } else if (MAIN_LOCALLY_BUTTON.equals(command)) {
            connectLocally();
        } else if (URL_BUTTON.equals(command)) {
            this.copyConnectionUrl();
        } else if (CLEAR_BUTTON.equals(command)) {
            // A null text empties the log pane's document.
            logPane.setText(null);
        } else {
            logWarning("Unknown cmd: " + command);
        }
    }

    /**
     * Same URL as the Connect button, but copied to the clipboard and not opened.
     */
    private void copyConnectionUrl() {
        URL connectURL = this.findConnectionUrl();
        if (null != connectURL) {
            this.logInfo("Connection url: '" + connectURL + '\'');
            this.copyToClipboard(connectURL.toExternalForm());
        }
    }

    /**
     * Asks for web-account credentials, authenticates through the helpdesk to get a uid, and
     * copies a proxy URL carrying that uid. Unlike findConnectionUrl, it does not need a
     * registered row.
     */
    private void connectLocally() {
        String username = null;
        int selIndex = this.accountTable.getSelectedRow();
        if (selIndex >= 0) {
            AccountEntry acc = getAccountModel().getAccount(selIndex);
            // A selected row without a uid prefills its username; any other case falls back to the
            // last username entered.
            if (!acc.hasUid()) {
                username = acc.username;
            }
        }
        if (null == username) {
            username = this.lastUsername;
        }
        String password = this.lastPassword;
        // The dialog is modal, so prompt blocks until Ok or Cancel, and it returns true only for
        // Ok.
        LoginDialog loginDialog = new LoginDialog(this);
        if (loginDialog.prompt("Enter username and password of web account", username, password)) {
            lastUsername = loginDialog.getUsername();
            lastPassword = loginDialog.getPassword();
            // The uid comes from the server here and not from the table, and it is formatted into
            // the URL the same way as in findConnectionUrl.
            long uid = ((KMyPCHTTPApplication) this.helpDesk).serverAuthenticationRequest(loginDialog.getUsername(), loginDialog.getPassword());
            List proxyList = collectProxyUrls(true);
            this.logInfo(Debug.format("List with proxies:", proxyList, 0));
            if (proxyList.size() > 0) {
                URL proxyURL = (URL) proxyList.get(0);
                try {
                    URL connectURL = new URL(proxyURL.toExternalForm() + '/' + this.port + "/qnextmypc." + uid + '/');
                    this.logInfo("Desktop connection URL: '" + connectURL + '\'');
                    this.copyToClipboard(connectURL.toExternalForm());
                } catch (Throwable ex) {
                    this.logError(ex);
                }
            } else {
                this.logWarning("No proxy");
            }
        }
        // Disposed on every path, including Cancel, because prompt only hides the dialog.
        loginDialog.dispose();
    }

    /**
     * Puts the text on the system clipboard with this frame as owner. Any failure, such as a
     * missing system clipboard, is dropped without a log entry.
     */
    private void copyToClipboard(String url) {
        try {
            StringSelection selection = new StringSelection(url);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, this);
            this.logInfo("Copied in clipboard: " + url);
        } catch (Throwable ignored) {
        }
    }

    /**
     * These style names must equal ERROR_STYLE and INFO_STYLE, because appendLog fetches the
     * styles by those constants; red marks errors and warnings, blue marks information.
     */
    private void initLogStyles() {
        StyledDocument doc = logPane.getStyledDocument();
        Style s = doc.addStyle("Style.Err", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
        StyleConstants.setForeground(s, Color.RED);
        s = doc.addStyle("Style.Info", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
        StyleConstants.setForeground(s, Color.BLUE);
    }

    /**
     * Appends one line in the error or info style. Callers may be on any thread, since listener
     * callbacks and helpdesk work may not run on the event thread.
     */
    private final void appendLog(final String msg, final boolean isError) {
        // Off the event thread, the call re-posts itself through invokeLater so the document is
        // changed only on the event thread; order between posted calls is kept.
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    appendLog(msg, isError);
                }
            });
        } else {
            try {
                StyledDocument doc = (StyledDocument) this.logPane.getDocument();
                doc.insertString(doc.getLength(), msg + '\n', doc.getStyle(isError ? ERROR_STYLE : INFO_STYLE));
            } catch (BadLocationException ex) {
                MyPCLog.getInstance().logWarnException("SrvHDT", ex);
            }
        }
    }

    /**
     * Warnings go to MyPCLog at debug level but appear in the error colour in the pane.
     */
    private void logWarning(String msg) {
        MyPCLog.getInstance().logDebug("SrvHDT", msg);
        appendLog(msg, true);
    }

    /**
     * The pane shows only ex.toString(), while MyPCLog receives the exception itself.
     */
    private void logError(Throwable ex) {
        MyPCLog.getInstance().logException("SrvHDT", ex);
        appendLog(ex.toString(), true);
    }

    private void logInfo(String msg) {
        MyPCLog.getInstance().logTrace("SrvHDT", msg);
        appendLog(msg, false);
    }

    // Reads the debug log: the proxy test port from the start, the server-assigned proxy list from the end.
    private static final List collectProxyUrls(boolean includeThisServer) {
        // Always returns a list, possibly empty; every failure inside is logged and ends the scan
        // early, keeping the entries found so far.
        List proxyList = new ArrayList(5);
        ReverseLineReader reader = null;
        try {
            reader = new ReverseLineReader(new File(HelpDeskTesterFrame.DEBUG_DIR, "system.out.txt"), "r");
            int listCount = 0;
            int portFound = -1;
            String line = null;
            // Forward scan from the start; it stops at the first port line whose number parses,
            // and a line that fails to parse is logged and the scan goes on.
            while (null != (line = reader.readLine())) {
                Matcher m = PROXY_PORT_PATTERN.matcher(line);
                if (m.matches()) {
                    try {
                        portFound = Integer.parseInt(m.group(1));
                        break;
                    } catch (Exception ex) {
                        MyPCLog.getInstance().logInfo("SrvHDT", ex.toString() + ": " + line);
                    }
                }
            }
            // After the forward scan the reader is moved to the end of the file so that
            // readLineBackward walks from the last line toward the first.
            reader.seek(reader.length() - 1);
            // Only the first count header met from the end is used, which is the latest proxy list
            // in the log.
            while (null != (line = reader.readLineBackward())) {
                Matcher m = PROXY_COUNT_PATTERN.matcher(line);
                if (m.matches()) {
                    // Reset before parsing, so an unparsable count leaves 0 and no entries are
                    // read.
                    listCount = 0;
                    try {
                        listCount = Integer.parseInt(m.group(1));
                    } catch (NumberFormatException ex) {
                        MyPCLog.getInstance().logWarnException("SrvHDT", ex);
                    }
                    // i advances only on lines that match the entry pattern, so other lines in
                    // between are skipped; the loop also stops at end of file. For a count of 3
                    // with one unrelated line between entries, four lines are read.
                    for (int i = 0; i < listCount; ) {
                        line = reader.readLine();
                        if (null == line) {
                            break;
                        }
                        m = PROXY_ENTRY_PATTERN.matcher(line);
                        if (m.matches()) {
                            try {
                                String host = m.group(3);
                                URL proxyURL = new URL("http", host, -1, "");
                                proxyList.add(proxyURL);
                            } catch (Throwable ex) {
                                MyPCLog.getInstance().logInfo("SrvHDT", ex.toString() + " on line:\n\t" + line);
                            }
                            ++i;
                        }
                    }
                    // Leaves the backward scan once the latest list is handled, even when it had
                    // fewer entries than announced.
                    break;
                }
            }
            // Appended last, so server-assigned proxies come first in the list; if no port line
            // was found, portFound is still -1 and the URL has no port.
            if (true == includeThisServer) {
                URL proxyURL = new URL("http", getLocalAddress(), portFound, "");
                proxyList.add(proxyURL);
            }
        } catch (Throwable ex) {
            MyPCLog.getInstance().logWarnException("SrvHDT", ex);
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return proxyList;
    }

    private static final String getLocalAddress() {
        String host = null;
        try {
            InetAddress local = InetAddress.getLocalHost();
            InetAddress[] addr = InetAddress.getAllByName(local.getHostName());
            for (int i = 0; i < addr.length && null == host; i++) {
                InetAddress candidate = addr[i];
                if (!candidate.isLoopbackAddress()) {
                    if (candidate.isSiteLocalAddress()) {
                        host = candidate.getHostAddress();
                    }
                }
            }
            // With no such address the host name itself is used, and if lookup throws
            // UnknownHostException the result falls back to localhost.
            if (null == host) {
                host = local.getHostName();
            }
        } catch (UnknownHostException ex) {
            MyPCLog.getInstance().logInfo("SrvHDT", ex.toString());
        }
        if (null == host) {
            host = "localhost";
        }
        return host;
    }

    /**
     * Applies one listener event to the table model on the event thread, as the model's fire
     * methods need. Model exceptions, such as adding a username that exists, are caught and
     * logged.
     */
    private void updateAccount(final int action, final String username) {
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateAccount(action, username);
                }
            });
        } else {
            AccountTableModel model = getAccountModel();
            try {
                switch(action) {
                    case ACTION_ADD:
                        model.addAccount(username);
                        logInfo("+ Account Added: " + username);
                        break;
                    case ACTION_REMOVE:
                        if (true == model.hasAccount(username)) {
                            model.removeAccount(username);
                            logInfo("- Account Removed: " + username);
                        } else {
                            logWarning("Remove - Account does not exists: " + username);
                        }
                        break;
                    // A connect for an unknown username adds its row first, so the count goes from
                    // 0 to 1 and is never lost.
                    case ACTION_CONNECT:
                        if (false == model.hasAccount(username)) {
                            logWarning("Connect - Account does not exists: " + username);
                            model.addAccount(username);
                        }
                        model.setConnected(username, true);
                        logInfo("> Account Connected: " + username);
                        break;
                    // The model refuses to drop a count below zero, and that IllegalStateException
                    // reaches the catch below.
                    case ACTION_DISCONNECT:
                        if (true == model.hasAccount(username)) {
                            model.setConnected(username, false);
                            logInfo("< Account Disconnected: " + username);
                        } else {
                            logWarning("Disconnect - Account does not exists: " + username);
                        }
                        break;
                }
            } catch (Exception ex) {
                this.logError(ex);
            }
        }
    }

    /**
     * The four callbacks log the event at once on the caller's thread, then queue the table change
     * through updateAccount.
     */
    public void accountCreated(String username) {
        logInfo("+ Account Creating: " + username);
        updateAccount(ACTION_ADD, username);
    }

    public void accountRemoved(String username) {
        logInfo("- Account Removing: " + username);
        updateAccount(ACTION_REMOVE, username);
    }

    public void accountConnected(String username) {
        logInfo("< Account Connecting: " + username);
        updateAccount(ACTION_CONNECT, username);
    }

    public void accountDisconnected(String username) {
        logInfo("> Account Disconnecting: " + username);
        updateAccount(ACTION_DISCONNECT, username);
    }

    /**
     * Nothing is needed when another owner replaces the copied URL.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Modal username and password prompt. prompt shows it and blocks, and the buttons set result
     * before hiding it.
     */
    private static class LoginDialog extends JDialog implements ActionListener {
        private static final String OK_BUTTON = "Ok";

        private static final String CANCEL_BUTTON = "Cancel";

        private final JTextField passwordField;

        private final JTextField usernameField;

        private boolean result;

        public LoginDialog(Frame parent) {
            super(parent, true);
            setSize(250, 120);
            Container content = this.getContentPane();
            // Two columns with as many rows as needed: label and field pairs, then Ok and Cancel
            // side by side.
            content.setLayout(new GridLayout(0, 2, 4, 4));
            content.add(new JLabel("Username"));
            usernameField = new JTextField(22);
            content.add(usernameField);
            content.add(new JLabel("Password"));
            passwordField = new JTextField(22);
            content.add(passwordField);
            addDialogButton(OK_BUTTON);
            addDialogButton(CANCEL_BUTTON);
            // Closing the window yields false, because prompt resets result before showing the
            // dialog.
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }

        private void addDialogButton(String title) {
            JButton b = new JButton(title);
            b.setActionCommand(title);
            b.addActionListener(this);
            this.getContentPane().add(b);
            // Enter in either field triggers Ok through the root pane's default button.
            if (title.equals(OK_BUTTON)) {
                this.getRootPane().setDefaultButton(b);
            }
        }

        /**
         * Fills the fields, centres the dialog on screen and blocks in setVisible(true) until
         * finish hides it; then it returns the choice, true for Ok.
         */
        public boolean prompt(String title, String username, String password) {
            this.result = false;
            this.setTitle(title);
            usernameField.setText(username);
            passwordField.setText(password);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            return this.result;
        }

        public String getUsername() {
            return usernameField.getText();
        }

        public String getPassword() {
            return passwordField.getText();
        }

        private void finish(boolean result) {
            this.result = result;
            this.setVisible(false);
        }

        /**
         * Any command other than Cancel counts as Ok.
         */
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals(CANCEL_BUTTON)) {
                finish(false);
            } else {
                finish(true);
            }
        }
    }

    /**
     * In-memory MyPCAccounts used by main: usernames map to random session uids in insertion
     * order, and socket and web-access calls do nothing.
     */
    private static class FakeHelpDesk implements MyPCAccounts {
        private static final Random random = new Random();

        private final Collection listeners = new LinkedList();

        private final Map accounts = new LinkedHashMap();

        public int registerTemporaryAccount(String username, String password, boolean viewOnly) {
            System.out.println("Register: " + username + " " + password);
            // nextInt(Integer.MAX_VALUE) returns 0 to Integer.MAX_VALUE - 1, so the frame always
            // treats the result as a success.
            int uidSession = random.nextInt(Integer.MAX_VALUE);
            this.accounts.put(username, uidSession);
            // Listeners are notified on the caller's thread before the uid returns, so when
            // Register runs on the event thread the new row exists by the time getAccountByName
            // runs.
            for (Iterator i = this.listeners.iterator(); i.hasNext(); ) {
                ((HTTPHelpDeskListener) i.next()).accountCreated(username);
            }
            return uidSession;
        }

        public boolean accountExists(String username) {
            synchronized (this.accounts) {
                return this.accounts.containsKey(username);
            }
        }

        @Override
        public boolean attachAccountSocket(String username, int channel, Socket socket) {
            return false;
        }

        @Override
        public boolean disconnectAccount(String username) {
            return true;
        }

        public boolean addAccountListener(HTTPHelpDeskListener listener) {
            synchronized (listeners) {
                return this.listeners.add(listener);
            }
        }

        public boolean removeAccountListener(HTTPHelpDeskListener listener) {
            synchronized (listeners) {
                return this.listeners.remove(listener);
            }
        }

        public boolean isHelpDeskEnabled() {
            return true;
        }

        @Override
        public boolean isWebAccessEnabled() {
            return false;
        }
    }

    /**
     * Owns the single tester frame and toggles its visibility on Ctrl+Alt+H for key events in this
     * application.
     */
    private static final class HotKeyToggler implements KeyEventPostProcessor {
        private final HelpDeskTesterFrame frame;

        public HotKeyToggler(MyPCAccounts helpDesk, int port) {
            if (null == helpDesk) {
                throw new NullPointerException("helpdesk");
            }
            // The frame is built once here and only shown or hidden after that.
            this.frame = new HelpDeskTesterFrame(helpDesk, port);
            this.frame.setLocationRelativeTo(null);
        }

        /**
         * Returning true marks the key event as consumed; every other key passes untouched, and
         * any error is logged and ignored.
         */
        public boolean postProcessKeyEvent(KeyEvent evt) {
            boolean cosnume = false;
            try {
                if (evt.getID() == KeyEvent.KEY_PRESSED) {
                    if (true == evt.isAltDown() && true == evt.isControlDown()) {
                        if (KeyEvent.VK_H == evt.getKeyCode()) {
                            this.frame.setVisible(!this.frame.isVisible());
                            cosnume = true;
                        }
                    }
                }
            } catch (Throwable ex) {
                MyPCLog.getInstance().logWarnException("SrvHDT", ex);
            }
            return cosnume;
        }
    }

    /**
     * Table model backing the account list, one row per AccountEntry in insertion order. Usernames
     * are unique, and every change fires the matching table event so the JTable repaints.
     */
    private final static class AccountTableModel extends AbstractTableModel {
        private static final String COLUMN_NAMES[] = { "Username", "Session UID", "Connections" };

        private static final int COL_USERNAME = 0;

        private static final int COL_SESSION_UID = 1;

        private static final int COL_CONNECTIONS = 2;

        private final List accounts = new LinkedList();

        /**
         * Linear search by username equality, returning -1 when absent; every lookup by name goes
         * through it.
         */
        private int indexOfUsername(String username) {
            for (int i = 0; i < this.accounts.size(); ++i) {
                AccountEntry acc = (AccountEntry) this.accounts.get(i);
                if (acc.username.equals(username)) {
                    return i;
                }
            }
            return -1;
        }

        public AccountEntry getAccount(int index) {
            return (AccountEntry) this.accounts.get(index);
        }

        public boolean hasAccount(String username) {
            return -1 != indexOfUsername(username);
        }

        public AccountEntry getAccountByName(String username) {
            int index = indexOfUsername(username);
            if (-1 == index) {
                throw new IllegalArgumentException("Account does not exists:" + username);
            }
            return (AccountEntry) this.accounts.get(index);
        }

        public void addAccount(String username) {
            this.addEntry(new AccountEntry(username));
        }

        /**
         * Rejects a duplicate username with IllegalArgumentException; the new row is always
         * appended at the end.
         */
        public void addEntry(AccountEntry acc) {
            if (-1 != indexOfUsername(acc.username)) {
                throw new IllegalArgumentException("Account already exists: " + acc.username);
            }
            final int index = this.accounts.size();
            this.accounts.add(acc);
            fireTableRowsInserted(index, index);
        }

        public void removeAccount(String username) {
            int index = indexOfUsername(username);
            if (-1 == index) {
                throw new IllegalArgumentException("Account does not exists:" + username);
            }
            this.accounts.remove(index);
            fireTableRowsDeleted(index, index);
        }

        /**
         * true adds one connection and false removes one; removing from zero throws
         * IllegalStateException and leaves the count unchanged.
         */
        public void setConnected(String username, boolean _connect) {
            int index = indexOfUsername(username);
            if (-1 == index) {
                throw new IllegalArgumentException("Account does not exists:" + username);
            }
            AccountEntry acc = (AccountEntry) accounts.get(index);
            if (_connect) {
                acc.connectionCount++;
            } else if (acc.connectionCount > 0) {
                acc.connectionCount--;
            } else {
                throw new IllegalStateException("Negative count connnections: " + acc);
            }
            fireTableRowsUpdated(index, index);
        }

        /**
         * Finds a row by object identity and not by name, returning -1 when the entry is not in
         * the list.
         */
        public int indexOfEntry(AccountEntry _acc) {
            for (int i = 0; i < this.accounts.size(); ++i) {
                AccountEntry acc = (AccountEntry) this.accounts.get(i);
                if (acc == _acc) {
                    return i;
                }
            }
            return -1;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public int getRowCount() {
            return this.accounts.size();
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public Object getValueAt(int row, int col) {
            AccountEntry acc = (AccountEntry) this.accounts.get(row);
            switch(col) {
                case COL_USERNAME:
                    return acc.username;
                case COL_SESSION_UID:
                    // An entry without a uid shows an empty cell and not the sentinel value.
                    return acc.hasUid() ? String.valueOf(acc.sessionUid) : "";
                case COL_CONNECTIONS:
                    return String.valueOf(acc.connectionCount);
            }
            throw new IllegalArgumentException("Invlaid col: " + col);
        }
    }

    /**
     * One table row: a fixed username plus the mutable connection count and session uid that the
     * frame and model update.
     */
    private final static class AccountEntry {
        public static final int NO_UID = Integer.MIN_VALUE;

        private final String username;

        private int connectionCount;

        /**
         * Starts equal to NO_UID, so hasUid is false until Register stores a real uid.
         */
        private int sessionUid = Integer.MIN_VALUE;

        public AccountEntry(String username) {
            this.username = username;
            this.connectionCount = 0;
        }

        public boolean hasUid() {
            return this.sessionUid != NO_UID;
        }

        public String toString() {
            return "'" + username + "', countConnection=" + connectionCount + ", uidSession=" + sessionUid;
        }
    }

    /**
     * Single shared processor; it is null when none is attached, and attachHotKey and detachHotKey
     * guard it through the class lock.
     */
    public static HotKeyToggler hotKeyProcessor = null;

    /**
     * Installs the hot key once. Later calls only log, so their helpDesk and port are not used,
     * and any failure, such as a null helpDesk, is logged and not thrown.
     */
    public static final synchronized void attachHotKey(MyPCAccounts helpDesk, final int port) {
        try {
            if (null == hotKeyProcessor) {
                // Assigned only after construction succeeds, so a failed constructor leaves the
                // field null and a later call can try again.
                HotKeyToggler _tmp = new HotKeyToggler(helpDesk, port);
                hotKeyProcessor = _tmp;
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                kfm.addKeyEventPostProcessor(hotKeyProcessor);
            } else {
                MyPCLog.getInstance().logInfo("SrvHDT", "Processor already attached");
            }
        } catch (Throwable ex) {
            MyPCLog.getInstance().logException("SrvHDT", ex);
        }
    }

    /**
     * Stops the hot key and clears the field so attachHotKey can install a new one; calling it
     * while nothing is attached only logs.
     */
    public static final synchronized void detachHotKey() {
        try {
            if (null != hotKeyProcessor) {
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                kfm.removeKeyEventPostProcessor(hotKeyProcessor);
                hotKeyProcessor = null;
            } else {
                MyPCLog.getInstance().logInfo("SrvHDT", "Processor not attached");
            }
        } catch (Throwable ex) {
            MyPCLog.getInstance().logException("SrvHDT", ex);
        }
    }

    /**
     * Opens a small test window on the event thread and attaches the hot key with the in-memory
     * accounts and port 12; pressing Ctrl+Alt+H there shows the tester.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame("Test");
                f.setSize(200, 100);
                attachHotKey(new FakeHelpDesk(), 12);
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.setLocationRelativeTo(null);
                f.setVisible(true);
            }
        });
    }
}
