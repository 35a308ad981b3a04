/* Stand-in for the host application's common dialogs (the host is not part of this project). */
package com.qnext.common.dialog.common;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import qnext.services.api.BaseAPI;

public class SimpleDialog
{
    public static void showErrorDialog(BaseAPI api, JFrame owner, String title, String message, int flags)
    {
        JOptionPane.showMessageDialog(owner, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
