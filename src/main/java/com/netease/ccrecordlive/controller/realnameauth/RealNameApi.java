/*
 * Sends the real-name, phone-binding and zhima requests over TCP and feeds real-name status
 * replies into the local cache. Four static methods each build an Observable from a
 * service/command pair and a parameter map, while most instance methods send JsonData through
 * TcpHelper's singleton with a handler. The default handler routes only the status reply to
 * onRecvRealNameInfo, which checks the result code and hands the data object to
 * RealNameAuthUtil.saveRealNameAuthInfo for caching and event posting. Wallet sync chains a status
 * query after a successful sync, so the cache is refreshed before its callback runs.
 */
package com.netease.ccrecordlive.controller.realnameauth;

import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.rx.JsonMapper;
import com.netease.cc.rx.JsonResultMapper;
import com.netease.cc.rx.RxTransformers;
import com.netease.cc.rx.tcp.TcpObservables;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.cc.zhimaauth.model.ZhimaAuthResult;
import com.netease.cc.zhimaauth.model.ZhimaVerifyInfo;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.realnameauth.model.BindPhoneInfo;
import com.netease.ccrecordlive.controller.realnameauth.model.VerifyCodeInfo;

import java.util.Locale;

import rx.Observable;

public class RealNameApi {

    /**
     * Created lazily by getInstance; volatile so the double-checked read sees a fully built
     * object.
     */
    private static volatile RealNameApi instance = null;

    /**
     * Default handler used by checkRealNameInfo; it acts only on the status reply and does nothing
     * on timeout, so a lost reply leaves the cached status as it was.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
            // (short) -24316 has the same 16 bits as 41220, the service number in the log text;
            // any other service/command pair reaching this handler is ignored.
            if (sid == (short) -24316 && cid == (short) 2213) {
                Log.info("TAG_REAL_NAME_AUTH", "SID_41220_LIVE  CID_2213_REAL_NAME_AUTH_STATE 实名认证信息 = " + jsonData.mJsonData.toString(), true);
                onRecvRealNameInfo(jsonData);
            }
        }

        @Override
        public void onTimeout(String requestTag, short sid, short cid) {

        }
    };

    private RealNameApi() {

    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static RealNameApi getInstance() {
        if (instance == null) {
            synchronized (RealNameApi.class) {
                if (instance == null) {
                    instance = new RealNameApi();
                }
            }
        }

        return instance;
    }

    /**
     * 发起绑定手机的请求
     */
    public static Observable<BindPhoneInfo> bindPhone(String mobile, String validateCode) {
        // Service 3, command 27, with the phone number and code sent as mobile and vcode; the
        // reply is mapped to BindPhoneInfo.
        return TcpObservables.sendRequest((short) 3, (short) 27, TcpObservables.toParamMap(
                "mobile", mobile,
                "vcode", validateCode
        )).compose(RxTransformers.modelTransformer(BindPhoneInfo.class));
    }

    /**
     * 查询芝麻认证结果
     */
    public static Observable<ZhimaAuthResult> zhimaAuth(int uid, String certifyId) {
        // Sends the certify id as biz_no; the reply passes through jsonResultTransform, is mapped
        // to ZhimaAuthResult, then defaultTransformer is applied.
        return TcpObservables.sendRequest((short) -24316, (short) 2203, TcpObservables.toParamMap(
                "uid", uid,
                "biz_no", certifyId,
                "from_app", "ccrecord",
                "app_version", DeviceUtils.getShortVersionName(AppContext.getInstance())
        )).flatMap(JsonResultMapper.jsonResultTransform())
                .map(JsonMapper.jsonModelTransform(ZhimaAuthResult.class))
                .compose(RxTransformers.<ZhimaAuthResult>defaultTransformer());
    }

