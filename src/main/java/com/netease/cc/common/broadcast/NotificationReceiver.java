/*
 * Handles the app's notification broadcast. When its from_notification extra is 100 and the app is
 * not in the foreground, the task of the current activity is moved to the front.
 */
package com.netease.cc.common.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.application.AppContext;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (!"com.netease.ccrecordlive.notification.intent".equals(intent.getAction())) {
			return;
		}
		try {
			// A missing extra yields -1, which matches no case, so the broadcast is ignored.
			int id = intent.getIntExtra("from_notification",
					-1);
			if (id == 100) {
                if (!DeviceUtils.isAppInForeground(AppContext.getInstance().currentActivity)){
                    bringToFront(context);
                }
			}
		} catch (Exception e) {
			Logger.error("onReceive error", e);
		}
	}

	/**
	 * Does nothing when the activity service or the current activity is absent.
	 */
	private static void bringToFront(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && (AppContext.getInstance().currentActivity != null)) {
			am.moveTaskToFront(AppContext.getInstance().currentActivity
					.getTaskId(), 1);
		}
	}
}
