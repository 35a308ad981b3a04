/*
 * Shows a skinned connection wait dialog with a seconds countdown and blocks the calling thread
 * until OK is pressed, the dialog is hidden, a close is requested or the countdown runs out.
 * showWait first runs ShowTask on the Swing event thread through invokeAndWait, then waits on lock
 * in one-second steps and queues a message update each step. DialogListener and requestClose
 * change result under the same lock and wake the waiter. The wait ends once result leaves
 * RESULT_PENDING, and the dialog is then hidden but kept for reuse.
 */
package qnext.external.services.qnextmypc.dialog;

import com.qnext.common.dialog.util.GuiUtils;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrameAdapter;
import com.qnext.skin.SkinWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.skin.widget.SkinComponentLookup;
import qnext.external.services.skin.widget.StatusHolder;
import qnext.external.services.util.text.format.message.MessageFormatter;
import qnext.services.api.SkinAPI;

public class ConnectWaitDialog
{
    private static final boolean debug = MyPCLog.DEBUG;

    private static final String DIALOG_NAME = "MYPC.CONNECT";
    private static final String HELP_ID = "help";
    private static final String OK_ID = "ok";
    /**
     * Reads TimeoutConnection (default 30000 ms) and raises it to at least 4000 ms; a configured
     * 2500 gives 4000, so TIMEOUT_SECONDS is 4.
     */
    private static final int TIMEOUT_MS = Math.max(
        MyPCLog.getInstance().getInt("TimeoutConnection", 30000), 4000);
    private static final int TIMEOUT_SECONDS = TIMEOUT_MS / 1000;
    /**
     * RESULT_TIMEOUT and RESULT_PENDING exist only inside showWait and are returned as
     * RESULT_FAILED.
     */
    private static final int RESULT_TIMEOUT = -2;
    private static final int RESULT_PENDING = -1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;
    /**
     * A close requested through requestClose is returned from showWait as this value, so callers
     * can see 0, 1 or 3.
     */
    public static final int STATE_CLOSING = 3;

    private final SkinDialog dialog;
    private final Object lock = new Object();
    private final StatusHolder statusHolder;
    private final String messageTemplate;
    /**
     * Arguments for messageTemplate: slot 0 is the host, slot 1 the address and slot 2 the
     * remaining seconds.
     */
    private final String[] messageArgs = new String[3];
    private final DialogListener listener;
    
    /**
     * Written by the waiting thread, the event thread and requestClose callers, so it is volatile.
     */
    private volatile int result = RESULT_PENDING;

    public ConnectWaitDialog(SkinAPI api)
    {
        super();
        if (null == api)
        {
            throw new NullPointerException("SkinApi");
        }
        dialog = DialogFactory.createDialog(api, 
            api.getFrame(0), DIALOG_NAME, null);
        SkinWindow sw = dialog.getSkinContentPane();
        SkinComponentLookup scl = new SkinComponentLookup(sw, DIALOG_NAME +'.', -1);
        statusHolder = scl.getAccessor(HELP_ID);
        // The help text in the skin serves as the template, so it is read once, before
        // updateMessage first overwrites it.
        messageTemplate = statusHolder.getText();
        AbstractButton ab = scl.getAbstractButton(OK_ID, false);
        // actionPerformed tests this command to recognise the OK button.
        ab.setActionCommand(OK_ID);
        listener = new DialogListener();
        ab.addActionListener(listener);
        dialog.addSkinFrameListener(listener);
    }

    /**
     * Queues updateMessage through ColorParser.invokeLater so the label changes off the waiting
     * thread.
     */
    private void updateLater(final int seconds)
    {
        ColorParser.invokeLater(new Runnable()
        {
            public void run()
            {
                updateMessage(seconds);
            }
        });
    }

    private void updateMessage(int sec)
    {
        messageArgs[2] = String.valueOf(sec);
        String msg = MessageFormatter.format(messageTemplate, messageArgs);
        if (debug) log("update message: " + msg);
        statusHolder.setText(msg);
    }

