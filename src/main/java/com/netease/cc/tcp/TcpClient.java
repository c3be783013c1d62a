/*
 * Wraps the native TCP library as an app-wide singleton. connect starts a native connection and
 * arms a 0/0 ReconnectAlarm as a connect timer. sendMessage marshals packets and sends them on one
 * scheduled thread, arming a ReconnectAlarm for the reply's sid/cid when a reply is expected. When
 * onConnectionState reports success, the client sends the registration request 6144/105; its
 * reply, handled in dispatchReceived, starts the heartbeat and posts a ConnectStatusEvent.
 * Failures and a registration TimeoutEvent stop the heartbeat and, when ReconnectManager allows
 * it, queue TcpConnectionController.checkConnectState after TCP_RECONNECT_INTERVAL.
 */
package com.netease.cc.tcp;

import android.annotation.SuppressLint;
import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.common.tcp.TCPNativeInterface;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.activity.appstart.AppStartState;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TcpClient {

    static {
        // Loads the native library once, when the class is first used, before any
        // TCPNativeInterface is created.
        System.loadLibrary("csimpletcp");
    }

    /**
     * Native Tcp
     */
    public final TCPNativeInterface nativeInterface;

    /**
     * Static and overwritten by every constructor call; send tasks, alarms and network checks read
     * it.
     */
    private static Context context;

    /**
     * Tcp Client
     */
    private static volatile TcpClient instance;

    //发送消息的线程池
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static TcpClient getInstance() {
        return getInstance(AppContext.getInstance());
    }

    /**
     * Thread safe singleton instance
     */
    public static TcpClient getInstance(Context context) {
        // Double-checked locking on the volatile field. The context argument matters only for the
        // call that creates the instance; later calls ignore it.
        if (instance == null) {
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient(context);
                }
            }
        }

        return instance;
    }

    protected TcpClient(Context context) {
        this.context = context;
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        nativeInterface = new TCPNativeInterface();
        nativeInterface.setTCPClient(this);
        // From here on, requests made through TcpHelper go out via this instance's sendMessage.
        registerTcpHandler();
    }

    private void registerTcpHandler() {
        final TcpClient tcpClient = this;
        TcpHelper.getInstance().setTcpHandler(new TcpHelper.TcpHandler() {
            @Override
            public void send(short sid, short cid, short replySid, short replyCid, JsonData jsonData, boolean sentShouldReply, boolean onHead) {
                tcpClient.sendMessage(sid, cid, replySid, replyCid, jsonData, sentShouldReply, onHead);
            }
        });
    }

    /**
     * Start a Tcp connection with given ip and port
     */
    public void connect(String ip, int port, int connectType) {
        // Does nothing while already connected. ip and port are stored first, so getIp, getPort
        // and the reports see the target of this attempt.
        if (!nativeInterface.isConnected()) {
            Log.info("TAG_TCP_CONNECTION",
                    String.format(Locale.getDefault(), "开始建立TCP连接，ip：%s，port：%d", ip, port), false);
            nativeInterface.ip = ip;
            nativeInterface.port = port;
            nativeInterface.connect(ip, port, connectType);

            if (NetworkUtil.isNetworkAvailable(context)) {
                Log.info("TAG_TCP_CONNECTION","当前网络正常，启动TCP连接定时器,默认10秒", false);
                // The timer uses sid 0 and cid 0, request code 0. A status 0 in onConnectionState
                // cancels it through TcpEventHelper.cancelReconnect(0, 0).
                ReconnectAlarm.schedule(context, 0, 0, new JsonData());
            }

            ReportUtils.reportBeginConnectHost(AppContext.getInstance(),nativeInterface.ip, nativeInterface.port, 0, "");
        }
    }


    /**
     * Send a heartbeat
     */
    public void sendHeartbeat() {
        Log.info("TAG_TCP_CONNECTION","发送心跳", false);

        // Heartbeat is 6144/5 with a reply expected, so each one arms a ReconnectAlarm for 6144/5.
        this.sendMessage((short) 6144,
                (short) 5, (short) 6144,
                (short) 5, new JsonData(), true, false);
    }

    /**
     * 网络状态
     *
     * @param status    0:已连接  ，1:断线，2:连接失败
     * @param error     一级错误码
     * @param errorcode 二级错误码
     */
    public void onConnectionState(int status, int error, int errorcode) {
        Log.info("TAG_TCP_CONNECTION","TCP连接状态: " + status, true);
        // Any status other than 0 takes the failure branch; values other than 1 and 2 are logged
        // as a timeout.
        if (status == 0) {
            Log.info("TAG_TCP_CONNECTION","TCP连接成功,取消TCP连接定时器", true);
            TcpEventHelper.cancelReconnect(0, 0, context);

            //建立连接成功获取Rc4Key并注册设备
            sendRegisterRequest();

            ReportUtils.reportConnectHostSuccess(AppContext.getInstance(),
                    nativeInterface.ip, nativeInterface.port, status, "");

        } else {
            if (status == 1) {
                Log.info("TAG_TCP_CONNECTION","TCP连接断开,当前网络环境:" + NetworkUtil.isNetworkAvailable(context), true);

            } else if (status == 2) {
                Log.info("TAG_TCP_CONNECTION","TCP连接失败,当前网络环境:" + NetworkUtil.isNetworkAvailable(context), true);

            } else {
                Log.info("TAG_TCP_CONNECTION","TCP连接超时,当前网络环境:" + NetworkUtil.isNetworkAvailable(context), true);

            }

            String errorMsg = "status=" + status + " error=" + error + " errcode=" + errorcode;

            ReportUtils.reportConnectHostFailed(AppContext.getInstance(),
                    nativeInterface.ip, nativeInterface.port, errorMsg, TcpClient.getInstance().isConnected());
            AppContext.getInstance().stopHeartbeat();

            // Because && short-circuits, shouldReconnect, which uses up a background attempt, is
            // only asked when the network is available.
            if (NetworkUtil.isNetworkAvailable(context) && ReconnectManager.getInstance().shouldReconnect()) {
                Log.info("TAG_TCP_CONNECTION","待重连", true);
                scheduleReconnect(TCPConstants.TCP_RECONNECT_INTERVAL);
            }
        }
    }

    public String getIp() {
        return nativeInterface.ip;
    }

    public int getPort() {
        return nativeInterface.port;
    }

    /**
     * 调度TCP重连检查
     *
     * @param delay 多久后执行
     */
    public void scheduleReconnect(long delay) {
        // The delay runs on the main-thread handler; the check itself is handed to
        // ThreadPool.executeSingle so it stays off the main thread.
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPool.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        TcpConnectionController.getInstance().checkConnectState();
                    }
                });
            }
        }, delay);
    }

    /**
     * 在发送线程中打包并发送消息，需要回复时启动超时定时器
     */
    public void sendMessage(final short sid, final short cid, final short replySid, final short replyCid,
                                   final JsonData jsonData, final boolean sentShouldReply, final boolean onHead) {
        // A single thread keeps sends in submission order. Errors are logged and the caller is
        // never told.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageHeader h = new MessageHeader(sid, cid, 0, jsonData);
                    byte[] mMarshalResult = h.marshal();

                    // While disconnected, only the registration packet 6144/105 is passed to the
                    // native send. Other packets are skipped, yet the reply alarm below is still
                    // armed.
                    if (TcpClient.this.nativeInterface.isConnected() || sid == 6144 && cid == 105) {
                        TcpClient.this.nativeInterface.send(mMarshalResult, mMarshalResult.length);
                    }
                    if (sentShouldReply) {
                        // The alarm is keyed by replySid/replyCid. Its delay comes from the same
                        // preference as in connect.
                        ReconnectAlarm.schedule(context, replySid, replyCid, jsonData);
                    }
                } catch (IOException e) {
                    Log.warn("TAG_TCP_CONNECTION","SEND DATA ERROR", e, true);
                } catch (Exception e) {
                    Log.warn("TAG_TCP_CONNECTION","SEND DATA ERROR", e, true);
                }
            }
        });
    }


    /**
     * Tcp Parser 后续数据包分发
     * Dispatch the received data
     */
    public void dispatchReceived(short sid, short cid, JsonData data) throws Throwable {
        // Registration replies are handled here first and then still passed to TcpHelper, so other
        // handlers see them too.
        if (sid == 6144) {
            //处理Rc4验证及设备注册结果
            handleRegisterResponse(cid, data);
        }
        TcpHelper.getInstance().processTcpRecv(sid, cid, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventTimeout(TimeoutEvent timeoutEvent) {
        // Only a timeout of the registration request 6144/105 is acted on here; other timeouts are
        // ignored. Unlike onConnectionState, no network check precedes shouldReconnect.
        if (timeoutEvent.sid == 6144 && timeoutEvent.cid == 105) {
            Log.error("TAG_TCP_CONNECTION","TCPTimeoutEvent sid: " + timeoutEvent.sid + " cid: " + timeoutEvent.cid, true);
            close();
            if (ReconnectManager.getInstance().shouldReconnect()) {
                scheduleReconnect(TCPConstants.TCP_RECONNECT_INTERVAL);
            }
        }
    }

    /**
     * 处理客户端注册设备返回
     */
    private void handleRegisterResponse(short cid, JsonData data) {
        // Every 6144 reply reaches this method, but only cid 105 is handled.
        if (105 == cid) {
            try {
                Log.info("TAG_TCP_CONNECTION","获取服务端返回的Rc4key和注册设备结果：" + data.toString(), true);
                android.util.Log.e("[xxx]", data.toString());
                // Runs for every 105 reply, whatever its result.
                TcpConnectionController.resetConnecting();
                Log.warn("PUSH", "tcp_connection", false);
                // A missing result field reads as -1 and counts as failure.
                int result = data.mJsonData.optInt("result", -1);
                if (result == 0) {
                    Log.info("TAG_TCP_CONNECTION","TCP连接建立成功，启动心跳连接", true);
                    AppContext.getInstance().startHeartbeat();
                    UInfoController.getInstance().registerBroadcasts();
                    LoginManager.getInstance().init();
                }
                // Posted for every result, success or not; ReconnectManager resets its attempt
                // count on it.
                EventBus.getDefault().post(new ConnectStatusEvent(result));
            } catch (Throwable e) {
                Log.warn("TAG_TCP_CONNECTION","获取服务端返回的Rc4key和注册设备 error", e, true);
            }
        }
    }

    /**
     * The heartbeat stops before the native disconnect.
     */
    public void close() {
        AppContext.getInstance().stopHeartbeat();
        nativeInterface.disconnect();
    }

    public boolean isConnected() {
        return nativeInterface.isConnected();
    }

    /**
     * 安装状态：install 全新的安装，upgrade 升级
     */
    private String getInstallType() {
        // State 1 maps to "install", 2 to "upgrade", and any other value to "-2".
        int state = AppStartState.getState();
        if (state == 1) {
            return "install";
        } else if (state == 2) {
            return "upgrade";
        }

        return "-2";
    }

    @SuppressLint("HardwareIds")
    private void sendRegisterRequest() {
        try {
            Log.info("TAG_TCP_CONNECTION","获取服务端Rc4Key并注册设备", true);
            JsonData rc4jsonData = new JsonData();
            AppContext appContext = AppContext.getInstance();
            String deviceToken = DeviceUtils.getDeviceIdPrefix3();
            rc4jsonData.mJsonData.put("sn", deviceToken);
            rc4jsonData.mJsonData.put("mac", DeviceUtils.getDeviceIdPrefix1());
            rc4jsonData.mJsonData.put("platform", "cc");
            //客户端类型
            rc4jsonData.mJsonData.put("clienttype", "1006");
            rc4jsonData.mJsonData.put("isp", "0");//运营商
            rc4jsonData.mJsonData.put("dev_type", DeviceUtils.getModel());//手机类型
            rc4jsonData.mJsonData.put("os_type", "1");//系统类型
            rc4jsonData.mJsonData.put("os_ver", DeviceUtils.getSdkInt());
            rc4jsonData.mJsonData.put("phone_num", "13100000001");
            rc4jsonData.mJsonData.put("app_version", DeviceUtils.getVersionName(appContext));
            rc4jsonData.mJsonData.put("device_token", deviceToken);
            rc4jsonData.mJsonData.put("ipinfo", TcpConnectionController.getInstance().ipInfo);
            rc4jsonData.mJsonData.put("udid", DeviceUtils.getDeviceId(context));
            //install 全新的安装,upgrade 升级
            rc4jsonData.mJsonData.put("status", getInstallType());
            // Device fields alternate with "#" entries before StringUtils.buildParams turns the
            // array into the device_model value.
            String[] strs = new String[]{
                    DeviceUtils.getManufacturer(), //manufacturer
                    "#",
                    DeviceUtils.getModel(), //model
                    "#",
                    DeviceUtils.getCpuName(), //cpu_name
                    "#",
                    String.valueOf(DeviceUtils.getCpuCount()),   //cpu_core_num
                    "#",
                    DeviceUtils.getCpuMaxFreq(),   //cpu_max_freq
                    "#",
                    AppSettings.getConfigString()
            };
            String deviceModel = StringUtils.buildParams(strs);
            rc4jsonData.mJsonData.put("device_model", deviceModel);
            rc4jsonData.mJsonData.put("device_height", DeviceUtils.getScreenHeight(appContext));
            rc4jsonData.mJsonData.put("device_width", DeviceUtils.getScreenWidth(appContext));
            rc4jsonData.mJsonData.put("os_name", "android");
            rc4jsonData.mJsonData.put("network", NetworkUtil.getNetworkType(appContext));
            rc4jsonData.mJsonData.put("app_channel", "cc_record");
            android.util.Log.e("[xxx]", rc4jsonData.mJsonData.toString());
            // A reply is expected, so this arms a ReconnectAlarm for 6144/105. This is the one
            // packet sendMessage passes to the native send while disconnected.
            this.sendMessage((short) 6144,
                    (short) 105,
                    (short) 6144,
                    (short) 105,
                    rc4jsonData, true, true);
            Log.info("TAG_TCP_CONNECTION","注册设备&Rc4Key请求信息: " + rc4jsonData.mJsonData.toString(), true);
        } catch (Exception e) {
            Log.error("TAG_TCP_CONNECTION","sendRc4RequestAndRegisterDevice error", true);
            Log.warn("TAG_TCP_CONNECTION",e, true);
        }
    }
}
