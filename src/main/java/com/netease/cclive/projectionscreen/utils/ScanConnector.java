/*
 * Validates a scanned QR code before a projection connection is attempted: it checks network and
 * Wi-Fi state, recognizes two code formats and compares the code's Wi-Fi SSID with the phone's.
 * start registers a local broadcast receiver that refreshes the cached SSID on network changes and
 * reports it through an SsidCallback. stop unregisters that receiver and dismisses any open
 * dialog. handleScanResult runs the parsing, shows an explanatory dialog on each failure and
 * reports success or failure to a ScanResultListener. All state is static and shared by every
 * caller.
 */
package com.netease.cclive.projectionscreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.Result;
import com.netease.cclive.projectionscreen.ProjectionSdk;
import com.netease.cclive.projectionscreen.R;
import com.netease.cclive.projectionscreen.model.ConnectInfo;
import com.netease.cclive.projectionscreen.ui.dialogfragment.CommonConfirmDialogFragment;
import com.netease.cclive.projectionscreen.utils.log.Log;

public class ScanConnector {

    /**
     * Normalized SSID of the connected Wi-Fi, or empty when not on Wi-Fi; only updateSsid changes
     * it.
     */
    private static String currentSsid = "";
    // Guards against handling a second scan result while one is being processed
    private static boolean scanning = false;
    /**
     * Set by start and notified on every SSID update.
     */
    private static SsidCallback callback;

