/*
 * Keeps one shared LoadingDialog in a static field so callers can show and hide a single loading
 * indicator. showDialog creates the dialog on first use. If the context differs, it dismisses the
 * old dialog and builds a new one. If the context matches, it updates only the message and cancel
 * listener. In every case it shows the dialog if it is not already showing. dismissDialog clears
 * the listener and dismisses.
 */
package com.netease.glfacedetect.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog制造机，用于防止window leak
 *
 */
public class DialogMaker {

    /**
     * A static reference outlives any single screen and holds the context the dialog was built
     * with until it is replaced or cleared.
     */
    private static LoadingDialog dialog;

    public static void showDialog(Context context, String msg, boolean cancelable, boolean cancelableOnTouchOutside, DialogInterface.OnCancelListener listener) {
        // if context is the same as before, update the dialog instead of creating a new one
        if (dialog == null) {
            dialog = new LoadingDialog(context).configure(context, msg, cancelable, cancelableOnTouchOutside, listener);
        } else if (dialog.getContext() != context) {
            com.netease.cloud.nos.android.f.d.c("DialogMaker", "there is a leaked window here,orign context: " + dialog.getContext() + " now: " + context);
            dismissDialog();
            dialog = new LoadingDialog(context).configure(context, msg, cancelable, cancelableOnTouchOutside, listener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        } else {
            // On this path the cancelable flags keep their values from creation; only the listener
            // and message change.
            dialog.setOnCancelListener(listener);
            dialog.setMessage(msg);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    public static void showDialog(Context context) {
        showDialog(context, null);
    }


    public static void showDialog(Context context, String msg) {
        showDialog(context, msg, false, false, null);
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnCancelListener(null);
            try {
                dialog.dismiss(); // dismiss可能因context失效而抛出异常
                // The field is cleared only after a successful dismiss. If dismiss throws, or the
                // dialog was not showing, the old instance stays and is reused or replaced by the
                // next showDialog.
                dialog = null;
            } catch (Exception e) {
                //dialog not added
            }
        }
    }
}
