/*
 * Builds click-log records as ",,"-separated key=value text and posts them to a logging endpoint.
 * Each public entry point joins an id, common device and user fields, two room blocks and an info
 * field, then passes the string to postClickEvent. postClickEvent appends a platform key,
 * Base64-encodes the text and sends it asynchronously. In debug mode nothing is sent, but the
 * record is still logged, and the build methods still return it.
 */
package com.netease.cc.stats;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.date.DateUtil;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 描述：Click日志上报
 */
public class ClickEventReporter {

    /**
     * This format is shared static state and is read from whichever thread calls the report
     * methods.
     */
    private static SimpleDateFormat dateFormat = DateUtil.createGmt8Format("yyyy-MM-dd HH:mm:ss");

    private static final String CLICK_LOG_URL = "http://mobilelog.example/query";

    /** The click log address, on the server set by ServerUrls.setBaseUrl when one is set. */
    private static String clickLogUrl() {
        String baseUrl = ServerUrls.getBaseUrl();
        return TextUtils.isEmpty(baseUrl) ? CLICK_LOG_URL : baseUrl + "/query";
    }

    private static void postClickEvent(String data) {
        Log.info("DmClickEventUtil", "postClickEvent data = " + data, false);

        // The debug check comes after the log line, so records are still visible locally without
        // being sent.
        if (ServerUrls.debugMode) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(data)) {
                // The platform key is appended only to non-empty data, so an empty string is
                // encoded and sent without it.
                data += ",,platform_key=cc_record";
            }

            // NO_WRAP keeps the Base64 output on one line, so it can travel as a single request
            // parameter.
            String queryData = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
            HttpClient
                    .request()
                    .url(clickLogUrl())
                    .param("c", "CLICK")
                    .param("data", queryData)
                    .build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onResponse(Object o, int i) {
                            // The response object is cast to String, so any other type throws
                            // inside the callback.
                            handleResponse((String) o, i);
                        }

                        @Override
                        public void onError(Exception e, int i) {
                            Log.error("DmClickEventUtil", "postClickEvent Click fail" + e.toString(), true);
                        }

                        public void handleResponse(String s, int i) {
                            Log.info("DmClickEventUtil", "postClickEvent Click success" + s, false);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报点击事件
     * 例如 id=a_0001,,time=xxx,,xxx=xxx
     */
    public static void reportInfo(String id, String info) {
        // "-2" marks a missing value throughout: null info, logged-out uid, or a zero room
        // or channel id.
        postClickEvent("id=" + id + ",," +
                buildCommonParams() +
                ",," + buildTemplate1Info() +
                ",," + buildTemplate2Info() +
                ",,info=" + (info == null ? "-2" : info));
    }

    /**
     * Same record as reportInfo, plus a trailing log_from field. The exact text posted is
     * returned, so callers can log or check it.
     */
    public static String buildAndPostLog(String id, String info, String logFrom) {
        String logInfo = "id=" + id + ",," +
                buildCommonParams() +
                ",," + buildTemplate1Info() +
                ",," + buildTemplate2Info() +
                ",,info=" + (info == null ? "-2" : info) +
                ",,log_from=" + logFrom;
        postClickEvent(logInfo);

        return logInfo;
    }

    /**
     * A null JSONObject becomes "-2"; otherwise its toString form is embedded as it is, commas and
     * quotes included.
     */
    public static String buildAndPostJsonLog(String id, JSONObject info, String logFrom) {
        String logInfo = "id=" + id + ",," +
                buildCommonParams() +
                ",," + buildTemplate1Info() +
                ",," + buildTemplate2Info() +
                ",,info=" + (info == null ? "-2" : info.toString()) +
                ",,log_from=" + logFrom;
        postClickEvent(logInfo);
        return logInfo;
    }

    private static String buildTemplate1Info() {
        // Zeros map to -2. template1 carries currentRoomTemplate only when the room id is non-zero,
        // e.g. currentRoomId 0 gives template1=-2 and room1_id=-2.
        int room1Id = AppContext.getInstance().currentRoomId == 0 ? -2 : AppContext.getInstance().currentRoomId;
        int sub1Id = AppContext.getInstance().currentChannelId == 0 ? -2 : AppContext.getInstance().currentChannelId;

        int template1 = room1Id != -2 ? AppContext.getInstance().currentRoomTemplate : -2;

        return "template1=" + template1 +
                ",,room1_id=" + room1Id +
                ",,sub1_id=" + sub1Id;
    }

    /**
     * Reads the same room, channel and template values as buildTemplate1Info, so template1 and
     * template2 always carry equal values here.
     */
    private static String buildTemplate2Info() {
        int room2Id = AppContext.getInstance().currentRoomId == 0 ? -2 : AppContext.getInstance().currentRoomId;
        int sub2Id = AppContext.getInstance().currentChannelId == 0 ? -2 : AppContext.getInstance().currentChannelId;

        int template2 = room2Id != -2 ? AppContext.getInstance().currentRoomTemplate : -2;

        return "template2=" + template2 +
                ",,room2_id=" + room2Id +
                ",,sub2_id=" + sub2Id;
    }

    private static String buildCommonParams() {
        // A record starts like "time=2000-01-01
        // 08:00:00,,uid=-2,,client_type=1001,,udid=…,,version=…", with time formatted by the GMT+8
        // formatter.
        return "time=" + dateFormat.format(System.currentTimeMillis()) +
                ",,uid=" + getUid() +
                ",,client_type=" + 1001 +
                ",,udid=" + AppSettings.getDeviceIdType3() +
                ",,version=" + DeviceUtils.getVersionName(AppContext.getInstance());
    }

    private static String getUid() {
        // A logged-out user is reported with the "-2" marker, not an empty uid.
        return UserSettings.isLoggedIn() ? UserSettings.getLoginUid() : "-2";
    }

    /**
     * Unlike the other entry points, the template2 block comes from the caller's strings as they
     * are, with no zero-to-"-2" mapping. Only a null info is replaced.
     */
    public static void reportTemplate2Event(String id, String template2, String room2_id, String sub2_id, String info) {
        postClickEvent("id=" + id + ",," +
                buildCommonParams() +
                ",," + buildTemplate1Info() +
                ",," + "template2=" + template2 +
                ",," + "room2_id=" + room2_id +
                ",," + "sub2_id=" + sub2_id +
                ",," + "info=" + (info == null ? "-2" : info));
    }
}
