/*
 * Shows a dialog fragment with no title bar whose window, once the fragment starts, gets a
 * transparent background and fills the screen in both directions.
 */
package com.netease.cc.utils.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose window fills the screen, untitled, on a transparent background.
 */
public class FullScreenDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the window step is
        // skipped then.
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set in onStart, after super.onStart(), so this size replaces the wrap-content size
            // the dialog theme gives.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style takes effect only if it is set before the dialog is built, so it belongs in
        // onCreate.
        setStyle(STYLE_NO_TITLE, getTheme());
    }
}
