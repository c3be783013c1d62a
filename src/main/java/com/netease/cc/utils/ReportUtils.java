/*
 * Builds and posts diagnostic event reports. Each report method turns its arguments into
 * "key=value" strings and passes them, with an event id, to sendReportAsync, which runs sendReport
 * on an RxJava io thread. sendReport puts shared fields first (id, uid, time, app version, device
 * and network data), joins everything with ",," into one "info" form field, and posts it with
 * app=cc_record to ServerUrls.errorReportUrl. Responses and errors are only logged. Nothing is
 * sent when no network is available.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.util.ArrayMap;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.builder.FormRequestBuilder;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.config.AccountEmail;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.callback.LoginTypeNames;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportUtils {
    private static final String TAG = "TAG_REPORT_DEBUG";
    /**
     * Joins every pair of a report into the single info field, e.g. ["id=tcp_stuck","desc=x"]
     * becomes "id=tcp_stuck,,desc=x".
     */
    private static final String REPORT_INFO_SEPARATOR = ",,";

    /**
     * Shared by every report thread; SimpleDateFormat holds mutable state, so formatDate locks on
     * this instance while it formats.
     */
    private static SimpleDateFormat dateFormat = DateUtil.createGmt8Format("yyyy/MM/dd HH:mm:ss.SSS");

    public static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * Returns at once. The network check and the HTTP call run later on an io scheduler thread, so
     * the caller's thread does not wait for them.
     */
    public static void sendReportAsync(final Context context, final String id, final List<String> info) {
        runInBackground(()->sendReportBlocking(context, id, info));
    }

    /**
     * Adapts sendReport to the Action signature that runInBackground takes; the raw List is passed
     * through unchanged.
     */
    private static void sendReportBlocking(Context context, String id, List info) throws Exception {
        sendReport(context, id, info);
    }

    private static void runInBackground(io.reactivex.functions.Action action) {
        // Subscribes with no callbacks, so completion is not observed and the caller gets no
        // handle to cancel the work.
        io.reactivex.Completable.fromAction(action).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public static void sendReport(Context context, String id, List<String> info) {
        // Logged before the network check, so attempts made while offline still leave a local
        // trace.
        Log.write(TAG, "begin sendReport id: " + id + " " + StringUtils.join(info, REPORT_INFO_SEPARATOR), true);
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Shared fields come first in this fixed order, then the caller's pairs; a null info
            // list sends only the shared fields.
            List<String> paramList = new ArrayList<>();
            paramList.add("id=" + id);
            paramList.add("uid=" + UserSettings.getLoginUid());
            // The time recorded is when the report is built on the background thread, not when the
            // event happened.
            paramList.add("time=" + formatDate(new Date()));
            paramList.add("src=android");
            paramList.add("version=" + DeviceUtils.getVersionName(context));
            paramList.add("deviceid=" + AppSettings.getDeviceIdType3());
            paramList.add("sys_version=" + DeviceUtils.getOsVersion());
            paramList.add("urs=" + AccountEmail.getAdEmail());
            paramList.add("network=" + NetworkUtil.getNetworkType(context));
            if (info != null) {
                paramList.addAll(info);
            }
            Logger.info(TAG, "sendReport info: " + StringUtils.join(paramList, REPORT_INFO_SEPARATOR), true);

            Map<String, String> map = new HashMap<>();
            // The whole report travels as one form field; e.g. id=end_live with rid=5 gives
            // info="id=end_live,,uid=…,,rid=5,…", with the shared fields between.
            map.put("info", StringUtils.join(paramList, REPORT_INFO_SEPARATOR));
            map.put("app", "cc_record");
            ((FormRequestBuilder) HttpClient.getInstance()
                    .url(ServerUrls.errorReportUrl))
                    .params(map)
                    .build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onResponse(Object response, int code) {
                            // The response is cast to String and only logged; its content changes
                            // nothing here.
                            handleResponse((String) response, code);
                        }

                        @Override
                        public void onError(Exception e, int code) {
                            Logger.error(TAG, "sendReport onError", e, false);
                        }

                        public void handleResponse(String response, int code) {
                            Logger.info(TAG, "sendReport onResponse  " + response, true);
                        }
                    });
        } else {
            // When the network is unavailable the report is dropped after this log line, not
            // queued.
            Logger.error(TAG, "sendReport fail, because net dis connect ", true);
        }
    }

    public static void reportHttpFailed(Context context, String url, int rc, String reason) {
        List<String> info = new ArrayList<>();
        info.add("url=" + url);
        info.add("rc=" + rc);
        // reason is left out when empty, so the list holds two or three pairs.
        if(StringUtils.isNotEmpty(reason)){
            info.add("reason=" + reason);
        }
        // Written to the local log at once, before the asynchronous report is scheduled.
        Log.write(TAG, "" + url + ">>" + rc + ">>" + reason, false);
        sendReportAsync(context, "http_failed", info);
    }

    public static void reportBeginJoinRoom(Context context, String type, String rid, String cid, String uid) {
        List<String> info = new ArrayList<>();
        info.add("type=" + type);
        info.add("rid=" + rid);
        info.add("cid=" + cid);
        info.add("uid=" + uid);

        sendReportAsync(context, "begin_join_room", info);

    }

    public static void reportBeginLive(String rid, String top_cid, String cid) {
        List<String> info = new ArrayList<>();
        info.add("rid=" + rid);
        info.add("topcid=" + top_cid);
        info.add("cid=" + cid);
        // Reporters without a Context parameter use the application instance for the network check
        // and device fields.
        sendReportAsync(AppContext.getInstance(), "begin_live", info);
    }

    public static void reportBeginLiveRes(String rc, String uuid, String rid, String cid) {
        List<String> info = new ArrayList<>();
        info.add("rc=" + rc);
        info.add("uuid=" + uuid);
        info.add("rid=" + rid);
        info.add("cid=" + cid);
        sendReportAsync(AppContext.getInstance(), "begin_live_res", info);
    }

    public static void reportEndLive(String rid, String top_cid, String cid) {
        List<String> info = new ArrayList<>();
        info.add("rid=" + rid);
        info.add("topcid=" + top_cid);
        info.add("cid=" + cid);
        sendReportAsync(AppContext.getInstance(), "end_live", info);
    }

    public static void reportMliveSdkRes(String type, String result, String detail) {
        List<String> info = new ArrayList<>();
        info.add("type=" + type);
        info.add("result=" + result);
        info.add("code=" + detail);
        sendReportAsync(AppContext.getInstance(), "mlive_sdk_res", info);
    }

    public static void reportJoinRoomRes(Context context, String type, String rc, String rid, String cid, String uid) {
        List<String> info = new ArrayList<>();
        info.add("type=" + type);
        info.add("rc=" + rc);
        info.add("rid=" + rid);
        info.add("cid=" + cid);
        info.add("uid=" + uid);
        sendReportAsync(context, "join_room_res", info);
    }

    public static void reportEnterRoomFailed(Context context, String type, String rid, String cid, String uid, String reason, String tcp_rc) {
        List<String> info = new ArrayList<>();
        info.add("type=" + type);
        info.add("rid=" + rid);
        info.add("cid=" + cid);
        info.add("uid=" + uid);
        info.add("reason=" + reason);
        info.add("tcp_rc=" + tcp_rc);

        sendReportAsync(context, "enter_room_failed", info);
    }

    public static void reportBeginConnectHost(Context context, String host, int port, int error_code, String desc) {
        List<String> info = new ArrayList<>();
        info.add("host=" + host);
        info.add("port=" + port);
        info.add("error_code=" + error_code);
        info.add("desc=" + desc);
        sendReportAsync(context, "begin_connect_host", info);
    }

    public static void reportConnectHostSuccess(Context context, String host, int port, int error_code, String desc) {
        List<String> info = new ArrayList<>();
        info.add("host=" + host);
        info.add("port=" + port);
        info.add("error_code=" + error_code);
        info.add("desc=" + desc);
        sendReportAsync(context, "connect_host_success", info);

    }

    public static void reportConnectHostFailed(Context context, String host, int port, String reason, boolean connectState) {
        List<String> info = new ArrayList<>();
        info.add("host=" + host);
        info.add("port=" + port);
        info.add("reason=" + reason);
        info.add("connect_state=" + connectState);
        sendReportAsync(context, "connect_host_failed", info);

    }
    public static void reportTcpError(Context context,String event_name, int sid, int cid, int error_code, String tcp_host, int tcp_port, String stackTrace) {
        List<String> info = new ArrayList<>();
        // sid and cid are masked to their low 16 bits, e.g. 0x10002 is reported as 2.
        info.add("sid=" + ntohs(sid));
        info.add("cid=" + ntohs(cid));
        info.add("tcp_ip=" + tcp_host);
        info.add("tcp_port=" + tcp_port);
        info.add("composite="+error_code);
        info.add("stack_trace="+stackTrace);
        // Memory is read here on the caller's thread, at the moment of the error, not when the
        // report is sent.
        info.add("avail_memory="+MemoryUtils.getAvailableMemoryText(context));

        // Unlike most reporters here, the event id comes from the caller.
        sendReportAsync(context, event_name, info);
    }

    public static void reportTcpTimeout(Context context,int sid, int cid, String tcp_host, int tcp_port) {
        List<String> info = new ArrayList<>();
        info.add("sid=" + ntohs(sid));
        info.add("cid=" + ntohs(cid));
        info.add("tcp_ip=" + tcp_host);
        info.add("tcp_port=" + tcp_port);
        sendReportAsync(context, "tcp_timeout", info);
    }

    public static void reportClientCrash1(Context context, String crashTime) {
        List<String> info = new ArrayList<>();
        info.add("crash_time=" + crashTime);
        sendReportAsync(context, "client_crash_1", info);
    }

    public static void reportClientCrash2(Context context, String crashTime) {
        List<String> info = new ArrayList<>();
        info.add("crash_time=" + crashTime);
        sendReportAsync(context, "client_crash_2", info);
    }

    public static void reportMobAppInitError(Context context,int code,String response){
        List<String> info = new ArrayList<>();
        info.add("code="+code);
        info.add("response="+response);
        sendReportAsync(context,"init_mob_app_error",info);
    }

    public static void reportUploadDebugFailed(Context context,String rc,long size){
        List<String> info = new ArrayList<>();
        info.add("rc="+rc);
        // size is added only when positive; zero and negative sizes are left out.
        if(size>0) {
            info.add("size=" + size);
        }
        sendReportAsync(context,"upload_debug_failed",info);
    }

    public static void reportLivingRoomRecycled(Context context,String type,String rid,String cid,String uid,String sn){
        List<String> info = new ArrayList<>();
        info.add("type="+type);
        info.add("rid="+rid);
        info.add("cid="+cid);
        info.add("uid="+uid);
        info.add("sn="+sn);
        sendReportAsync(context,"living_room_recycled",info);
    }

    public static void reportPermissionApplyError(Context context,int code,String reason,String deviceType,int diviceVersion){
        List<String> info = new ArrayList<>();
        info.add("code="+code);
        info.add("reason="+reason);
        info.add("deviceType="+deviceType);
        info.add("diviceVersion="+diviceVersion);
        sendReportAsync(context,"permsiion_apply_error",info);
    }

    public static void reportScanGameError(String reason){
        Map<String,Object> params = new ArrayMap<>();
        params.put("reason",reason);

        reportEvent("scan_game_error",params);
    }

    public static void reportEvent(String event, Map<String,Object> params){
        List<String> info = new ArrayList<>();
        // Each entry becomes key=value through string concatenation, so a null value is sent as
        // "null"; pairs follow the map's iteration order.
        for(Map.Entry<String,Object> item:params.entrySet()){
            info.add(item.getKey()+"="+item.getValue());
        }
        sendReportAsync(AppContext.getInstance(),event,info);
    }


    public static void reportToastError(String desc,String where){
        // desc and where go through buildParams, so null arguments are sent as the text null.
        sendReportAsync(AppContext.getInstance(),"show_toast_error",buildParams("desc",desc,"where",where));
    }

    /**
     * Arguments alternate key and value: ("desc","x","where",null) gives ["desc=x","where=null"].
     * Null or empty input returns an immutable empty list, and an odd count throws
     * IllegalArgumentException.
     */
    public static List<String> buildParams(Object... params){
        if(params == null || params.length == 0){
            return Collections.emptyList();
        }
        if(params.length%2 != 0){
            throw new IllegalArgumentException("Params num must be even");
        }

        List<String> result = new ArrayList<>();
        int size = params.length/2;
        for(int i=0;i<size;i++){
            int keyIndex = i*2;
            int valueIndex = keyIndex+1;
            result.add(params[keyIndex]+"="+params[valueIndex]);
        }

        return result;
    }


    public static void reportTcpStuck(String desc){
        sendReportAsync(AppContext.getInstance(),"tcp_stuck",buildParams("desc",desc));
    }

    public static void reportTcpException(String desc,String reason){
        sendReportAsync(AppContext.getInstance(),"tcp_exception",buildParams("desc",desc,"reason",reason));
    }

    public static void reportLoginBegin(int loginType){
        List<String> info = new ArrayList<>();
        // The server address is read from TcpClient when this is called and is written as ip:port.
        info.add("ip=" + String.format("%s:%s", TcpClient.getInstance().getIp(), TcpClient.getInstance().getPort()));
        info.add("login_type=" + LoginTypeNames.getLoginTypeName(loginType));

        addEmailLoginFlag(info, loginType);

        sendReportAsync(AppContext.getInstance(), "login_begin", info);
    }

    private static void addEmailLoginFlag(List<String> info, int loginType) {
        // Only loginType 0 adds the flag; every other type adds nothing.
        if (loginType == 0) {
            info.add("urssdk_email_login=1");
        }
    }

    public static void reportLoginFailed(String urs,int rcode,String reason,int loginType,String phase){
        List<String> info = new ArrayList<>();
        info.add("login_urs="+urs);
        info.add("rc="+rcode);
        info.add("reason="+reason);
        info.add("login_type="+ LoginTypeNames.getLoginTypeName(loginType));
        info.add("phase="+phase);
        info.add("ip=" + String.format("%s:%s", TcpClient.getInstance().getIp(), TcpClient.getInstance().getPort()));

        addEmailLoginFlag(info, loginType);
        sendReportAsync(AppContext.getInstance(), "login_failed", info);
    }

    public static void reportLoginOk(Context context,String ip,int loginType){
        List<String> info = new ArrayList<>();
        info.add("ip="+ip);
        info.add("login_type="+LoginTypeNames.getLoginTypeName(loginType));
        addEmailLoginFlag(info, loginType);

        int installTime = 1;
        info.add("installTimes="+installTime);
        int latestVerInstallTimes = 1;
        info.add("latestVerInstallTimes="+latestVerInstallTimes);
        sendReportAsync(context, "login_ok", info);
    }

    public static void reportSvgaLoadFailed(Context context,String desc){
        List<String> info = new ArrayList<>();
        info.add("desc="+desc);
        sendReportAsync(context,"svga_load_failed",info);
    }

    // keeps only the low 16 bits
    private static int ntohs(int h) {
        return h & 0xffff;
    }

    public static void reportRxError(String stackTrace, String errorMsg) {
        // The report is skipped only when both strings are empty; if either has text, both pairs
        // are sent.
        if (StringUtils.isEmpty(stackTrace) && StringUtils.isEmpty(errorMsg)) {
            return;
        }

        sendReportAsync(AppContext.getInstance(), "rx_error", buildParams("reason",stackTrace,"error", errorMsg));
    }

}
