/*
 * Chooses a server address and starts the TCP client, using a location service (LBS) that returns
 * a list of addresses. connect first posts device and user details to the LBS; its reply is stored
 * in shared preferences as a count under "result" plus one "host:port" entry per index.
 * connectIfReady then reads that store on a serial thread. It uses a debug address if configured,
 * walks entries in order for overseas users, picks one at random for others, and falls back to a
 * default when the store is empty. A non-empty ipInfo marks an overseas user and decides between
 * these paths. A broadcast receiver registered once by the singleton turns re-connect intents into
 * a connection-state or timeout event.
 */
package com.netease.ccrecordlive.controller.tcp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.tcp.TcpEventHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpConnectionController {

    /**
     * Non-empty means overseas; it is set from the LBS reply or, on the random path, from the
     * stored "ipinfo" value.
     */
    public String ipInfo = "";
    public String host = ServerUrls.serverHost;
    public int port = ServerUrls.serverPort;
    /**
     * Advanced after each ordered pick so the next overseas attempt tries the next stored address.
     */
    private int connectIndex = 0;//当前连接的服务器地址序号
    /**
     * Static and shared with lastConnectTime to throttle connect attempts; cleared through
     * resetConnecting.
     */
    private static boolean connecting = false; //是否正在连接
    private static long lastConnectTime = 0; //上次连接时间
    private static volatile TcpConnectionController sInstance;
    /**
     * Private, so the receiver is registered only once through the singleton.
     */
    private TcpConnectionController() {
        registerReconnectReceiver();
    }

    public static TcpConnectionController getInstance() {
        if (sInstance == null) {
            synchronized (TcpConnectionController.class) {
                if (sInstance == null) {
                    sInstance = new TcpConnectionController();
                    Log.info("TAG_TCP_CONNECTION", "link controller initialized", true);
                }
            }
        }
        return sInstance;
    }

    public void connect(final Context context) {
        // Overseas users skip the LBS request and connect from the already stored addresses.
        boolean isOverseas = isOverseasUser();
        Log.info("TAG_TCP_CONNECTION", String.format("connectTCP, 海外用户: %s", isOverseas), true);
        if (isOverseas) {
            connectIfReady(context);
            return;
        }
        // Clearing ipInfo first makes the user count as non-overseas until a new LBS reply
        // supplies a value.
        ipInfo = "";
        Log.info("TAG_TCP_CONNECTION", "请求LBS", true);
        Map<String, String> params = buildRequestParams(context);
        HttpRequestUtil.requestPost(ServerUrls.mobLinkUrl, params, new HttpCallback<String>() {

            @Override
            public void onResponse(String result, int code) {
                handleLbsResult(result, code);
            }

            public void handleLbsResult(String result, int code) {
                Log.info("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "获取LBS地址组返回结果: %d %s", code, result), true);
                if (code == HttpURLConnection.HTTP_OK && StringUtils.isNotEmpty(result)) {
                    parseLbsResponse(result);
                }
                // Runs even when the reply was not usable, so a connection is still tried with
                // previously stored or default addresses.
                connectIfReady(context);
            }

            @Override
            public void onError(Exception ex, int code) {
                Log.error("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "获取LBS地址组返回失败结果: %d", code), true);
                Log.logException("TAG_TCP_CONNECTION", ex, true);
                connectIfReady(context);
            }
        });
    }

    private void connectIfReady(Context context) {
        long now = System.currentTimeMillis();
        Log.info("TAG_TCP_CONNECTION", "连接tcp，距离上次连接间隔" + (now - lastConnectTime), true);
        // Throttle example: if an attempt started 1500 ms ago and connecting is still true, this
        // call returns; after 2000 ms, or after resetConnecting, it proceeds.
        if (connecting && now - lastConnectTime < 2000) {
            return;
        }
        connecting = true;
        lastConnectTime = now;
        // The serial executor keeps address selection and the connect call in order with other
        // serial tasks, off the caller's thread.
        ThreadPool.executeSerial(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = AppSettings.getPrefs("com.netease.cc.lbsconfig");
                int resultCount = prefs.getInt("result", 0);
                Log.info("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "初始化TCP完成,准备建立TCP连接，LBS地址组: %d", resultCount), true);
                // A valid debug setting overrides every LBS and default address.
                if (AppSettings.isDebugTcpConnectConfigValid()) {
                    String tcpIp = AppSettings.getDebugTcpConnectIp();
                    int tcpPort = AppSettings.getDebugTcpConnectPort();
                    host = tcpIp;
                    port = tcpPort;
                    Log.info("TAG_TCP_CONNECTION",
                            String.format(Locale.getDefault(), "本地开启连接指定的mobilelink功能，尝试建立TCP连接===%s:%d", tcpIp, tcpPort), true);
                } else {
                    if (resultCount > 0) {
                        if (isOverseasUser()) {
                            // Once every stored address has been tried, the index and ipInfo are
                            // reset and the LBS is queried again. resetConnecting is needed
                            // because lastConnectTime was just set, so the nested connectIfReady
                            // would otherwise return at the throttle check.
                            if (connectIndex >= resultCount) {
                                Log.info("TAG_TCP_CONNECTION", "海外用户，所有地址已连接过，重新请求LBS", true);
                                connectIndex = 0;
                                ipInfo = "";
                                resetConnecting();
                                connect(context);
                                return;
                            }
                            pickOrderedAddress(prefs, resultCount);
                        } else {
                            pickRandomAddress(prefs, resultCount);
                        }
                    } else {
                        useDefaultAddress();
                    }
                    Log.info("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "尝试建立TCP连接===%s:%d", host, port), true);
                }
                // host and port are instance fields, so this connects to whatever the branch above
                // selected.
                TcpClient.getInstance(AppContext.getInstance()).connect(host, port, 2);
            }
        });
    }

    /**
     * Static so callers outside this instance can clear the flag and allow the next attempt
     * immediately.
     */
    public static void resetConnecting() {
        connecting = false;
    }

    private void pickOrderedAddress(SharedPreferences prefs, int resultCount) {
        // An index outside the stored range, or an entry without a colon, falls back to the
        // default address without advancing connectIndex.
        if (connectIndex < resultCount && connectIndex >= 0) {
            String item = prefs.getString("" + connectIndex, "");
            if (StringUtils.isNotEmpty(item) && item.contains(":")) {
                Log.info("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "按顺序获取lbs中的第%d个TCP连接地址组：%s，准备建立TCP连接", connectIndex, item), true);
                String[] ipPort = item.split(":");
                host = ipPort[0];
                port = Integer.parseInt(ipPort[1]);
                connectIndex++;
                return;
            }
        }

        useDefaultAddress();
    }

    private void useDefaultAddress() {
        host = ServerUrls.pickServerHost();
        port = ServerUrls.serverPort;
        Log.info("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "随机使用本地默认的TCP连接地址组：%s:%d，准备建立TCP连接", host, port), true);
    }

    private void pickRandomAddress(SharedPreferences prefs, int resultCount) {
        // Taking abs of the remainder keeps the index in range: with nextInt() = -7 and
        // resultCount 3, -7 % 3 is -1, giving index 1.
        int index = Math.abs(new Random().nextInt() % resultCount);
        String item = prefs.getString("" + index, "");
        if (StringUtils.isNotEmpty(item) && item.contains(":")) {
            Log.info("TAG_TCP_CONNECTION", String.format("随机获取lbs中的TCP连接地址组：%s，准备建立TCP连接", item), true);
            String[] ipPort = item.split(":");
            host = ipPort[0];
            port = Integer.parseInt(ipPort[1]);
            // Reloading the stored ipinfo here can make later connect calls take the overseas
            // path.
            ipInfo = prefs.getString("ipinfo", "");
        } else {
            useDefaultAddress();
        }
    }

    /**
     * 这里的参数只是请求 LBS 服务的依据，不是实际连接的TCP地址。
     */
    private Map<String, String> buildRequestParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", DeviceUtils.getDeviceIdPrefix3());
        params.put("urs", UserSettings.isLoginState() ? UserSettings.getAccount() : "");
        params.put("uid", UserSettings.isLoginState() ? UserSettings.getUid() : "");
        params.put("isp", String.valueOf(DeviceUtils.getSimOperatorType(context)));
        params.put("app_version", DeviceUtils.getVersionName(context));
        TimeZone timeZone = TimeZone.getDefault();
        // Raw offset in whole hours, truncated: 28800000 ms gives 8 and "+8 " plus the zone ID,
        // while a +5:30 zone reports +5.
        int offset = timeZone.getRawOffset() / 1000 / 60 / 60;
        params.put("deviceinfo", String.format(Locale.US, "%s%d %s", offset >= 0 ? "+" : "-",
                Math.abs(offset), timeZone.getID()));
        String deviceType = DeviceUtils.getManufacturerAndModel();
        if (StringUtils.isNotEmpty(deviceType)) {
            // Spaces are replaced with underscores in device type and OS version before they are
            // sent.
            params.put("dev_type", deviceType.replaceAll(" ", "_"));
        }
        String osVersion = DeviceUtils.getOsVersion();
        if (StringUtils.isNotEmpty(osVersion)) {
            params.put("os_version", osVersion.replaceAll(" ", "_"));
        }
        return params;
    }

    @SuppressLint("ApplySharedPref")
    private void parseLbsResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // getInt throws when "code" is missing, which the JSONException catch below absorbs,
            // leaving the store unchanged.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                SharedPreferences prefs = AppSettings.getPrefs("com.netease.cc.lbsconfig");
                SharedPreferences.Editor editor = prefs.edit();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();
                if (length > 0) {// 返回空地址组时不覆盖已有配置
                    // Old entries are cleared before the count and the indexed "host:port" strings
                    // that the pick methods read are written.
                    AppSettings.clearLbsConfig();
                    editor.putInt("result", length);
                    for (int i = 0; i < length; i++) {
                        String value = jsonArray.getString(i);
                        Log.info("TAG_TCP_CONNECTION", String.format(Locale.getDefault(), "服务端LBS地址：%d<==>%s", i, value), true);
                        editor.putString(String.valueOf(i), value);
                    }
                }
                // ipinfo is stored even when the address list is empty, so a reply can change the
                // overseas decision without replacing addresses.
                ipInfo = jsonObject.optString("ipinfo", "");
                // commit rather than apply writes synchronously, so connectIfReady, which runs
                // right after, reads the new values; the lint warning about this is suppressed on
                // the method.
                editor.putString("ipinfo", ipInfo).commit();
                Log.info("TAG_TCP_CONNECTION", String.format("LBS返回，海外用户：%s, IPINFO：%s", isOverseasUser(), ipInfo), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isOverseasUser() {
        return !ipInfo.equals("");
    }

    /**
     * Reconnects through the full connect path only when the client reports it is not connected.
     */
    public void checkConnectState() {
        Log.info("TAG_TCP_CONNECTION", "checkTcpConnectState", true);
        if (!TcpClient.getInstance(AppContext.getInstance()).isConnected()) {
            Log.info("TAG_TCP_CONNECTION", "checkTcpConnectState reconnect tcp", true);
            connect(AppContext.getInstance());
        }
    }

    /**
     * Created and registered only once, guarded by the null check in registerReconnectReceiver.
     */
    private BroadcastReceiver reconnectReceiver;

    private void registerReconnectReceiver() {
        if (reconnectReceiver == null) {
            reconnectReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if ("com.netease.cc.tcp.re-connect".equals(intent.getAction())) {
                        try {
                            int requestCode = intent.getIntExtra("param_requestCode", 0);
                            int sid = intent.getIntExtra("param_sid", -1);
                            int cid = intent.getIntExtra("param_cid", -1);
                            JsonData jsonData = new JsonData();
                            String strData = intent.getStringExtra("param_data");
                            if (StringUtils.isNotEmpty(strData)) {
                                jsonData.mJsonData = new JSONObject(strData);
                            }
                            // A request code of 0 reports a connection state to the client; any
                            // other value is reported as a timeout for the given sid and cid
                            // against the current host and port.
                            if (requestCode == 0) {
                                TcpClient.getInstance().onConnectionState(3, 0, 0);
                            } else {
                                TcpEventHelper.notifyTimeout(AppContext.getInstance(), sid, cid, host ,port, jsonData);
                            }
                        } catch (Exception e) {
                            // Errors such as malformed param_data JSON are logged so that one bad
                            // intent does not escape the receiver.
                            Log.logException("TCPService", e, true);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.netease.cc.tcp.re-connect");
            // The alarms are the app's own PendingIntents, so the receiver need not be exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppContext.getInstance().registerReceiver(reconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppContext.getInstance().registerReceiver(reconnectReceiver, filter);
            }
        }
    }
}