    /**
     * Called off the event thread: invokeAndWait throws there, which is caught and ends in
     * RESULT_FAILED. host and address stay in messageArgs for the message and toString.
     */
    public int showWait(String host, String address)
    {
        if (debug) log("---> Show wait");
        messageArgs[0] = host;
        messageArgs[1] = address;
        // Resets the outcome so that a reused instance does not return the previous call's result.
        result = RESULT_PENDING;

        try
        {
            SwingUtilities.invokeAndWait(new ShowTask());
        }
        catch (Throwable t)
        {
            MyPCLog.getInstance().logException("SrvGuiConn", t);
            return RESULT_FAILED;
        }
        if (debug) log("<--- invokeLater");

        int action = 0;
        synchronized (lock)
        {
            try
            {
                int timeOut = TIMEOUT_SECONDS;
                while (true)
                {
                    if (debug) log("---> wait");
                    // Returns on notifyAll or after one second. Each pass counts as one second,
                    // however the wait ended.
                    lock.wait(1000);
                    if (debug) log("<--- wait");
                    // With 30 seconds, passes show 30 down to 0, leaving timeOut at -1, and the
                    // 32nd pass sets RESULT_TIMEOUT.
                    if ((RESULT_PENDING == result) && timeOut < 0)
                    {
                        result = RESULT_TIMEOUT;
                    }
                    if (RESULT_PENDING == result)
                    {
                        // A dialog that became hidden while result is still pending ends the loop,
                        // and the call returns RESULT_FAILED.
                        if (false != dialog.isVisible())
                        {
                            if (debug) log("request update time: " + timeOut);
                            updateLater(timeOut);
                            --timeOut;
                            if (debug) log("Timeout: " + timeOut + "; action: " + result);
                            continue;
                        }
                        else
                        {
                            MyPCLog.getInstance().logInfo("SrvGuiConn", "Dialog is not visible on waiting state: " + result);
                        }
                    }
                    if (debug) log("End cycle action: " + result);
                    break;
                }
            }
            catch (InterruptedException cix)
            {
                MyPCLog.getInstance().logException("SrvGuiConn", cix);
            }
            // Maps timeout and pending, including an interrupted wait, to RESULT_FAILED; OK and
            // STATE_CLOSING pass through.
            action = 
                (RESULT_TIMEOUT == result) || (RESULT_PENDING == result) ?
                RESULT_FAILED : result;
        }

        // Hides without disposing, so the same dialog can be shown again; only requestClose(true)
        // disposes it.
        ColorParser.invokeLater(new CloseTask(false));
        if (debug) log("<--- END: " + action + " dlg=" + (null != dialog));
        return action;
    }

    /**
     * Sets STATE_CLOSING, schedules the hide (and dispose when asked), then wakes showWait so it
     * returns STATE_CLOSING.
     */
    public void requestClose(boolean toDispose)
    {
        synchronized (lock)
        {
            if (debug) log("---> Request close toDispose=" + toDispose);
            result = ConnectWaitDialog.STATE_CLOSING;
            ColorParser.invokeLater(new CloseTask(toDispose));
            lock.notifyAll();
        }
    }

    @Override
    public String toString()
    {
        return Debug.format(this)
            + ' ' + messageArgs[0] + " IP=" + messageArgs[1];
    }
    
    private void log(String str)
    {
        if(debug) MyPCLog.getInstance().logTrace("SrvGuiConn", "[" + this + "]: " + str);
    }
    
    private class CloseTask
        implements Runnable
    {
        private final boolean disposeOnClose;

        public CloseTask(boolean disposeOnClose)
        {
            this.disposeOnClose = disposeOnClose;
        }
        
        public void run()
        {
            if (debug) log("---> close: " + (null != dialog));
            dialog.setVisible(false);
            if (disposeOnClose)
            {
                dialog.dispose();
            }
        }
    };

    /**
     * Shows the full countdown and brings the dialog to the front. A failure is logged and the
     * waiter is notified anyway, so showWait still runs its loop.
     */
    private class ShowTask implements Runnable
    {
        public void run()
        {
            if (debug) log("---> Show");
            try
            {
                updateMessage(TIMEOUT_SECONDS);
                dialog.setVisible(true);
                GuiUtils.setAlwaysOnTop(dialog, true);
                dialog.toFront();
            }
            catch (Throwable t)
            {
                MyPCLog.getInstance().logException("SrvGuiConn", t);
            }
            if (debug) log("<--- Show");
            try
            {
                synchronized (lock)
                {
                    if (debug) log("---> notifyAll");
                    lock.notifyAll();
                }
            }
            catch (IllegalMonitorStateException t)
            {
                MyPCLog.getInstance().logException("SrvGuiConn", t);
            }
            if (debug) log("<--- notifyAll");
        }
    }

    private final class DialogListener
        extends SkinFrameAdapter
        implements ActionListener
    {

        /**
         * Marks the wait as failed unless OK was pressed or a close was requested.
         */
        public void windowHidden()
        {
            if (debug) log("-> componentHidden: " + result);
            synchronized (lock)
            {
                // Keeps an OK result, since actionPerformed sets OK before hiding the dialog and
                // so triggers this callback, and a closing state that requestClose set.
                if (RESULT_OK != result && STATE_CLOSING != result)
                {
                    result = RESULT_FAILED;
                }
                lock.notifyAll();
            }
            if (debug) log("<- componentHidden: " + result);
        }

        /**
         * Sets RESULT_OK before hiding, so the windowHidden callback caused by the hide keeps OK.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (OK_ID.equals(e.getActionCommand()))
            {
                synchronized (lock)
                {
                    result = RESULT_OK;
                }
                dialog.setVisible(false);
            }
        }
    }
}
