/*
 * Turns Wi-Fi and connectivity broadcasts into a network state, which is sent both as a local
 * broadcast and as a NetworkEvent on EventBus. A disconnect is reported at once with status -2. A
 * connection is reported from a task on the single-thread pool, and that task first checks the TCP
 * connection. Two static fields, shared between the receiver and that task, keep only one report
 * pending and remember the type of the last reported network.
 */
package com.netease.cc.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.utils.OnlineDataManager;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听网络变化
 * 用于监听电话网络和wifi的连接情况
 * Android 9.0 起部分 WIFI 状态变化的广播被过滤掉
 */
public class PhoneNetworkReceiver extends BroadcastReceiver {

    /**
     * Set on the receiving thread and cleared at the end of the task, so connected broadcasts that
     * arrive while a report is queued or running are dropped rather than stacked.
     */
    private static boolean pendingNetworkUpdate;

    /**
     * The previous type sent in each connected event, and -1 until the first report.
     */
    private static int lastNetworkType = -1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            /**
             * Android 9.0有无用 WIFI 状态变化的广播，提前拦截
             */
            if (Build.VERSION.SDK_INT >= 28) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }

                int previousState = -1;
                int state = -1;
                if (extras.containsKey(WifiManager.EXTRA_PREVIOUS_WIFI_STATE)) {
                    previousState = extras.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
                }

                if (extras.containsKey(WifiManager.EXTRA_WIFI_STATE)) {
                    state = extras.getInt(WifiManager.EXTRA_WIFI_STATE, -1);
                }

                // Only this exact transition from the enabled state is swallowed; any other Wi-Fi
                // state change falls through to the connectivity check below.
                if (state == 0 && previousState == WifiManager.WIFI_STATE_ENABLED) {
                    Logger.info("PhoneNetworkReceiver","拦截9.0才有的 WIFI 状态变化 ,WifiStatus %s ,wifiPreviousState %s ",state,previousState);
                    return;
                }
            }
        }
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            //网络没有连接,通知进行网络断开处理
            Intent broadcast = new Intent("com.netease.ccrecordlive.network.state.change");
            broadcast.putExtra("key_network_state", -2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
            EventBus.getDefault().post(new NetworkEvent(-2));
        }else{
            //网络有连接
            if(!pendingNetworkUpdate){
                pendingNetworkUpdate = true;
                final int networkType = info.getType();
                ThreadPool.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        TcpConnectionController.getInstance().checkConnectState(); //检查连接是否可用
                        Intent broadcast = new Intent("com.netease.ccrecordlive.network.state.change");
                        broadcast.putExtra("key_network_state", networkType);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                        // Example: moving from mobile to Wi-Fi posts NetworkEvent(1, TYPE_WIFI,
                        // TYPE_MOBILE), then requests online data, then stores TYPE_WIFI as the
                        // last type.
                        EventBus.getDefault().post(new NetworkEvent(1, networkType, lastNetworkType));

                        if (networkType == ConnectivityManager.TYPE_WIFI) {
                            OnlineDataManager.getInstance().requestOnlineData();
                        }
                        // Reset only after the broadcast and event are sent, so a broadcast
                        // received during this task cannot schedule a second report.
                        pendingNetworkUpdate = false;
                        lastNetworkType = networkType;
                    }
                });
            }
        }

    }
}
