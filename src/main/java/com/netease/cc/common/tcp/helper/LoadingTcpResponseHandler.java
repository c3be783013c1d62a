/*
 * A response handler that shows a modal progress dialog while a request is pending. onStart opens
 * the dialog, onResponse closes it, and onTimeout closes it and shows a short error toast. Each UI
 * step is posted to the main thread through MainThreadHandler, because the callbacks can arrive on
 * the invoker's background thread. All of these steps share the one dialog field. A subclass that
 * overrides onResponse must call super, or the dialog stays open.
 */
package com.netease.cc.common.tcp.helper;

import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.common.ui.UITools;
import com.netease.ccrecordlive.application.AppContext;

public class LoadingTcpResponseHandler extends TcpResponseHandler {

    ProgressDialog mProgressBuilder;

    String title = "加载中，请稍候...";
    String errTitle = "网络不好，请重试";

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        onDismiss();
        Log.debug("TAG_LOADING", tag + "---LoadingTcpResponseHandler onResponse", true);
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        super.onTimeout(tag, sid, cid);
        onDismissErr();
        Log.debug("TAG_LOADING", tag + "---LoadingTcpResponseHandler onTimeout", true);
    }

    @Override
    public void onStart(String tag) {
        super.onStart(tag);
        onLoading(title);
        Log.debug("TAG_LOADING", tag + "---LoadingTcpResponseHandler onStart", true);
    }

    /**
     * Any dialog left open by an earlier start is dismissed before a new one is built on the
     * current activity. Repeated starts therefore leave only one dialog on screen, and the field
     * always points to the newest one.
     */
    private void onLoading(final String title) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBuilder != null) {
                    mProgressBuilder.dismiss();
                }
                mProgressBuilder = new ProgressDialog(AppContext.getInstance().currentActivity);
                UITools.showProgressDialog(mProgressBuilder, title, true);
            }
        });
    }

    private void onDismiss() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The isShowing check turns a dismiss with no open dialog, or a repeated dismiss,
                // into a no-op.
                if (mProgressBuilder != null && mProgressBuilder.isShowing()) {
                    mProgressBuilder.dismiss();
                }
            }
        });
    }

    private void onDismissErr() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBuilder != null && mProgressBuilder.isShowing()) {
                    mProgressBuilder.dismiss();
                }
                Toast.makeText(AppContext.getInstance(), errTitle, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
