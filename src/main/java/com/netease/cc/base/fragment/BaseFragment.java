/*
 * Abstract base fragment that turns handler messages and local network-state broadcasts into two
 * callbacks subclasses must implement. The receiver is registered in onStart and unregistered in
 * onStop, so network changes arrive only while the fragment is started, and pending handler
 * messages are dropped in onDestroy. It also keeps a reusable progress dialog and an alert dialog,
 * both closed when the view is destroyed, and logs lifecycle steps when logEnabled is set.
 */
package com.netease.cc.base.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.common.ui.UITools;
import com.netease.ccrecordlive.application.AppContext;

/*=======================================================================================
 * BaseFragment  基类-所有的Fragment的Base
 *=======================================================================================*/
public abstract class BaseFragment extends Fragment {
    private AlertDialog alertDialog;
    private ProgressDialog commonDialog;

    private long lastTimestamp = 0L;
    /**
     * When true, each lifecycle callback writes the class name to the error log.
     */
    public boolean logEnabled = false;
    /**
     * 是否隐藏
     */
    private boolean hidden = false;

    /**
     * Handler Message 消息处理
     *
     * @param msg
     */
    public abstract void onHandleMessage(Message msg);

    /**
     * Receives the key_network_state extra, or -1 when the broadcast carries none.
     */
    public abstract void onNetworkStateChanged(int state);

    /**
     * 消息句柄
     */
    public android.os.Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onHandleMessage(msg);
            // Returning false marks the message as not handled, so the Handler's own handleMessage
            // still runs after this callback.
            return false;
        }
    });


    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.netease.ccrecordlive.network.state.change")) {
                int state = intent.getIntExtra("key_network_state", -1);
                onNetworkStateChanged(state);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHidden(false);

        if (logEnabled) {
            Log.e("BaseFragment", "onCreate:" + getClass().getName());
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (logEnabled) {
            Log.e("BaseFragment", "onSaveInstanceState:" + getClass().getName());
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        if (logEnabled) {
            Log.e("BaseFragment", "onStart:" + getClass().getName());
        }

        // Registered on the application context's local broadcast manager; it must stay paired
        // with the unregister in onStop.
        LocalBroadcastManager.getInstance(AppContext.getInstance()).registerReceiver(networkReceiver,
                new IntentFilter("com.netease.ccrecordlive.network.state.change"));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(networkReceiver);

        if (logEnabled) {
            Log.e("BaseFragment", "onStop:" + getClass().getName());
        }
    }


    @Override
    public void onDestroyView() {
        if (logEnabled) {
            Log.e("BaseFragment", "onDestroyView:" + getClass().getName());
        }

        dismissCommonDialog();
        cancelAlertDialog();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (logEnabled) {
            Log.e("BaseFragment", "onResume:" + getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        if (logEnabled) {
            Log.e("BaseFragment", "onDestroy:" + getClass().getName());
        }

        if (handler != null) {
            // A null token removes every pending callback and message, so onHandleMessage is not
            // called after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void showToast(String text) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 取消dialog弹窗
     */
    public void cancelAlertDialog() {
        if (alertDialog != null)
            alertDialog.cancel();
    }

    protected void showCommonDialog() {
        // The dialog is shown only while an activity is attached and not finishing, and is created
        // once then reused.
        if (getActivity() != null && getActivity() instanceof Activity && !getActivity().isFinishing()) {


            if (commonDialog == null) {
                commonDialog = new ProgressDialog(getActivity());
                commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }

            UITools.showDialog(commonDialog, null, true);
        }
    }


    /**
     * The reference is kept, so the next showCommonDialog reuses the same instance.
     */
    protected void dismissCommonDialog() {
        if (commonDialog != null) {
            commonDialog.dismiss();
        }
    }


}
