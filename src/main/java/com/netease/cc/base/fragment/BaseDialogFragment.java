package com.netease.cc.base.fragment;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
            // Cleared after the call so the listener fires at most once and is not held after
            // dismissal.
            dismissListener = null;
        }
    }

}
