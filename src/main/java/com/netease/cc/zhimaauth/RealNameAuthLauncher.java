/*
 * Starts a real-name verification screen from an Activity. launchRealNameAuth opens the Zhima
 * screen only when the info asks for Zhima auth and the remote V2 switch is on, and only then
 * parks the callback in PendingCallbacks for that screen to run. Otherwise it opens
 * RealNameAuthActivity with the stored auth status and drops the callback. checkRealNameState asks
 * RealNameApi for the real-name info and passes the matching reply to onRecvRealNameInfo. It then
 * runs RealNameAuthUtil.checkAuth with the callback on the main thread.
 */
package com.netease.cc.zhimaauth;

import android.app.Activity;
import android.content.Intent;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.ccrecordlive.activity.realnameauth.RealNameAuthActivity;
import com.netease.ccrecordlive.config.RemoteConfig;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.RealNameInfo;

public class RealNameAuthLauncher {

    public static void launchRealNameAuth(Activity context, RealNameInfo info, Runnable callback) {
        Intent intent;
        if (info.isZhimaAuth() && RemoteConfig.isZhimaAuthV2Enabled()) {
            intent = ZhimaAuthActivity.createIntent(context);
            // This must run on the main thread, since setPending throws otherwise. It replaces any
            // callback still parked there.
            PendingCallbacks.setPending(callback);
        } else {
            intent = RealNameAuthActivity.createIntent(context, RealNameAuthUtil.getAuthStatus());
        }
        context.startActivity(intent);
    }

    public static void startRealNameAuthDefault(Activity activity) {
        Intent intent = RealNameAuthActivity.createIntent(activity, 1);
        activity.startActivity(intent);
    }


    public static void startRealNameAuthWithType(Activity activity, boolean isPersonal) {
        // True maps to 1 and false to -1, so startRealNameAuthDefault behaves like the true case.
        Intent intent = RealNameAuthActivity.createIntent(activity, isPersonal ? 1 : -1);
        activity.startActivity(intent);
    }


    public static void checkRealNameState(final Runnable callback) {
        Log.e("RealNameInfo", "RealNameAuthTcp.getInstance().checkRealNameInfo(new TcpResponseHandler())",true);
        // Any reply other than the checked sid/cid pair is ignored, so the callback runs only
        // after that reply arrives.
        RealNameApi.getInstance().requestRealNameInfo(new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                // sid -24316 is 41220 stored as a short
                if (sid == -24316 && cid == 2213) {
                    Log.info("RealNameInfo", "SID_41220_LIVE  CID_2213_REAL_NAME_AUTH_STATE 实名认证信息 = " + jsonData.mJsonData.toString(), true);
                    RealNameApi.getInstance().onRecvRealNameInfo(jsonData);
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RealNameAuthUtil.checkAuth(callback);
                        }
                    });
                }
            }
        });
    }
}
