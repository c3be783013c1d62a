/*
 * Static helpers that join reporting, event posting and alarm cancellation. notifyTimeout reports
 * the timeout, posts a TimeoutEvent that TcpClient reacts to for registration, then cancels the
 * alarm for the same sid/cid pair.
 */
package com.netease.cc.tcp;

import android.content.Context;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.utils.ReportUtils;

import org.greenrobot.eventbus.EventBus;

public class TcpEventHelper {
	public static void cancelReconnect(int sid, int cid, Context ctx) {
		ReconnectAlarm.cancel(ctx, sid, cid);
	}

	public static void notifyTimeout(Context ctx, int sid, int cid, String reqName, int errCode, JsonData jsonData) {
		ReportUtils.reportTcpTimeout(ctx, sid, cid, reqName, errCode);
		postTimeoutEvent(sid, cid, jsonData);
		// Cancelling last means the event is already on the bus before the alarm entry is dropped.
		cancelReconnect(sid, cid, ctx);
	}

	public static void postTimeoutEvent(int sid, int cid, JsonData jsonData) {
		TimeoutEvent event = new TimeoutEvent();
		event.sid = sid;
		event.cid = cid;
		event.jsonData = jsonData;
		EventBus.getDefault().post(event);
	}
}
