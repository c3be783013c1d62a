/*
 * Decides whether pages render with the X5 web engine from QbSdk or with the system WebView. A
 * lazily created singleton registers on the event bus when it is built. init does nothing until
 * the user has accepted the agreement. It then forces the system WebView if the remote switch is
 * off or if the device model or Android SDK level appears in a comma-separated remote blacklist.
 * Otherwise it starts X5 with the speedy classloader setting. A later "app_config" payload re-runs
 * the same checks, so it can still switch to the system WebView, but it never turns X5 back on.
 */
package com.netease.ccrecordlive.js.x5;

import com.netease.cc.common.log.Logger;
import com.netease.cc.payload.Payload;
import com.netease.cc.utils.DebugEnvUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.RemoteConfig;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class X5SdkInitializer {

    private final String tag = "X5WebView";


    /**
     * Stays null until the first getInstance call creates it.
     */
    private static X5SdkInitializer instance;

    public static X5SdkInitializer getInstance() {
        if (instance == null) {
            instance = new X5SdkInitializer();
        }
        return instance;
    }

    /**
     * Registering here lets onEvent receive payloads for as long as the singleton exists.
     */
    private X5SdkInitializer() {
        EventBusHelper.register(this);
    }

    public void init() {
        initSdk();
    }

    private void initSdk() {
        Logger.info(tag, " initSdk");
        // When the agreement flag is false, this call configures neither X5 nor the system WebView
        // fallback.
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策协议，暂不初始化x5");
            return;
        } else {
            Logger.info("TAG_DELAY_INIT_SDK", "用户同意隐私政策协议，初始化x5");
        }
        // Because || short-circuits, the blacklist lookups and their log lines are skipped once an
        // earlier check is true.
        if (RemoteConfig.isX5WebviewDisabled() || isInDeviceBlackList() || isInSdkVersionBlackList()) {
            useSystemWebView();
            DebugEnvUtil.setX5Switch(false);
            return;
        }
        DebugEnvUtil.setX5Switch(true);
        HashMap<String, Object> map = new HashMap();
        map.put("use_speedy_classloader", true);
        // The settings map is applied before initX5Environment so that startup uses the speedy
        // classloader.
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean X5enable) {
                // x5是否可用
                Logger.infoFormat(tag, " X5 onViewInitFinished suc %s", X5enable);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.info(tag, " X5 onCoreInitFinished");
            }
        };
        // Starts X5 with the application context; the callback only logs the results.
        QbSdk.initX5Environment(AppContext.getInstance(), callback);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Payload payload) {
        // Unlike initSdk, this path does not check the agreement flag. It can only move to the
        // system WebView and never re-enables X5.
        if (payload.text.equals("app_config")) {
            Logger.info(tag, "OnlineDataParseEvent app config ready");
            if (RemoteConfig.isX5WebviewDisabled() || isInDeviceBlackList() || isInSdkVersionBlackList()) {
                useSystemWebView();
                DebugEnvUtil.setX5Switch(false);
            }
        }
    }


    private void useSystemWebView() {
        Logger.info(tag, " X5 not enabled");
        QbSdk.forceSysWebView();
        // emits one empty value on the main thread; the subscriber ignores it
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object s) {
                handleResult((String)s);
            }

            void handleResult(String s){}

        });



    }

    /**
     * Compares each comma-separated entry exactly, with no trimming, against the
     * manufacturer-and-model string. For example, with the list "a,b" and model "b", the second
     * entry matches and the result is true. An empty list returns false.
     */
    private boolean isInDeviceBlackList() {
        String x5BlackList = RemoteConfig.getX5BlackList();
        boolean  rslt = false;
        if (StringUtils.isNotEmpty(x5BlackList)) {
            String modelInfo = DeviceUtils.getManufacturerAndModel();
            for (String black : x5BlackList.split(",")) {
                if (modelInfo.equals(black)) {
                    rslt = true;
                    break;
                }
            }
        }
        Logger.infoFormat(tag, "device in black list: %s", rslt);
        return rslt;
    }

    private boolean isInSdkVersionBlackList() {
        String x5SdkBlackList = RemoteConfig.getX5SdkBlackList();
        boolean  rslt = false;
        if (StringUtils.isNotEmpty(x5SdkBlackList)) {
            // The SDK level is turned into a decimal string so it can be compared with the list
            // entries. With the list "19,21" and level 21, "21" matches.
            String currentVersion = "" +DeviceUtils.getSdkInt();
            for (String black : x5SdkBlackList.split(",")) {
                if (currentVersion.equals(black)) {
                    rslt = true;
                    break;
                }
            }
        }
        Logger.infoFormat(tag, "sdk version in black list: %s", rslt);
        return rslt;
    }

}