    /**
     * 获取手机验证码
     */
    public static Observable<VerifyCodeInfo> verifyCode(String mobile) {
        // Same service as bindPhone but command 26, and only the phone number is sent.
        return TcpObservables.sendRequest((short) 3, (short) 26, TcpObservables.toParamMap(
                "mobile", mobile
        )).compose(RxTransformers.modelTransformer(VerifyCodeInfo.class));
    }

    /**
     * 发起芝麻认证
     */
    public static Observable<ZhimaVerifyInfo> zhimaVerify(int uid, String name, String num) {
        // Command 2202 with name and num; the reply follows the same chain as zhimaAuth but maps
        // to ZhimaVerifyInfo.
        return TcpObservables.sendRequest((short) -24316, (short) 2202, TcpObservables.toParamMap(
                "uid", uid,
                "name", name,
                "num", num,
                "from_app", "ccrecord",
                "app_version", DeviceUtils.getShortVersionName(AppContext.getInstance())
        )).flatMap(JsonResultMapper.jsonResultTransform())
                .map(JsonMapper.jsonModelTransform(ZhimaVerifyInfo.class))
                .compose(RxTransformers.<ZhimaVerifyInfo>defaultTransformer());
    }

    /**
     * 处理接收到的实名认证状态信息
     */
    public void onRecvRealNameInfo(JsonData jsonData) {
        // A null reply is logged and dropped, leaving the cache and listeners untouched.
        if (jsonData == null) {
            Log.e("TAG_REAL_NAME_AUTH", "onRecvMyRealNameInfo > jsonData is null", true);
            return;
        }

        Log.debug("TAG_REAL_NAME_AUTH", "onRecvMyRealNameInfo > " + jsonData, false);

        // A missing result field reads as -1, so such a reply is treated as a failure and nothing
        // is cached.
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            Log.e("TAG_REAL_NAME_AUTH", String.format(Locale.getDefault(), "onRecvMyRealNameInfo > result: %d", result), true);
            return;
        }

        // A missing time field gives 0, which is still saved as the stamp and carried in the
        // posted event.
        int stamp = jsonData.mJsonData.optInt("time");

