/*
 * Owns one instance each of the network, phone state and notification receivers, and registers
 * them on the application context with their filters. getInstance gives one shared registry, and
 * register must be called before any of the receivers gets broadcasts.
 */
package com.netease.cc.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.netease.ccrecordlive.application.AppContext;

public class ReceiverRegistry {

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built registry to
	 * other threads.
	 */
	private static volatile ReceiverRegistry instance = null;

    private BroadcastReceiver networkReceiver= new PhoneNetworkReceiver();

    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    private BroadcastReceiver notificationReceiver = new NotificationReceiver();

	public static ReceiverRegistry getInstance() {
		if (instance == null) {
			synchronized (ReceiverRegistry.class) {
				if (instance == null) {
					instance = new ReceiverRegistry();
				}
			}
		}
		return instance;
	}

	public void register() {
        registerReceiver(networkReceiver, createNetworkFilter());
        registerReceiver(phoneStateReceiver, createPhoneStateFilter());
        registerReceiver(notificationReceiver, createNotificationFilter());
	}

    private static void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        // The app's own actions come only from the app; system broadcasts arrive either way.
        if (Build.VERSION.SDK_INT >= 33) {
            AppContext.getInstance().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getInstance().registerReceiver(broadcastReceiver, filter);
        }
    }

    private static IntentFilter createNetworkFilter() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // CONNECTIVITY_CHANGE delivers both connects and disconnects, while the Wi-Fi state action
        // is pre-filtered in PhoneNetworkReceiver.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }

    public static IntentFilter createPhoneStateFilter() {
        IntentFilter phoneStateIntentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        phoneStateIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Priority 1000 places this receiver ahead of lower-priority ones for ordered broadcasts
        // and has no effect on normal ones.
        phoneStateIntentFilter.setPriority(1000);
        return phoneStateIntentFilter;
    }

    public static IntentFilter createNotificationFilter() {
        // Matches only the action that NotificationReceiver checks, so that check passes for every
        // broadcast delivered through this filter.
        return new IntentFilter("com.netease.ccrecordlive.notification.intent");
    }
}
