/*
 * Wraps a supplied JDialog as a small clipboard editor whose text area and buttons come from a
 * subclass through createTextArea and createButton. After construction the subclass must call
 * initialize before setVisible shows the editor or insertText and setText run, because the text
 * area and button map are empty until then. One inner handler receives the window, button and
 * caret events. Send passes only the selected text to the ClipboardListener, and the window
 * opening and closing are reported as active-state changes. Each caret move recomputes which
 * buttons are enabled from the editable flag, the text length and the selection span.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import qnext.external.services.qnextmypc.wwwroot.applet.AppletLog;
import qnext.external.services.qnextmypc.wwwroot.applet.UiResources;

/**
 Abstract clipboard dialog interface
*/


public abstract class ClipboardDialog
{
    private final static boolean enabled = true;


    protected final static String SEND_COMMAND = "Send";
    protected final static String SELECT_ALL_COMMAND = "SelectAll";
    protected final static String CLEAR_COMMAND = "Clear";
    protected final static String CLOSE_COMMAND = "Close";

    protected final UiResources applet;
    private final ClipboardListener listener;

    protected final JDialog dialog;
    private final Map buttons = new HashMap(4);
    private final ClipboardEventHandler handler;


    private JTextComponent textArea;

    private boolean editable = false;


    /** Create new dialog container */
    public ClipboardDialog(JDialog dialog, UiResources applet, ClipboardListener listener)
    {
        super();
        // Only the listener is checked here; a null dialog still fails on the next lines when the
        // window listener is added.
        if (null == listener)
            throw new NullPointerException("listener");

        this.dialog = dialog;
        this.applet = applet;
        this.listener = listener;

        this.handler = new ClipboardEventHandler();

        this.dialog.addWindowListener(this.handler);

        // Closing from the window frame disposes the dialog, while the Close button only hides it.
        // Hiding with setVisible(false) raises no windowClosing event, so onActiveChanged(false)
        // comes only from the frame's own close action.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        String title = applet.getString("MYPC.CLIPBOARD.title");
        dialog.setTitle(title);
    }


    /* -------------------------------------------------------------- */


    /** Initialize dialog interface */
    protected void initialize()
    {
        textArea = this.createTextArea();
        textArea.putClientProperty("html.disable", Boolean.TRUE);

        // Every caret or selection change reaches updateState through the handler, which keeps the
        // button states in step with the text.
        textArea.addCaretListener(this.handler);

        // Buttons must all be registered before updateState runs, since it looks up Send, Select
        // All and Clear in the map and would throw on a missing one.
        this.registerButton(SELECT_ALL_COMMAND);
        this.registerButton(SEND_COMMAND);
        this.registerButton(CLEAR_COMMAND);
        this.registerButton(CLOSE_COMMAND);

        this.updateState();
    }


    private final void registerButton(String command)
    {
        AbstractButton button = this.createButton(command);
        // The action command equals the map key, so the one shared handler can tell by that string
        // which button fired.
        button.setActionCommand(command);
        button.addActionListener(this.handler);

        buttons.put(command, button);
    }


    /* -------------------------------------------------------------- */


    private final static void logMessage(String message)
    {
        String text = "Clipboard: " + message;
        AppletLog.debug(text);
    }


    /* -------------------------------------------------------------- */


    /** Activate dialog */
    public void setVisible(boolean activate)
    {
        dialog.setVisible(activate);
    }


    /** Insert text in the clipboard */
    public void insertText(String text)
    {
        AppletLog.trace();
        // Null or empty text leaves the document and caret unchanged and is only logged.
        if (null != text && text.length() > 0)
        {
            int position = textArea.getCaretPosition();
            Document document = textArea.getDocument();

            try
            {
                // Text goes in at the caret, not at the end. A failed insert is logged and returns
                // before the caret moves. Example: caret at 5, inserting "abc" puts the caret at
                // 8.
                document.insertString(position, text, null);
            }
            catch (Exception e)
            {
                AppletLog.error(e);
                return;
            }

            textArea.requestFocus();
            textArea.setCaretPosition(position + text.length());
        }
        else
        {
            logMessage("No text to insert");
        }
    }


    /** Replace whole text in the clipboard */
    public void setText(String text)
    {
        AppletLog.trace();

        textArea.setText(text);
        textArea.requestFocus();
        // A null text is treated as length 0, so the caret goes to the start; otherwise it goes to
        // the end of the new text.
        textArea.setCaretPosition (null != text ? text.length() : 0);
    }


    /* -------------------------------------------------------------- */


    private final AbstractButton findButton(String command)
    {
        AbstractButton button = (AbstractButton)this.buttons.get(command);
        return button;
    }


    final void setEditable(boolean activate)
    {
        this.editable = activate;
        this.updateState();
    }


    private final void updateState()
    {
        this.textArea.setEditable(this.editable);

        Document document = this.textArea.getDocument();
        int length = (null != document) ? document.getLength() : 0;

        Caret caret = this.textArea.getCaret();
        // span is the selection length whichever way it was dragged. Example: dot 2 and mark 7
        // give 5.
        int span = Math.abs(caret.getDot() - caret.getMark());

        // Send needs editable text and a non-empty selection. Select All is enabled unless the
        // selection already covers the whole text: with length 10 and span 5 it stays on, and with
        // span 10 it turns off. Clear needs editable, non-empty text. Close is never disabled
        // here.
        this.findButton(SEND_COMMAND).setEnabled(editable && length > 0 && span > 0);
        this.findButton(SELECT_ALL_COMMAND).setEnabled(length > 0 && span < length);
        this.findButton(CLEAR_COMMAND).setEnabled(editable && length > 0);
    }


    /* -------------------------------------------------------------- */


    protected abstract AbstractButton createButton(String command);

    protected abstract JTextComponent createTextArea();


    /* -------------------------------------------------------------- */


    private final class ClipboardEventHandler extends WindowAdapter implements ActionListener, CaretListener
    {
        /**
         * AWT raises windowOpened only the first time a window is shown, so later re-shows after a
         * hide do not report active again.
         */
        public void windowOpened(WindowEvent event)
        {
            listener.onActiveChanged(true);
        }

        public void windowClosing(WindowEvent event)
        {
            listener.onActiveChanged(false);
        }


        public void actionPerformed(ActionEvent event)
        {
            String command = event.getActionCommand();
            if (command.equals(SEND_COMMAND))
            {
                // Only the selection is sent, not the whole text; with no selection nothing goes
                // to the listener.
                String text = textArea.getSelectedText();
                if (null != text && text.length() > 0)
                {
                    logMessage("Send text: " + text);
                    listener.onSend(text);
                }
                else
                {
                    logMessage("No text to send");
                }
                textArea.requestFocus();
            }
            else if (command.equals(SELECT_ALL_COMMAND))
            {
                textArea.selectAll();
                textArea.requestFocus();
            }
            else if (command.equals(CLEAR_COMMAND))
            {
                // Clear goes through setText, so the caret is reset and focus returns to the text
                // area just as for an external setText.
                setText("");
            }
            else if (command.equals(CLOSE_COMMAND))
            {
                dialog.setVisible(false);
            }
        }


        public void caretUpdate(CaretEvent event)
        {
            updateState();
        }
    }


    /* -------------------------------------------------------------- */


    /** Parent events */
    public interface ClipboardListener
    {
        public void onSend(String text);
        public void onActiveChanged(boolean active);
    }
}
