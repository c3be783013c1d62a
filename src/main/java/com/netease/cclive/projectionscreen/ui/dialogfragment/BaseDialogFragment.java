/*
 * Base for the app's dialogs, combining a Dialog window with a fragment layout. onCreateDialog
 * builds the window from a DialogConfig, which subclasses replace by overriding
 * createDialogConfig. The final onCreateView and onViewCreated then inflate getLayoutId() and pass
 * the view to initViews, so subclasses only supply a layout and bind views.
 */
package com.netease.cclive.projectionscreen.ui.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.netease.cclive.projectionscreen.R;
import com.netease.cclive.projectionscreen.utils.ScreenUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Created lazily in onCreateDialog and reused later. Subclasses can read it in initViews,
     * because onCreateDialog runs before onCreateView.
     */
    protected DialogConfig config = null;

    protected abstract int getLayoutId();

    protected abstract void initViews(View contentView, Bundle args);

    protected DialogConfig createDialogConfig() {
        return new DialogConfig();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (config == null) {
            config = createDialogConfig();
        }
        Dialog dialog = new Dialog(getActivity(), config.theme);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(config.backgroundRes);
            dialog.getWindow().setLayout(config.width, config.height);
            dialog.getWindow().getAttributes().gravity = config.gravity;
        }
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        // Applies to the fragment itself, so back presses follow the same rule as the dialog.
        setCancelable(config.cancelable);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    public static class DialogConfig {
        /**
         * Evaluated whenever a DialogConfig is created, so the width is 80% of the screen width at
         * that moment; a 1080 px screen gives 864.
         */
        public int width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int theme = R.style.PopWindowDialog;
        public int gravity = Gravity.CENTER;
        public int backgroundRes = R.drawable.bg_white_round_dialog;
        public boolean canceledOnTouchOutside = true;
        public boolean cancelable = true;

    }
}