    /**
     * Registered only through LocalBroadcastManager, so it hears
     * ProjectionSdk.ACTION_NETWORK_CHANGED broadcasts sent within the app, not system connectivity
     * broadcasts.
     */
    private static BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSsid();
        }
    };

    /**
     * Returns the parsed ConnectInfo, or null after showing a dialog that explains the failure.
     * flag selects the accepted code type: with flag true a new-format code needs type 0 or none,
     * with flag false type 1 or none. Returns null without any dialog while a dialog is already
     * visible.
     */
    private static ConnectInfo parseScanResult(boolean flag, FragmentActivity fragmentActivity,
                                               CommonConfirmDialogFragment.ConfirmListener confirmListener, Result scanResult) {
        if (isDialogShowing()) {
            return null;
        }

        // Network is checked before Wi-Fi, so a device with no connectivity gets the network
        // message rather than the Wi-Fi one.
        if (!NetworkUtils.isNetworkAvailable(ProjectionSdk.getApplication())) {
            showDialog(fragmentActivity, confirmListener, getString(R.string.text_network_disable),
                    getString(R.string.text_check_mobile_network));
            return null;
        } else {
            boolean successParsed = false;
            // An empty cached SSID counts as not connected, since the later SSID comparison would
            // have nothing to match.
            if (!NetworkUtils.isWifiConnected(ProjectionSdk.getApplication())
                    || StringUtils.isBlank(currentSsid)) {
                showDialog(fragmentActivity, confirmListener, getString(R.string.text_wifi_not_connect),
                        getString(R.string.text_check_wifi_connect));
                return null;
            }
            // Default failure message, used for unknown schemes, blank text and exceptions; only a
            // type mismatch replaces it.
            String dialogMessage = getString(R.string.text_scan_code_failed);
            // Computed once so the finally block can log without dereferencing a null result.
            boolean isNullResult = scanResult == null || StringUtils.isBlank(scanResult.getText());
            try {
                if (!isNullResult && scanResult.getText().startsWith("rtmp://")) {
                    // 老版本的二维码流程
                    Uri result = Uri.parse(scanResult.getText());
                    String pushUrl = result.getScheme() + "://"
                            + result.getHost() + ":" + result.getPort();
                    String netWifi = result.getQueryParameter("wifi");
                    String netWifiBssid = result.getQueryParameter("bssid");
                    String ccid = result.getQueryParameter("ccid");
                    Log.info("ScreenLiveService", String.format("parse scan old result: pushurl:%s, ccwifi:%s, ccwifibssid:%s, ccid:%s",
                            valueOrMinusOne(pushUrl), valueOrMinusOne(netWifi), valueOrMinusOne(netWifiBssid), valueOrMinusOne(ccid)), true);

                    // 暂时不需要wifi和bssid的信息
                    if (!StringUtils.isNotEmpty(pushUrl) || !StringUtils.isNotEmpty(ccid)) {
                        successParsed = false;
                    } else {
                        successParsed = true;
                    }
                } else if (!isNullResult && (scanResult.getText().startsWith("http://")
                        || scanResult.getText().startsWith("https://"))) {
                    // 新版本的二维码流程
                    Uri result = Uri.parse(scanResult.getText());
                    String pushUrl = result.getQueryParameter("pushurl");
                    String ccid = result.getQueryParameter("ccid");
                    String version = result.getQueryParameter("version");
                    String fromSrc = result.getQueryParameter("src");
                    String type = result.getQueryParameter("type");
                    Log.info("ScreenLiveService", String.format("parse scan new result: pushurl:%s, ccid:%s, version:%s, src:%s, type:%s",
                            valueOrMinusOne(pushUrl), valueOrMinusOne(ccid), valueOrMinusOne(version), valueOrMinusOne(fromSrc), valueOrMinusOne(type)), true);
                    // A missing type is accepted for either flag value; for example type=1 with
                    // flag true fails and switches to the flag-specific message.
                    if (StringUtils.isEmpty(type)
                            || type.equals(flag ? "0" : "1")) {
                        // pushurl may list several semicolon-separated addresses; it and ccid must
                        // both be non-empty.
                        if (StringUtils.isNotEmpty(pushUrl)
                                && pushUrl.split(";").length > 0
                                && StringUtils.isNotEmpty(ccid)) {
                            successParsed = true;
                        } else {
                            successParsed = false;
                        }
                    } else {
                        successParsed = false;
                        dialogMessage = flag ? "请使用CC手游开播进行扫码" : "请使用CC直播助手进行扫码";
                    }
                }
            } catch (Exception e) {
                // An exception leaves successParsed false, so the default failure dialog follows.
                Log.error("ScreenLiveService", "parse scan result error", e, true);
            } finally {
                // Logs the raw text whether parsing succeeded, failed or threw.
                Log.info("ScreenLiveService",
                        "raw scan result:" + (isNullResult ? "null" : scanResult.getText()), true);
            }

            if (!successParsed) {
                showDialog(fragmentActivity, confirmListener, dialogMessage, "");
                return null;
            } else {    // 解析成功
                // ConnectInfo is built from the raw text, not from the values extracted above,
                // which only decide whether it is built.
                ConnectInfo connectInfo = new ConnectInfo(scanResult.getText());
                // 校验无线网络
                if (!connectInfo.skipWifiCheck && !currentSsid.equals(connectInfo.wifiSsid)) {
                    showDialog(fragmentActivity, confirmListener, getString(R.string.text_wifi_not_the_same),
                            ProjectionSdk.getApplication().getString(R.string.text_reset_wifi_info, connectInfo.wifiSsid, currentSsid));
                    return null;
                }
                return connectInfo;
            }
        }
    }

    private static String getString(int resId) {
        return ProjectionSdk.getApplication().getString(resId);
    }

    /**
     * Logs -1 for empty or missing values so absent fields stand out.
     */
    private static String valueOrMinusOne(String value) {
        return StringUtils.isEmpty(value) ? "-1" : value;
    }

    /**
     * Stores the new dialog in the static field, replacing any earlier reference, so
     * isDialogShowing can suppress later dialogs and stop can dismiss it.
     */
    private static void showDialog(FragmentActivity fragmentActivity, CommonConfirmDialogFragment.ConfirmListener confirmListener,
                                   String message, String content) {
        // Mode 2 when there is prompt content, mode 1 otherwise
        dialog = CommonConfirmDialogFragment.newInstance(
                StringUtils.isNotEmpty(content) ? 2 : 1,
                message,
                content,
                "",
                getString(R.string.text_i_know),
                confirmListener);
        dialog.show(fragmentActivity.getSupportFragmentManager());
    }

    private static CommonConfirmDialogFragment dialog;

    /**
     * Unregisters the network receiver and dismisses the last shown dialog, if any; the cached
     * SSID and callback are left as they are.
     */
    public static void stop() {
        LocalBroadcastManager.getInstance(ProjectionSdk.getApplication()).unregisterReceiver(wifiReceiver);

        if (null != dialog) {
            dialog.dismissDialog();
        }
    }

    /**
     * While scanning is true, calls return without any listener callback. The flag is cleared only
     * after the listener runs, so a listener that calls handleScanResult again is ignored. The
     * listener may be null, in which case parsing and dialogs still happen.
     */
    public static void handleScanResult(Result scanResult, boolean flag, FragmentActivity fragmentActivity,
                                        CommonConfirmDialogFragment.ConfirmListener confirmListener, ScanResultListener scanResultListener) {
        if (scanning) {
            return;
        }

        scanning = true;
        ConnectInfo connectInfo = parseScanResult(flag, fragmentActivity, confirmListener, scanResult);
        if (null != scanResultListener) {
            if (null == connectInfo) {
                scanResultListener.onScanFailed();
            } else {
                scanResultListener.onScanSuccess(connectInfo);
            }
        }
        scanning = false;
    }

    /**
     * Registers before reading, so changes after the first read are not missed; the immediate
     * updateSsid gives the callback an initial value.
     */
    public static void start(SsidCallback ssidCallback) {
        LocalBroadcastManager.getInstance(ProjectionSdk.getApplication())
                .registerReceiver(wifiReceiver, new IntentFilter(ProjectionSdk.ACTION_NETWORK_CHANGED));

        callback = ssidCallback;
        updateSsid();
    }

    /**
     * Re-reads the SSID without waiting for a network broadcast and notifies the callback.
     */
    public static void refresh() {
        updateSsid();
    }

    /**
     * Only a currently visible dialog blocks parsing; a dismissed one left in the field does not.
     */
    private static boolean isDialogShowing() {
        return (null != dialog && dialog.isVisible());
    }

    /**
     * Both branches notify the callback, so it hears every update, even a repeat of the same SSID;
     * an empty string means no usable Wi-Fi.
     */
    private static void updateSsid() {
        String wifi = NetworkUtils.getWifiSsid(ProjectionSdk.getApplication().getApplicationContext());
        if (NetworkUtils.isWifiConnected(ProjectionSdk.getApplication())
                && StringUtils.isNotEmpty(wifi)) {
            currentSsid = StringUtils.normalize(wifi);
            if (null != callback) {
                callback.onSsid(currentSsid);
            }
        } else {
            currentSsid = "";
            if (null != callback) {
                callback.onSsid("");
            }
        }
    }

    /**
     * For each handleScanResult call that is not skipped, exactly one of these methods is called.
     */
    public interface ScanResultListener {
        void onScanSuccess(ConnectInfo info);

        void onScanFailed();
    }

}
