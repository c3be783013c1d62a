/*
 * Dialog fragment that forwards its dismissal to an optional listener once, then drops that
 * listener.
 */
package com.netease.cc.base.fragment;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public class DismissFragment extends DialogFragment
{
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (dismissListener != null)
        {
            dismissListener.onDismiss(dialog);
            // Clearing it means a repeated dismiss does not call the listener again.
            dismissListener = null;
        }
    }
}
