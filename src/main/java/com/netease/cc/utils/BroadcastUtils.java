/*
 * Registers a receiver with LocalBroadcastManager, so only broadcasts sent inside this app's own
 * process reach it, and runs a caller-supplied handler when the logout action arrives. Callers
 * keep the returned receiver and later pass it to unregisterReceiver, which ignores null.
 */
package com.netease.cc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastUtils {

    public static BroadcastReceiver registerLogoutReceiver(final Context context, final Runnable logoutHandler) {
        BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent filter below already limits delivery to this action, so this check
                // only repeats it before running the handler.
                if("com.netease.cc.belogouted".equals(intent.getAction())) {
                    logoutHandler.run();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(
            logoutReceiver, new IntentFilter("com.netease.cc.belogouted"));

        return logoutReceiver;
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

}
