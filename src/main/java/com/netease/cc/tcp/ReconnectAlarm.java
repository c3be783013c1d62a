/*
 * Arms and cancels one-shot AlarmManager broadcasts for a request identified by a sid/cid pair.
 * schedule reads a delay from default shared preferences, builds a broadcast PendingIntent whose
 * request code packs sid and cid, caches it under the key "sid_cid" and sets an RTC alarm. cancel
 * rebuilds a PendingIntent with the same action, package and request code, cancels the alarm
 * through it, then drops the cache entry. The broadcast carries the request code, sid, cid and the
 * payload text as extras.
 */
package com.netease.cc.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Schedule the tcp reconnect task
 */
public class ReconnectAlarm {

    /**
     * ConcurrentHashMap because schedule runs on TcpClient's send thread while cancel runs from
     * connection and timeout callbacks on other threads.
     */
    private static final Map<String, PendingIntent> pendingIntents = new ConcurrentHashMap<>();

    private static PendingIntent createAndCache(Context context, int sid, int cid,
                                                JsonData jsonData) {
        PendingIntent pendingIntent = createIntent(context, sid, cid, jsonData);
        // A later schedule for the same pair overwrites the earlier entry, so at most one intent
        // per sid/cid is held.
        pendingIntents.put(buildKey(sid, cid), pendingIntent);

        return pendingIntent;
    }

    /**
     * Cancellation needs no payload, since extras do not take part in PendingIntent matching; only
     * action, package and request code must agree.
     */
    private static PendingIntent getCancelIntent(Context context, int sid, int cid,
                                                 JsonData jsonData) {
        return createIntent(context, sid, cid, jsonData);
    }

    private static PendingIntent createIntent(Context context, int sid, int cid,
                                              JsonData jsonData) {
        Intent intent = new Intent("com.netease.cc.tcp.re-connect");
        intent.setPackage(context.getPackageName());
        // Each sid/cid pair has its own request code.
        int requestCode = requestCode(sid, cid);
        intent.putExtra("param_requestCode", requestCode);
        intent.putExtra("param_sid", sid);
        intent.putExtra("param_cid", cid);
        // A null payload becomes an empty string, so the receiver always finds a string extra.
        intent.putExtra("param_data", jsonData != null ? jsonData.toString() : "");

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code before
        // creating the new one, so the extras are always the latest; FLAG_IMMUTABLE keeps the
        // receiver from altering the intent.
        return PendingIntent
                .getBroadcast(context, requestCode, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 调度 Tcp 重连
     */
    public static void schedule(Context context, int sid, int cid, JsonData jsonData) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The delay is in milliseconds, falling back to TCPConstants.TCPTIMEOUT when the
        // preference was never written.
        long time = sharedPref.getLong("tcpconnecttimeout", TCPConstants.TCPTIMEOUT);
        long triggerTime = System.currentTimeMillis() + time;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; setting an alarm with a matching
        // PendingIntent replaces the earlier one for that pair.
        alarmManager.set(AlarmManager.RTC, triggerTime,
                createAndCache(context, sid, cid, jsonData));
    }

    /**
     * 取消闹钟
     */
    public static void cancel(Context context, int sid, int cid) {
        String key = buildKey(sid, cid);
        // cancelAlarm returns true whenever the intent is non-null and the key non-empty; buildKey
        // always yields at least "_", so the entry is removed after each cancel.
        if (cancelAlarm(context, getCancelIntent(context, sid, cid, null), key)) {
            pendingIntents.remove(key);
        }
    }

    private static boolean cancelAlarm(Context context, PendingIntent intent, String key) {
        if (intent == null || !StringUtils.isNotEmpty(key)) {
            return false;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(intent);

        return true;
    }

    private static String buildKey(int sid, int cid) {
        return sid + "_" + cid;
    }

    private static int requestCode(int sid, int cid) {
        // Packs the low 16 bits of each id: sid 6144, cid 105 gives 6144<<16 | 105 = 402653289.
        // Either id equal to -1 yields 0, the same code as the 0/0 connect timer. A sid above
        // 0x7fff makes the code negative.
        return sid == -1 || cid == -1 ? 0 : ((sid & 0xffff) << 16 | (cid & 0xffff));
    }

}
