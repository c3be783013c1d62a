/*
 * Keeps the logged-in user's real-name state in the local cache and decides from it which screen
 * or dialog checkAuth opens. Status, full auth data and wallet real-name data sit under keys
 * ending in the uid, while the stamp and the last auth input use fixed keys. saveRealNameAuthInfo
 * writes status and data from a status reply: it caches the status, replaces the data, saves
 * wallet data only while the status is failed or unverified, then posts an AuthStatusEvent.
 * getAuthStatus, getRealNameInfo and getWalletRealNameJson return 0 or null when the uid is not
 * positive.
 */
package com.netease.ccrecordlive.controller.realnameauth;

import android.app.Activity;
import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.CacheUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.zhimaauth.RealNameAuthLauncher;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.RealNameAuthActivity;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.realnameauth.model.WalletRealNameModel;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 实名认证信息缓存工具。
 */

public class RealNameAuthUtil {

    /**
     * 用户是否已经实名认证
     */
    public static boolean isRealNameAuthed() {
        // True only for status 2; status 4 (approved but missing the recording) counts as not
        // authed.
        return getAuthStatus() == RealNameInfo.AUTH_SUCCESS;
    }

    /**
     * 更新用户的实名状态信息。
     */
    public static void checkAndUpdateRealNameAuth() {
        // Only sends the query; the cached status changes later, when the reply arrives.
        RealNameAuthUtil.checkRealNameInfo();
        Log.debug(RealNameInfo.class.getSimpleName(), "RealNameAuthUtil.checkAndUpdateRealNameAuth");
    }

    /**
     * 保存用户的认证状态
     */
    public static void saveAuthStatus(int uid, int status) {
        // Writes the encrypted key that getAuthStatus reads, e.g. uid 123 with status 2 stores "2"
        // under real_name_auth_status123.
        CacheUtil.saveEncrypted(String.valueOf(status), authStatusKey(uid));
    }

    /**
     * 检查用户的实名认证状态
     */
    public static void checkRealNameInfo() {
        // The reply is handled (cached and posted) by RealNameApi's own handler.
        RealNameApi.getInstance().checkRealNameInfo();
    }

    /**
     * 获取用户的认证状态信息，未登录时返回 0
     */
    public static int getAuthStatus() {
        // 0 matches none of the RealNameInfo status constants, so a logged-out user is neither
        // authed nor failed or unverified.
        int status = 0;

        int uid = UInfoController.getCurrentUidAsInt();
        if (uid > 0) {
            String realNameStatus = CacheUtil.getEncryptedCache(authStatusKey(uid));
            Log.debug(RealNameInfo.TAG, String.format("getAuthStatus status = %s", realNameStatus));
            status = StringUtils.toInt(realNameStatus);
        }
        return status;
    }

