/*
 * Fixed-size loading dialog that shows a hint text and cannot be cancelled by the user.
 * showWithDelay shows it and uses a main-thread Handler to call a callback and dismiss it after a
 * delay. onDestroy clears that Handler, so a pending dismissal never runs on a destroyed fragment.
 */
package com.netease.cclive.projectionscreen.ui.dialogfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.netease.cclive.projectionscreen.R;
import com.netease.cclive.projectionscreen.utils.DensityUtils;
import com.netease.cclive.projectionscreen.utils.DialogUtils;

public class LoadingDialogFragment extends BaseDialogFragment {
    private TextView hintView;

    private String hintText;

    /**
     * Bound to the main looper, so the delayed task runs on the UI thread, where dismissing is
     * allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static LoadingDialogFragment newInstance(String hint) {
        Bundle bundle = new Bundle();
        bundle.putString("hint", hint);
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_dialog_loading_with_hint;
    }

    public LoadingDialogFragment show(FragmentManager fm) {
        DialogUtils.showDialog(fm, this, 0);
        return this;
    }

    @Override
    protected final void initViews(View contentView, Bundle args) {
        hintView = contentView.findViewById(R.id.dlg_loading_tv_hint);
        // No default is given, so a null hint reaches setText and shows an empty view.
        hintText = getArguments().getString("hint");
        hintView.setText(hintText);
    }

    // Shows the dialog, then after delayTime notifies the callback and dismisses
    public void showWithDelay(FragmentManager fm, long delayTime, final LoadingCallback callback) {
        DialogUtils.showDialog(fm, this, 0);
        // Each call schedules a new task. The callback runs before dismissal, and neither runs if
        // the fragment is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                dismissDialog();
            }
        }, delayTime);
    }

    @Override
    protected final DialogConfig createDialogConfig() {
        DialogConfig config = new DialogConfig();
        // A 110 dp square. With both cancel flags off, it closes only through dismissDialog or the
        // delayed task.
        config.width = DensityUtils.dipToPx(110.0F);
        config.height = DensityUtils.dipToPx(110.0F);
        config.cancelable = false;
        config.canceledOnTouchOutside = false;
        config.backgroundRes = R.drawable.bg_gray_round_dialog;
        return config;
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // any showWithDelay task that has not yet run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static interface LoadingCallback {
        void onFinish();
    }
}
