/*
 * Keeps the logged-in user's identity, profile and playback switch in one process-wide instance
 * and fills them in over the TCP service. saveCredentials must run first so that uid holds a
 * number, then start() sends a batch of requests: phone binding, levels, anchor info, wealth,
 * tickets, wallet, own profile, real-name check and a JwtCallback request for the playback switch.
 * Some replies go to private anonymous handlers; the rest go to the shared responseHandler, which
 * routes by sid and, for sid 6144, by cid to the profile, kick-out and token handlers. Most
 * results are written straight into UserSettings. Login only completes when the own-profile reply
 * carries the stored uid.
 */
package com.netease.ccrecordlive.controller.uinfo;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.share.model.ShareTexts;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.activity.choose.model.AvatarRedPointRefreshEvent;
import com.netease.ccrecordlive.activity.living.helper.BusinessFaceConfigManager;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.RealNameInfo;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;
import com.netease.ccrecordlive.controller.result.ResultChecker;
import com.netease.ccrecordlive.controller.uinfo.model.CMLiveAutoPlayBackInfo;
import com.netease.ccrecordlive.controller.uinfo.model.WalletInfo;
import com.netease.ccrecordlive.event.PlaybackInfoUpdatedEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UInfoController {

    /**
     * Starts as an empty string, so start() cannot parse it until saveCredentials has stored a
     * numeric uid; it is also the value a profile reply must match in onRecvUserInfo.
     */
    public volatile String uid = "";
    public volatile String eid;
    public volatile String ccid;
    public volatile String urs;
    /**
     * Set only by a successful onRecvUserInfo, so it stays null until the own profile has arrived;
     * updateMyNickname depends on it.
     */
    public volatile UserDetailInfo userDetailInfo;

    /**
     * Written only through setPlaybackInfo, and null until the playback request succeeds, which
     * makes both isPlaybackAvailable checks return false.
     */
    public volatile CMLiveAutoPlayBackInfo playbackInfo;

    /**
     * Held from start() until a matching profile reply arrives; the success path clears it so
     * later 6144/13 pushes cannot report login again, while failure paths leave it set.
     */
    private LoginManager.UserInfoCallback loginCallback;
    private UserInfoRequest userRequest = new UserInfoRequest();

    /**
     * volatile together with the second null check in getInstance makes the double-checked lock
     * publish a fully built instance to other threads.
     */
    private static volatile UInfoController instance;

    private UInfoController() {
        //注册金币变化广播
        TcpHelper.getInstance().cancel("UserCTicket");
        // responseHandler is declared further down, but Java runs field initializers before the
        // constructor body, so it is already non-null here; pushes on -24575/14 reach
        // handleCTicket.
        TcpHelper.getInstance().recvBroadcast("UserCTicket", (short) -24575, (short) 14, true, this.responseHandler);
    }

    public static UInfoController getInstance() {
        if (null == instance) {
            synchronized (UInfoController.class) {
                if (null == instance) {
                    instance = new UInfoController();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the persisted uid rather than the in-memory field; null, empty or non-numeric text all
     * end in the catch, so "12345" gives 12345 and "" gives -1.
     */
    public static int getCurrentUidAsInt() {
        try {
            return Integer.parseInt(UserSettings.getUid());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Updates the in-memory fields and persists the same four values, so start(), which parses
     * this.uid, must be called after this.
     */
    public void saveCredentials(String uid, String eid, String ccid, String urs) {
        this.uid = uid;
        this.eid = eid;
        this.ccid = ccid;
        this.urs = urs;
        UserSettings.saveLoginIdentity(uid, eid, ccid, urs);
    }

    /**
     * The three cids match the cases in dispatchBroadcast, so pushes with cid 13, 80 and 30 reach
     * onRecvUserInfo, onRecvCcToken and onKickOut through the shared handler.
     */
    public void registerBroadcasts() {
        Log.info("TAG_UINFO", "registerBroadcast of 6144 13/80/30", true);
        TcpHelper.getInstance().recvBroadcast("TAG_UINFO", (short) 6144, (short) 13, true, this.responseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_UINFO", (short) 6144, (short) 80, true, this.responseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_UINFO", (short) 6144, (short) 30, true, this.responseHandler);
    }

    /**
     * 登录后获取用户信息等数据
     *
     * @param callback 登陆结果回调
     */
    public void start(LoginManager.UserInfoCallback callback) {
        // Stored before any request goes out, because the profile reply from fetchMyUserInfo
        // reports through this callback.
        this.loginCallback = callback;
        // Throws NumberFormatException while uid is still the default empty string, before any
        // request is sent, so saveCredentials must have run.
        int uidInt = Integer.valueOf(uid);
        fetchPhoneBindInfo();
        fetchPVLevel(uidInt);
        fetchAnchorInfo(true, uidInt);
        fetchWealthLevel(uidInt);
        fetchUserCTicket(uid);
        fetchGameCurrency();
        fetchMyUserInfo();
        RealNameApi.getInstance().checkRealNameInfo();
        userRequest.requestAd(new JwtCallback() {

            @Override
            public void onSuccess(JSONObject response, int errorCode) {
                // Accepts the result only when errorCode is 200, code equals "ok" ignoring case
                // and data is a JSON object; each other case is logged and playbackInfo stays as
                // it was.
                if (200 == errorCode) {
                    JSONObject json = response.optJSONObject("data");
                    if ("ok".equalsIgnoreCase(response.optString("code"))
                            && json != null) {
                        CMLiveAutoPlayBackInfo model = JsonModel.parseObject(json, CMLiveAutoPlayBackInfo.class);
                        UInfoController.this.setPlaybackInfo(model);
                    } else {
                        Logger.warn("UInfoController", "fetchUserPlaybackSwitch error response=" + response);
                    }
                } else {
                    Logger.warn("UInfoController", "fetchUserPlaybackSwitch error response=" + response);
                }
            }

            @Override
            public void onFailure(Exception e, int i) {
                Logger.error("UInfoController", "fetchUserPlaybackSwitch error errorCode=" + i, e, new Object[0]);
            }
        });
    }

    private void setPlaybackInfo(CMLiveAutoPlayBackInfo playbackInfo) {
        // Assigned before the events are posted, so subscribers that call isPlaybackAvailable see
        // the new value.
        this.playbackInfo = playbackInfo;
        EventBus.getDefault().post(new PlaybackInfoUpdatedEvent());
        EventBus.getDefault().post(new AvatarRedPointRefreshEvent());
    }

    public void fetchMyUserInfo() {
        // Uses the shared responseHandler, so the 6144/13 reply goes through dispatchBroadcast to
        // onRecvUserInfo and settles the pending login callback.
        fetchUserInfo(uid, responseHandler);
    }

    public void fetchUserCTicket(String uid) {
        // A null or empty uid skips the request; otherwise the uid is sent as a string, unlike the
        // integer uid the 6144 requests send.
        if (StringUtils.isEmpty(uid)) {
            Log.e("TAG_DEBUG_C_MONEY", "fetchUserCTicket fail because uid is empty", true);
            return;
        }
        Log.info("TAG_DEBUG_C_MONEY", "fetchUserCTicket uid = " + uid, false);
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", uid);
            TcpHelper.getInstance().send("fetchUserCTicket", (short) -24575, (short) 13, jsonData, true, responseHandler);
        } catch (Exception e) {
            Log.e("TAG_DEBUG_C_MONEY", "fetchUserCTicket err : " + e.getMessage(), true);
        }
    }

    public void fetchPhoneBindInfo() {
        try {
            JsonData jsonData = new JsonData();
            // Sends an empty body; the sid 3, cid 40 reply is handled in responseHandler, which
            // stores data.mobile as the user token.
            TcpHelper.getInstance().send("fetchPhoneBindInfo", (short) 3, (short) 40, jsonData, true, this.responseHandler);
        } catch (Exception e) {
            Log.e("TAG_DEBUG_ZHI_MA", "fetchPhoneBindInfo" + e.getMessage(), true);
        }
    }

    public void fetchAnchorInviteLiveInfo(String anthorid, TcpResponseHandler responseHandler) {

        JsonData jsonData = new JsonData();
        try {
            // Integer.valueOf throws on null or non-numeric ids; the catch only prints the trace,
            // so nothing is sent and the caller's handler is never called.
            jsonData.mJsonData.put("uid", Integer.valueOf(anthorid));
            TcpHelper.getInstance().send("fetchAnchorInviteLiveInfo", (short) 6144, (short) 13, jsonData, true, responseHandler);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void fetchGameCurrency() {
        Log.info("TAG_DEBUG_C_MONEY", "fetchGameCurrency", false);
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("clientVersion", DeviceUtils.getVersionName(AppContext.getInstance()));
            // Sends the app version name; the reply with sid -24519, cid 2 is saved by
            // handleGameCurrency.
            TcpHelper.getInstance().send("fetchGameCurrency", (short) -24519, (short) 2, jsonData, true, this.responseHandler);
        } catch (Exception e) {
            Log.e("TAG_DEBUG_C_MONEY", "fetchGameCurrency json error : " + e.getMessage(), true);
        }
    }

    public void fetchUserInfo(String uid, TcpResponseHandler responseHandler) {
        // Only null is rejected here; an empty string goes on to StringUtils.toInt.
        if (uid == null) {
            Log.e("TAG_UINFO", "fetchUserInfo > uid is null", true);
            return;
        }

        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", StringUtils.toInt(uid));
        } catch (Exception e) {
            Log.e("TAG_UINFO", "fetchUserInfo >", true);
            Log.exception("TAG_UINFO", e, true);
            return;
        }
        Log.info("TAG_UINFO", "6144 13 fetching userinfo:" + uid, true);
        // The reply goes to the handler the caller passed in, so only the shared responseHandler
        // feeds onRecvUserInfo.
        TcpHelper.getInstance().send("TAG_UINFO", (short) 6144, (short) 13, jsonData, true, responseHandler);
    }

    /**
     * Every failure path (null data, non-zero result, unparsable body, uid mismatch) reports
     * through loginCallback.onFailure().
     */
    private void onRecvUserInfo(final JsonData jsonData) {
        Log.info("TAG_UINFO", "6144 13 fetching userinfo raw data:" + (jsonData == null ? "jsondata is null" : jsonData.toString()), true);
        if (jsonData == null) {
            Log.e("TAG_UINFO", "onRecvUserInfo > jsonData is null", true);
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
            return;
        }

        // A missing result defaults to -1 and so counts as failure, not success.
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            Log.e("TAG_UINFO", String.format(Locale.getDefault(), "onRecvUserInfo > result: %d", result), true);
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
            return;
        }

        UserDetailInfo info = UserDetailInfo.fromJson(jsonData.mJsonData.toString());
        if (info == null) {
            Log.e("TAG_UINFO", "onRecvUserInfo > failed to parse UserDetailInfo", true);
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
            return;
        }
        //不能根据result == 0来判断登录成功，需要判断uid
        if (info.uid != null && info.uid.equals(uid)) {
            Log.info("TAG_UINFO", "6144 13 fetching userinfo success.", true);
            // userDetailInfo is assigned before loginCallback.onSuccess() so the callback can already read
            // it.
            userDetailInfo = info;
            // Runs before the login callback; everything from ShareTexts onward runs after the
            // callback returns and after it has been cleared.
            BusinessFaceConfigManager.getInstance().ensureConfig();
            // 登录成功
            if (loginCallback != null) {
                loginCallback.onSuccess();
            }

            if (loginCallback != null) {
                loginCallback = null;
            }
            ShareTexts.loadShareTexts();
            // The profile is persisted and UserDetailWrapper is posted only on this success path,
            // after userDetailInfo has been replaced.
            saveUserDetail(info);
            EventBus.getDefault().post(new UserDetailWrapper(info));
            RoomUserListController.getInstance().refreshSelf();
        } else {
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
        }
    }

    private void saveUserDetail(UserDetailInfo info) {
        if (info != null) {
            // pUrl is written both as the avatar URL and as the user PUrl, and stealth is stored
            // as the real-name status.
            UserSettings.setAvatarUrl(info.pUrl);
            UserSettings.setUserNickName(info.nickname);
            UserSettings.setUserPUrl(info.pUrl);
            UserSettings.setUserPType(info.pType);
            UserSettings.setUserCuteId(info.cuteId);
            UserSettings.setLabel(info.label);
            UserSettings.setUserGender(info.gender);
            UserSettings.setRealNameStatus(info.stealth);
        }
    }

    public void fetchPVLevel(int uid) {
        final JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", uid);
            // Uses its own handler instead of responseHandler, so this reply never reaches the
            // shared sid switch.
            TcpHelper.getInstance().send("fetchUserPVLevel", (short) -24553,
                    (short) 148,
                    jsonData,
                    true,
                    new TcpResponseHandler() {
                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                            // optInt("result") returns 0 when the key is missing, so a reply
                            // without result passes this check.
                            if (sid == -24553 &&
                                    cid == 148 &&
                                    jsonData.mJsonData.optInt("result") == 0) {
                                JSONObject data = jsonData.mJsonData.optJSONObject("data");
                                if (data != null) {
                                    String uid = data.optString("uid");
                                    // The inner uid shadows the parameter; levels are saved only
                                    // when data.uid equals the persisted login uid, and a missing
                                    // p_lv or v_lv is stored as 0.
                                    if (UserSettings.getLoginUid().equals(uid)) {
                                        int plevel = data.optInt("p_lv");
                                        int vLevel = data.optInt("v_lv");
                                        UserSettings.setUserPLevel(plevel);
                                        UserSettings.setUserVLevel(vLevel);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取主播信息，保存主播等级
     */
    public void fetchAnchorInfo(boolean isAnchor, int uid) {
        JsonData jsonData = new JsonData();
        try {
            // start() passes true, so it always asks with is_anchor 1 for the logged-in user.
            jsonData.mJsonData.put("is_anchor", isAnchor ? 1 : 0);
            jsonData.mJsonData.put("anchor_uid", uid);
            TcpHelper.getInstance().send("getAnchorInfo",
                    (short) -24316,
                    (short) 2011,
                    jsonData,
                    true,
                    new TcpResponseHandler() {
                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                            if (-24316 == sid
                                    && cid == 2011
                                    && jsonData.mJsonData.optInt("result") == 0) {
                                JSONObject data = jsonData.mJsonData.optJSONObject("data");
                                if (data != null) {
                                    MLiveUserInfo mLiveUserInfo = JsonModel.parseObject(data, MLiveUserInfo.class);
                                    if (mLiveUserInfo != null) {
                                        // The parsed uid is turned into a string so it can be
                                        // compared with the persisted login uid; only a match
                                        // stores the level.
                                        String uid = String.valueOf(mLiveUserInfo.uid);
                                        if (UserSettings.getLoginUid().equals(uid)) {
                                            UserSettings.setUserLevel(mLiveUserInfo.level);
                                        }
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchWealthLevel(int uid) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", uid);
            TcpHelper.getInstance().send("fetchWealthLevel",
                    (short) 6144,
                    (short) 28,
                    jsonData,
                    true,
                    new TcpResponseHandler() {
                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                            if (sid == 6144
                                    && cid == 28
                                    && jsonData.mJsonData.optInt("result") == 0) {
                                String resultUid = jsonData.mJsonData.optString("uid");
                                if (UserSettings.getLoginUid().equals(resultUid)) {
                                    // A missing wealth_level is saved as 0, but only when the
                                    // top-level uid matches the login uid.
                                    UserSettings.setUserWealthLevel(jsonData.mJsonData.optInt("wealth_level", 0));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新个人信息
     *
     * @param gender    性别
     * @param nickName  昵称
     * @param sign      签名
     * @param bday      生日
     * @param province  省份
     * @param city      城市
     * @param responder TCP应答体
     */
    public void updateMyUserInfo(int gender, String nickName, String sign, String bday, String province, String city, TcpResponseHandler responder) {
        // Every field is sent on each update, so callers must pass current values for the ones
        // they do not mean to change; gender goes as a string and uid as an integer.
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", StringUtils.toInt(uid));
            jsonData.mJsonData.put("gender", String.valueOf(gender));
            jsonData.mJsonData.put("nickname", nickName);
            jsonData.mJsonData.put("sign", sign);
            jsonData.mJsonData.put("birthday", bday);
            jsonData.mJsonData.put("province", province);
            jsonData.mJsonData.put("city", city);
            TcpHelper.getInstance().send("TAG_UINFO", (short) 6144, (short) 22, jsonData, true, responder);
        } catch (Exception e) {
            Log.e("TAG_UINFO", "updateMyUserInfo > failed to update my user info", true);
            Log.exception("TAG_UINFO", e, true);
        }
    }

    /**
     * 修改昵称。其余信息从{@link #userDetailInfo}中获取。
     * 如果{@link #userDetailInfo} 为空，则不更新。
     */
    public void updateMyNickname(String nickName, TcpResponseHandler handler) {
        // Without a loaded profile there are no current values to resend, so nothing is sent and
        // the handler is never called.
        if (userDetailInfo == null) {
            Log.e("TAG_UINFO", "updateMyNickname > userDetailInfo is null", true);
            return;
        }
        // Gender, sign, birthday, province and city come from the cached profile so that only the
        // nickname changes.
        updateMyUserInfo(userDetailInfo.gender, nickName, userDetailInfo.sign, userDetailInfo.birthday, userDetailInfo.province, userDetailInfo.city, handler);
    }

    /**
     * @param purl 头像地址
     */
    public void updateMyAvatar(String purl, TcpResponseHandler handler) {
        JsonData jsonData = new JsonData();
        try {
            // Sends just uid and the new URL on cid 44; the cached userDetailInfo and UserSettings
            // are not updated here, only through the handler.
            jsonData.mJsonData.put("uid", StringUtils.toInt(uid));
            jsonData.mJsonData.put("purl", purl);
            TcpHelper.getInstance().send("TAG_UINFO", (short) 6144, (short) 44, jsonData, true, handler);
        } catch (Exception e) {
            Log.e("TAG_UINFO", "updateMyAvatar > failed to update my avatar", true);
            Log.exception("TAG_UINFO", e, true);
        }
    }

    /**
     * Shared by the constructor's ticket push, registerBroadcasts, fetchPhoneBindInfo,
     * fetchGameCurrency, fetchUserCTicket and fetchMyUserInfo; anything with an unlisted sid is
     * dropped.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            switch (sid) {
                case -24519:
                    if (cid == 2) {
                        Log.info("TAG_DEBUG_C_MONEY", "GameCurrency info : " + jsonData.toString(), false);
                        handleGameCurrency(jsonData);
                    }
                    // fall through
                case 3:
                    // Both sid 3 and a sid -24519 reply that falls through reach this test, and
                    // only cid 40 acts, storing the mobile number only when ResultChecker reports
                    // success.
                    if (cid == 40) {
                        android.util.Log.i("TAG_DEBUG_ZHI_MA", "phone info = " + jsonData.toString());
                        if (ResultChecker.isSuccess(jsonData)) {
                            JSONObject data = jsonData.mJsonData.optJSONObject("data");
                            if (data != null) {
                                UserSettings.setUserToken(data.optString("mobile", ""));
                            }
                        }
                    }
                    break;
                case -24575:
                    // Acts only on cid 14, the push registered in the constructor; other cids
                    // under this sid are ignored.
                    if (cid == 14) {
                        Log.info("TAG_DEBUG_C_MONEY", "UserCTicket info : " + jsonData.toString(), false);
                        handleCTicket(jsonData);
                    }
                    break;
                case 6144:
                    dispatchBroadcast(cid, jsonData);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            // One log tag for every request tag that times out; no callback or retry follows.
            Log.e("TAG_DEBUG_C_MONEY", "onTimeout : tag = " + tag, true);
        }
    };

    private void dispatchBroadcast(short cid, JsonData jsonData) {
        switch (cid) {
            case 13:
                onRecvUserInfo(jsonData);
                break;
            case 30:
                onKickOut(jsonData);
                break;
            case 80:
                onRecvCcToken(jsonData);
                break;
            default:
                break;
        }
    }

    /**
     * A reply without a data object saves nothing, so the previous wallet values remain.
     */
    private void handleGameCurrency(JsonData jsonData) {
        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        if (data != null) {
            WalletInfo walletInfo = WalletInfo.fromJson(data);
            saveGameCurrency(walletInfo);
        }
    }

    private void saveGameCurrency(WalletInfo walletInfo) {
        // cQuan and iosQuan go to the same settings that handleCTicket writes from paid and
        // iosquan, so whichever reply arrives last wins.
        UserSettings.setUserCTicketBonus(walletInfo.cQuan);
        UserSettings.setUserGoldCoin(walletInfo.generalGold);
        UserSettings.setUserPoint(walletInfo.giftGold);
        UserSettings.setUserSilverCoin(walletInfo.generalSilver);
        UserSettings.setUserBean(walletInfo.giftSilver);
        UserSettings.setUserMoney(walletInfo.leftBag);
        UserSettings.setUserCredit(walletInfo.iosQuan);
        UserSettings.setUserTicket(walletInfo.diamond);
    }

    private void handleCTicket(JsonData jsonData) {
        // Missing keys read as 0; the values are saved only when the uid matches the login uid,
        // though they are logged either way.
        int freeTicket = jsonData.mJsonData.optInt("free");
        int ticket = jsonData.mJsonData.optInt("paid");
        int diamond = jsonData.mJsonData.optInt("iosquan");
        int icecandle = jsonData.mJsonData.optInt("ent_coin");
        String uid = jsonData.mJsonData.optString("uid");
        String myUid = UserSettings.getLoginUid();
        if (myUid.equals(uid)) {
            UserSettings.setUserCTicketBase(freeTicket);
            UserSettings.setUserCTicketBonus(ticket);
            UserSettings.setUserDiamondCoin(icecandle);
            UserSettings.setUserCredit(diamond);
        }
        Log.info("TAG_DEBUG_C_MONEY", "CTicketf: " + freeTicket + " CTicketp: " + ticket + " DiamonCoin: " + icecandle + " iosPaidCTicket: " + diamond, false);
        Log.info("TAG_DEBUG_C_MONEY", "uid: " + uid, false);
        Log.info("TAG_DEBUG_C_MONEY", "myUid: " + myUid, false);
    }

    private void onKickOut(JsonData jsonData) {
        // A missing type reads as 0, so no broadcast is sent, but the saved real-name input below
        // is still cleared.
        final int type = jsonData.mJsonData.optInt("type");

        Log.e("TAG_UINFO", "TCPClient 踢频道 ==> " + jsonData.mJsonData, true);
        RealNameAuthUtil.saveLastInputAuthData((RealNameInfo) null);
        // Only types 1 and 2 send the local kick-out broadcast, with the type passed on as an
        // extra.
        if (type == 1 || type == 2) {
            Intent intent = new Intent("com.netease.ccrecordlive.kickout-channel");
            intent.putExtra("key_is_kick_out_by_user", true);
            intent.putExtra("key_kickout_type", type);
            LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
        }
    }

    private void onRecvCcToken(JsonData jsonData) {
        if (jsonData == null) {
            Log.e("TAG_UINFO", "onRecvCcToken > jsonData is null", true);
            return;
        }

        // A missing result defaults to -1 and is rejected, unlike the optInt("result") checks in
        // the level handlers, which default to 0.
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            Log.e("TAG_UINFO", String.format(Locale.getDefault(), "onRecvCcToken > result: %d", result), true);
            return;
        }

        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        if (data != null) {
            // A missing cc_token is saved as an empty string, which replaces any earlier token;
            // the log records only whether it is empty.
            String ccToken = data.optString("cc_token", "");
            AppSettings.setCcToken(ccToken);
            Log.debug("TAG_UINFO", String.format("setCcToken ccToken empty = %s ", ccToken.isEmpty()), false);
        }
    }

    public boolean isPlaybackAvailable() {
        // True only while the playback tip has not been shown yet, playbackInfo has loaded and
        // showSwtich is 1.
        return !AppSettings.hasShowUserPlaybackTip() && playbackInfo != null && playbackInfo.showSwtich == 1;
    }

    public boolean isPlaybackAvailableForAnchor() {
        // Same switch test as isPlaybackAvailable, but gated on the anchor item tip setting
        // instead.
        return AppSettings.needShowUserPlaybackItemTip() && playbackInfo != null && playbackInfo.showSwtich == 1;
    }

    public void fetchPlaybackSwitch(int switchValue, JwtCallback callback) {
        // Only forwards the request; playbackInfo is not changed here, whatever the callback
        // receives.
        userRequest.setSwitch(switchValue, callback);
    }
}