        //data 可能为 null
        RealNameAuthUtil.saveRealNameAuthInfo(jsonData.mJsonData.optJSONObject("data"), stamp);
    }

    /**
     * 使用默认回调查询实名认证信息
     */
    public void checkRealNameInfo() {
        // The reply reaches responseHandler, which forwards the status reply to
        // onRecvRealNameInfo.
        requestRealNameInfo(responseHandler);
    }

    /**
     * 查询用户实名认证信息
     */
    public void requestRealNameInfo(TcpResponseHandler tcpResponseHandler) {
        // If filling the payload throws, the error is logged and nothing is sent, so the handler
        // is never called.
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid));
            jsonData.mJsonData.put("module", "live");
            jsonData.mJsonData.put("from_app", "ccrecord");
            jsonData.mJsonData.put("app_version", DeviceUtils.getShortVersionName(AppContext.getInstance()));
        } catch (Exception e) {
            Log.exception("TAG_REAL_NAME_AUTH", "checkRealNameInfo >", e, true);
            return;
        }
        // Sent on the same service/command pair that responseHandler filters on, so this request
        // is what feeds the default handler.
        TcpHelper.getInstance().send("TAG_REAL_NAME_AUTH", (short) -24316, (short) 2213, jsonData, true, tcpResponseHandler);
        Log.info(RealNameInfo.class.getSimpleName(), "checkRealNameInfo(TcpResponseHandler tcpResponseHandler)", true);
    }

    /**
     * 更新用户实名认证信息
     */
    public void updateRealNameInfo(RealNameInfo realNameInfo, TcpResponseHandler tcpResponseHandler) {
        // A null realNameInfo throws inside the try and is caught there, so nothing is sent; a
        // null urs goes out as an empty string.
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid));
            jsonData.mJsonData.put("urs", com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().urs == null ? "" : com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().urs);
            jsonData.mJsonData.put("idcard", realNameInfo.idcard);
            jsonData.mJsonData.put("real_name", realNameInfo.realname);
            jsonData.mJsonData.put("f_pic", realNameInfo.frontpic);
            jsonData.mJsonData.put("b_pic", realNameInfo.backpic);
            jsonData.mJsonData.put("h_pic", realNameInfo.handpic);
            jsonData.mJsonData.put("video", realNameInfo.video);
        } catch (Exception e) {
            Log.exception("TAG_REAL_NAME_AUTH", "updateRealNameInfo >", e, true);
            return;
        }
        // Service 6144, command 87; the reply is left entirely to the caller's handler and nothing
        // here caches it.
        TcpHelper.getInstance().send("TAG_REAL_NAME_AUTH", (short) 6144, (short) 87, jsonData, false, tcpResponseHandler);
    }

    /**
     * Sends only name and id number (command 88) with the same uid and urs fields as
     * updateRealNameInfo.
     */
    public void preCheckRealNameInfo(String realname, String idcard, TcpResponseHandler tcpResponseHandler) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid));
            jsonData.mJsonData.put("urs", com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().urs == null ? "" : com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().urs);
            jsonData.mJsonData.put("real_name", realname);
            jsonData.mJsonData.put("idcard", idcard);
        } catch (Exception e) {
            Log.exception("TAG_REAL_NAME_AUTH", "preCheckRealNameInfo >", e, true);
            return;
        }
        TcpHelper.getInstance().send("TAG_REAL_NAME_AUTH", (short) 6144, (short) 88, jsonData, false, tcpResponseHandler);
    }

    /**
     * 查询用户实名认证状态
     */
    public void queryAuthState(TcpResponseHandler tcpResponseHandler) {
        // Sends an empty payload to command 95; nothing in this class reads or caches the reply.
        TcpHelper.getInstance().send("TAG_REAL_NAME_AUTH", (short) 6144, (short) 95, new JsonData(), false, tcpResponseHandler);
    }

    /**
     * 同步实名信息
     */
    public void syncWalletRealName(final Runnable callback) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("from_app", "ccrecord");
            jsonData.mJsonData.put("app_version", DeviceUtils.getShortVersionName(AppContext.getInstance()));
            TcpHelper.getInstance().send("TAG_SYNC_WALLET_REAL_NAME_INFO", (short) -24316, (short) 2212, jsonData, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
                    // optInt defaults to 0 here, so a body without a result field counts as
                    // success; only a null reply or body, or a nonzero result, takes the toast
                    // branch.
                    if (jsonData != null && jsonData.mJsonData != null && jsonData.mJsonData.optInt("result") == 0) {
                        // Cleared before the re-query because saveRealNameAuthInfo rewrites wallet
                        // data only while the status is failed or unverified, so a stale entry
                        // would otherwise survive a successful status.
                        RealNameAuthUtil.clearWalletRealNameData();
                        // 同步成功后，更新实名信息
                        requestRealNameInfo(new TcpResponseHandler() {
                            @Override
                            public void onResponse(String requestTag, short sid, short cid, JsonData jsonData) {
                                // This inner handler skips the sid/cid check; a null reply is just
                                // logged by onRecvRealNameInfo and callback still runs, but with
                                // no onTimeout override callback never runs after a timeout.
                                RealNameApi.getInstance().onRecvRealNameInfo(jsonData);
                                if (callback != null){
                                    callback.run();
                                }
                            }
                        });
                    } else {
                        ToastUtil.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_sync_wallet_real_name_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onTimeout(String requestTag, short sid, short cid) {
                    super.onTimeout(requestTag, sid, cid);
                    ToastUtil.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_sync_wallet_real_name_error), Toast.LENGTH_SHORT);
                }
            });
        } catch (Exception e) {
            // A failure while building the payload only prints the stack trace: no request, no
            // toast, and callback is not run.
            e.printStackTrace();
        }
    }
}
