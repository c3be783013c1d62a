/*
 * Callback pair for a dialog: one method receives the AlertDialog2 on an action, the other signals
 * that the dialog was dismissed.
 */
package com.netease.cc.lifecycle;

import com.netease.cc.cui.dialog.AlertDialog2;

public interface DialogListener {
    void onDialogAction(AlertDialog2 dialog);

    void onDismiss();
}