    /**
     * Needs a live current activity or it returns at once; the runnable is only passed on in the
     * final branch, to launchRealNameAuth.
     */
    public static void checkAuth(final Runnable davincikeySubmitAuthInfoNotLoginRunable) {
        Activity context = AppContext.getInstance().currentActivity;
        if (context == null || context.isFinishing()) {
            return;
        }
        int status = RealNameAuthUtil.getAuthStatus();

        if (status == RealNameInfo.AUTH_SUCCESS) { //已经认证过
            Log.info(RealNameInfo.TAG,"info is real..go ", false);
            RealNameAuthActivity.start(AppContext.getInstance().currentActivity, 2);
        } else if (status == RealNameInfo.AUTH_VERIFYING) { //认证处理中
            Log.info(RealNameInfo.TAG, "info 审核中 ", false);
            RealNameAuthLauncher.startRealNameAuthDefault(context);
        } else {
            // Every status other than 2 and 1 lands here, including 0 for a logged-out user and 4
            // for a missing recording.
            WalletRealNameModel model = getWalletRealNameModel();
            // Only failed (3) or unverified (-1) users with valid cached wallet data get a dialog;
            // status 0 or 4 goes to the launcher below.
            if (isAuthFailedOrUnverified() && WalletRealNameModel.valid(model)) {
                //该用户在钱包已经实名认证
                if (model.usable) {
                    // The negative button carries the continue label and starts the wallet sync;
                    // the positive one only cancels.
                    final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);

                    dialog.setDialogTitle("您的账号已实名认证")
                            .setMessage(AppResHelper.getString(R.string.text_dialog_msg_real_name_not_conflict, model.shieldedName(), model.shieldedNum()))
                            .setNegativeButton(AppResHelper.getString(R.string.btn_real_name_not_conflict_continue))
                            .setNegativeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Null means nothing runs afterwards; the status cache is
                                    // still refreshed by the query syncWalletRealName chains after
                                    // a successful sync.
                                    RealNameApi.getInstance().syncWalletRealName(null);
                                }
                            })
                            .useDefaultNegativeColor()
                            .setPositiveButton(AppResHelper.getString(R.string.text_cancel))
                            .setPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Wallet data exists but is not usable: the user only gets an acknowledgment,
                    // no sync.
                    final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
                    dialog.setDialogTitle((CharSequence) null)
                            .setMessage(AppResHelper.getString(R.string.text_dialog_msg_real_name_conflict))
                            .setPositiveButton(AppResHelper.getString(R.string.text_i_know))
                            .setPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            } else {
                /**
                 * 用户未实名认证
                 */
                RealNameInfo real = getRealNameInfo();
                // getRealNameInfo gives null when logged out or when nothing usable is cached; the
                // user then gets no screen at all.
                if (real == null) {
                    //真正实名认证过的地方，这些数据是有的.如果没有，那么就是错误了。
                    Log.e(RealNameInfo.TAG, "checkAuth real name info null, err", true);
                    return;
                }
                RealNameAuthLauncher.launchRealNameAuth(context, real, davincikeySubmitAuthInfoNotLoginRunable);
            }
        }
    }

    /**
     * 保存钱包实名信息
     */
    public static void saveWalletRealNameData(int uid, JSONObject jsonObject) {
        // The key ends with the uid, so each account keeps its own wallet entry.
        CacheUtil.saveJson(jsonObject, walletDataKey(uid));
    }

    /**
     * 保存实名认证信息
     *
     * @param stamp 收到认证通知的时间戳
     */
    public static void saveRealNameAuthInfo(JSONObject jsonObject, int stamp) {
        //当前传过来的可能是不同用户的认证状态，那么
        //判断当前用户或则传过来的用户，是不是为一个用户。
        int uid = StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid);
        // With no logged-in user nothing is written, not even the stamp.
        if (uid <= 0) {
            return;
        }
        //保存当前的时间戳
        CacheUtil.saveCache(String.valueOf(stamp), "auth_info_stamp");

        // A null data object is read as not verified: -1 is cached and posted, while the cached
        // data and wallet entries stay as they were.
        if (jsonObject == null) {
            Log.info(RealNameInfo.class.getSimpleName(), "saveRealNameAuthInfo jsonObject is null AUTH_NOT_VERIFY", true);
            CacheUtil.saveEncrypted(String.valueOf(RealNameInfo.AUTH_NOT_VERIFY), authStatusKey(uid));
            EventBus.getDefault().post(new AuthStatusEvent(RealNameInfo.AUTH_NOT_VERIFY, stamp));
            return;
        }

        // 不是当前登录用户的数据则忽略
        int ruid = jsonObject.optInt("uid");
        // Data for another uid, or with no uid (optInt gives 0), is dropped after the stamp was
        // already saved, and no event is posted.
        if (ruid != uid) {
            return;
        }

        Log.debug("TAG_REAL_NAME_AUTH", String.format("saveRealNameAuthInfo json = %s curStamp = %s", jsonObject, stamp));

        int status = jsonObject.optInt("status");

        // E.g. status 2 with an empty video is stored and posted as 4, so isRealNameAuthed turns
        // false; cert_method is not consulted here, unlike RealNameInfo.updateStatus.
        if (status == RealNameInfo.AUTH_SUCCESS
                && StringUtils.isEmpty(jsonObject.optString("video"))) {
            //审核通过但没有录音文件
            status = RealNameInfo.AUTH_NEED_MORE_INFO;
        }

        Log.info(RealNameInfo.class.getSimpleName(), "saveRealNameAuthInfo status = " + status, true);
        CacheUtil.saveEncrypted(String.valueOf(status), authStatusKey(uid));
        // The old data entry is removed, then the whole data object is saved in its place.
        CacheUtil.removeCache(authDataKey(uid));
        CacheUtil.saveJson(jsonObject, authDataKey(uid));
        // Must follow the status save, because this check reads the status back from the cache.
        if (RealNameAuthUtil.isAuthFailedOrUnverified()) {
            //未通过实名认证，保存通过钱包实名认证的信息
            saveWalletRealNameData(uid, jsonObject.optJSONObject("wallet_realname"));
        }
        // Posted for every accepted reply, carrying the possibly downgraded status.
        EventBus.getDefault().post(new AuthStatusEvent(status, stamp));
    }

    /**
     * 获取实名认证信息
     */
    public static RealNameInfo getRealNameInfo() {
        int uid = StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid);
        if (uid <= 0) {
            return null;
        }

        // Null when nothing is cached or the cached JSON fails to parse.
        return RealNameInfo.parseRealNameInfoFromJsonStr(CacheUtil.getEncryptedCache(authDataKey(uid)));
    }

    public static boolean isAuthFailedOrUnverified() {
        // Reads the cached status, so 0 (logged out), 1, 2 and 4 all give false.
        int status = RealNameAuthUtil.getAuthStatus();
        return RealNameInfo.AUTH_FAILED == status || RealNameInfo.AUTH_NOT_VERIFY == status;
    }

    /**
     * 保存上次输入的实名认证信息
     */
    public static void saveLastInputAuthData(RealNameInfo realNameInfo) {
        // Null clears the stored input; this key has no uid suffix, so it is shared across
        // accounts.
        if (realNameInfo == null) {
            CacheUtil.removeCache("last_input_auth_data");
            return;
        }

        String json = RealNameInfo.createJsonString(realNameInfo);
        // If serialization fails createJsonString returns null and the previously saved input
        // stays.
        if (StringUtils.isNotEmpty(json)) {
            CacheUtil.saveCache(json, "last_input_auth_data");
        }
    }

    /**
     * 获取上次输入的实名认证信息
     */
    public static RealNameInfo getLastInputAuthData() {
        String json = CacheUtil.getCache("last_input_auth_data");
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        return RealNameInfo.parseRealNameInfoFromJsonStr(json);
    }

    public static void startZhimaAuthCheck() {
        // Posted so checkRealNameState runs on the main thread whatever thread calls this.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                RealNameAuthLauncher.checkRealNameState(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * E.g. uid 123 gives real_name_auth_status123; the data and wallet keys follow the same
     * pattern.
     */
    private static String authStatusKey(int uid) {
        return "real_name_auth_status" + uid;
    }

    private static String authDataKey(int uid) {
        return "real_name_auth_data" + uid;
    }

    private static String walletDataKey(int uid) { return "real_wallet_data" + uid; }

    /**
     * These agreement flags are stored through AppSettings and take no uid here.
     */
    public static void setCanLiveSignAgreement(boolean flag) {
        AppSettings.setCanLiveSignAgreement(flag);
    }

    public static boolean canLiveSignAgreement() {
        return AppSettings.canLiveSignAgreement();
    }

    /**
     * 该用户存在待签署的实名认证升级协议
     */
    public static void setUpgradeForSignAgreement(boolean flag) {
        AppSettings.setUpgradeForSignAgreement(flag);
    }

    public static boolean isUpgradeForSignAgreement() {
        return AppSettings.isUpgradeForSignAgreement();
    }

    /**
     * 该用户签署了待签署的实名认证升级协议
     */
    public static void setSignedSignAgreement(boolean flag) {
        AppSettings.setSignedSignAgreement(flag);
    }

    public static boolean isSignedSignAgreement() {
        return AppSettings.isSignedSignAgreement();
    }

    /**
     * Parses whatever getWalletRealNameJson returns, including null when logged out; checkAuth
     * checks the result with WalletRealNameModel.valid.
     */
    public static WalletRealNameModel getWalletRealNameModel() {
        String json = getWalletRealNameJson();
        return WalletRealNameModel.parseWalletRealNameInfoFromJsonStr(json);
    }

    public static String getWalletRealNameJson() {
        int uid = StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid);
        if (uid <= 0) {
            return null;
        }

        // Read back through the encrypted cache under the uid-suffixed wallet key.
        return CacheUtil.getEncryptedCache(walletDataKey(uid));
    }

    public static void clearWalletRealNameData() {
        int uid = StringUtils.toInt(com.netease.ccrecordlive.controller.uinfo.UInfoController.getInstance().uid);
        if (uid <= 0) {
            return;
        }
        CacheUtil.removeCache(walletDataKey(uid));
    }

    /**
     * 保存上一次提现时输入的信息
     */
    public static void saveLastWithdrawAuthData(WithdrawAuthInfo withdrawAuthInfo) {
        // Unlike the auth input, this key ends with UserSettings.getLoginUid(). Null removes
        // only that entry.
        if (withdrawAuthInfo == null) {
            CacheUtil.removeCache("last_input_withdraw_auth_data_" + UserSettings.getLoginUid());
            return;
        }

        String json = WithdrawAuthInfo.createJsonString(withdrawAuthInfo);
        if (StringUtils.isNotEmpty(json)){
            // An empty or failed serialization leaves the earlier entry in place.
            CacheUtil.saveCache(json, "last_input_withdraw_auth_data_" + UserSettings.getLoginUid());
        }
    }

    /**
     * 获取上一次提现时输入的信息
     */
    public static WithdrawAuthInfo getLastWithdrawAuthData() {
        // Uses the same login-uid suffix as the save, so another login reads a different entry.
        String json = CacheUtil.getCache("last_input_withdraw_auth_data_" + UserSettings.getLoginUid());
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        return WithdrawAuthInfo.parseFromJsonStr(json);
    }
}
