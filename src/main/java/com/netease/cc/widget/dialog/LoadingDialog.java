package com.netease.cc.widget.dialog;

import android.app.Activity;

import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.common.ui.UITools;

/**
 * The "please wait" dialog of a multi-step request (start live, title check). Every method may be
 * called from a TCP or HTTP thread: the dialog work is posted to the main thread.
 */
public class LoadingDialog {

    private static final String LOADING_TEXT = "请稍候…";
    private static final String ERROR_TEXT = "网络异常，请稍后重试";

    private final Activity activity;
    private ProgressDialog dialog;
    private volatile boolean showing;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        showing = true;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    showing = false;
                    return;
                }
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                }
                DialogHelper.showProgressDialog(dialog, LOADING_TEXT, false);
            }
        });
    }

    public void dismiss() {
        showing = false;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Ends the wait with the error tip (a request timed out).
     */
    public void showError() {
        dismiss();
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                UITools.showToast(activity.getApplicationContext(), ERROR_TEXT, 0);
            }
        });
    }

    /**
     * Ends the wait of a request that failed; the caller shows its own tip.
     */
    public void dismissOnError() {
        dismiss();
    }
}
