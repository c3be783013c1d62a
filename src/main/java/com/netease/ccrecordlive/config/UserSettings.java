/*
 * Keeps per-user state, including currency balances, levels, profile fields, login identity, saved
 * credentials and message toggles, in one private SharedPreferences file. Each setter writes one
 * key, or a few keys through a single editor, and each getter returns a fixed default when its key
 * is absent. A few getters skip the file and read live state from LoginManager or UInfoController,
 * so they can disagree with stored keys such as "uid" or "loginstate". Most writes use apply,
 * which updates memory at once and writes to disk in the background. The ticket counts and the
 * real-name status use commit, which blocks the calling thread until the write finishes.
 */
package com.netease.ccrecordlive.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.PrefKeys;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

/**
 * 用户配置
 */
@SuppressLint("ApplySharedPref")
public class UserSettings {

    /**
     * The matching getter defaults to true, so the guide counts as enabled until this stores
     * false.
     */
    public static void setGuideMicMerge(boolean isMerge) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putBoolean("config_guide_mic_merge", isMerge).apply();
    }

    /**
     * 是否引导用户跟手游语音插件频道合一
     */
    public static boolean isGuideMicMerge() {
        return getPreferences("com.netease.cc.mobile.configuration").getBoolean("config_guide_mic_merge", true);
    }

    /**
     * Adds the stored base and bonus counts, each 0 when unset: base 30 and bonus 5 give 35. Plain
     * int addition wraps if both values are near Integer.MAX_VALUE.
     */
    public static int getUserCTicket() {
        int num = getUserCTicketBase() + getUserCTicketBonus();
        Log.debug("TAG_DEBUG_C_MONEY", "getUserCTicket = " + num);
        return num;
    }

    public static int getUserCTicketBase() {
        return getPreferences("com.netease.cc.mobile.configuration")
                .getInt(PrefKeys.userCTicketFreeNumKey, 0);
    }

    /**
     * Uses commit, not apply, so the caller blocks until the value is on disk; setUserCTicketBonus
     * does the same.
     */
    public static void setUserCTicketBase(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userCTicketFreeNumKey, num).commit();
    }

    public static void setUserCTicketBonus(int bonus) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userCTicketPaidNumKey, bonus).commit();
    }

    public static int getUserCTicketBonus() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt(PrefKeys.userCTicketPaidNumKey, 0);
    }

    public static void setUserDiamondCoin(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userDiamondCoinNumKey, num).apply();
    }

    /**
     * Stores under PrefKeys.userCTicketIOSPaidNumKey, which is also the key getUserCredit reads; a
     * key change must be made in both methods.
     */
    public static void setUserCredit(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userCTicketIOSPaidNumKey, num).apply();
    }
    public static int getUserCredit() {
        return getPreferences("com.netease.cc.mobile.configuration")
                .getInt(PrefKeys.userCTicketIOSPaidNumKey, 0);
    }
    /**
     * Each balance getter here logs the value it read under the shared debug tag before returning
     * it.
     */
    public static int getUserDiamondCoin() {
        int coin = getPreferences("com.netease.cc.mobile.configuration")
                .getInt(PrefKeys.userDiamondCoinNumKey, 0);
        Log.debug("TAG_DEBUG_C_MONEY", "getUserDiamondCoin = " + coin);
        return coin;
    }
    public static int getUserGoldCoin() {
        int coin = getPreferences("com.netease.cc.mobile.configuration")
                .getInt(PrefKeys.userGoldCoinNumKey, 0);
        Log.debug("TAG_DEBUG_C_MONEY", "getUserGoldCoin = " + coin);
        return coin;
    }

    public static void setUserGoldCoin(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userGoldCoinNumKey, num).apply();
    }

    /**
     * Reads PrefKeys.userGiftGoldNumKey, the key setUserPoint writes.
     */
    public static int getUserPoint() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt(PrefKeys.userGiftGoldNumKey, 0);
    }

    public static void setUserPoint(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userGiftGoldNumKey, num).apply();
    }

    public static int getUserSilverCoin() {
        int coin = getPreferences("com.netease.cc.mobile.configuration")
                .getInt(PrefKeys.userSilverCoinNumKey, 0);
        Log.debug("TAG_DEBUG_C_MONEY", "getUserSilverCoin = " + coin);
        return coin;
    }

    public static void setUserSilverCoin(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userSilverCoinNumKey, num).apply();
    }

    /**
     * The bean count lives under PrefKeys.userGiftSilverNumKey, the money count under
     * userLuckyBagNumKey and the ticket count under userDiamondNumKey; each getter must use the
     * same key as its setter.
     */
    public static void setUserBean(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userGiftSilverNumKey, num).apply();
    }

    public static int getUserBean() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt(PrefKeys.userGiftSilverNumKey, 0);
    }

    public static void setUserMoney(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userLuckyBagNumKey, num).apply();
    }

    public static int getUserMoney() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt(PrefKeys.userLuckyBagNumKey, 0);
    }

    public static void setUserTicket(int num) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userDiamondNumKey, num).apply();
    }

    public static int getUserTicket() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt(PrefKeys.userDiamondNumKey, 0);
    }

    /**
     * The token is written to PrefKeys.userBindPhoneKey and the session to userLoginPhoneKey; both
     * getters return "" rather than null when nothing was saved.
     */
    public static void setUserToken(String token) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putString(PrefKeys.userBindPhoneKey, token).apply();
    }
    public static String getUserSession() {
        return getPreferences("com.netease.cc.mobile.configuration").getString(PrefKeys.userLoginPhoneKey, "");
    }

    public static void setUserSession(String session) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putString(PrefKeys.userLoginPhoneKey, session).apply();
    }

    public static String getUserToken() {
        return getPreferences("com.netease.cc.mobile.configuration").getString(PrefKeys.userBindPhoneKey, "");
    }

    /**
     * Both message-type toggles default to true, so those messages are on until a setter
     * explicitly stores false.
     */
    public static void setMsgHighVEnter(boolean is) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putBoolean("msg_type_high_v_enter", is).apply();
    }

    public static boolean isMsgHighVEnter() {
        return getPreferences("com.netease.cc.mobile.configuration").getBoolean("msg_type_high_v_enter", true);
    }

    public static void setMsgEnterRoom(boolean is) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putBoolean("msg_type_enter_room", is).apply();
    }

    public static boolean isMsgEnterRoom() {
        return getPreferences("com.netease.cc.mobile.configuration").getBoolean("msg_type_enter_room", true);
    }

    public static void setLabel(String label) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putString("label", label).apply();
    }

    /**
     * The level fields use literal key strings instead of PrefKeys constants and read back as 0
     * when unset.
     */
    public static void setUserWealthLevel(int wealth_level) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userWealthLevel", wealth_level).apply();
    }

    public static int getUserWealthLevel() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userWealthLevel", 0);
    }

    public static void setUserLevel(int level) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userlevel", level).apply();
    }

    public static int getUserLevel() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userlevel", 0);
    }

    public static void setUserVLevel(int vul) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userVLevel", vul).apply();
    }

    public static int getUserVLevel() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userVLevel", 0);
    }

    public static void setUserPLevel(int level) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userPLevel", level).apply();
    }

    public static int getUserPLevel() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userPLevel", 0);
    }

    public static void setUserGender(int gender) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userGender", gender).apply();
    }

    /**
     * Unlike the other int fields, gender defaults to 2 rather than 0 when never set.
     */
    public static int getUserGender() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userGender", 2);
    }

    public static String getLabel() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("label", "");
    }

    /**
     * Every accessor goes through this one file name in MODE_PRIVATE. The platform keeps one
     * instance per name in a process, so repeated calls are cheap and each method sees the others'
     * writes at once, even after apply.
     */
    private static SharedPreferences getPreferences(String name) {
        return AppContext.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setUserCuteId(int cuteid) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userCuteId", cuteid).apply();
    }

    /**
     * The context argument is ignored; the value comes from the shared file like every other
     * getter.
     */
    public static int getUserCuteId(Context context) {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userCuteId", 0);
    }
    public static int getUserPType() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("userPType", 0);
    }
    public static void setUserPType(int ptype) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putInt("userPType", ptype).apply();
    }
    /**
     * Only persists the flag that isLoginState reads; it has no effect on isLoggedIn, which asks
     * LoginManager.
     */
    public static void setLoginState(boolean loginstate) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putBoolean("loginstate", loginstate).apply();
    }

    public static boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    /**
     * Returns the persisted flag, which is false until setLoginState(true) has been called.
     */
    public static boolean isLoginState() {

        return getPreferences("com.netease.cc.mobile.configuration").getBoolean("loginstate", false);
    }

    public static void setAvatarUrl(String avatarUrl) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putString("avatarUrl", avatarUrl).apply();
    }

    public static String getAvatarUrl() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("avatarUrl", "");
    }

    public static void setUserNickName(String userNickName) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putString("userNickName", userNickName).apply();
    }

    public static void setUserPUrl(String userPUrl) {
        getPreferences("com.netease.cc.mobile.configuration").edit().putString("userPUrl", userPUrl).apply();
    }

    public static String getUserPUrl() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("userPUrl", "");
    }

    public static String getUserNickName() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("userNickName", "");
    }

    /**
     * All four values go through one editor, so a single apply publishes them together rather than
     * key by key.
     */
    public static void saveLoginIdentity(String uid, String eid, String cid, String account) {
        getPreferences("com.netease.cc.mobile.configuration").edit()
                .putString("uid", uid)
                .putString("eid", eid)
                .putString("cid", cid)
                .putString("account", account)
                .apply();
    }

    /**
     * Reads the uid held by UInfoController, not the "uid" value that saveLoginIdentity stores;
     * the two can differ.
     */
    public static String getLoginUid() {
        return UInfoController.getInstance().uid;
    }

    /**
     * Defaults to the string "0" rather than "", so a missing value still parses as a number.
     */
    public static String getUid() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("uid", "0");
    }

    /**
     * 已废弃。
     */
    @Deprecated
    public static String getLoginEid() {
        return UInfoController.getInstance().eid;
    }


    /**
     * 已废弃。
     */
    @Deprecated
    public static String getLoginCcid() {
        return UInfoController.getInstance().ccid;
    }

    public static String getLoginUrs() {
        return UInfoController.getInstance().urs;
    }

    public static String getAccount() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("account", "");
    }

    public static String getUsername() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("username", "");
    }

    public static String getPassword() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("password", "");
    }

    public static int getLoginType() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("login_type", 0);
    }

    /**
     * The three values are written through one editor. clearLoginCredentials later removes the
     * username and password but not "login_type", so getLoginType keeps returning the last saved
     * type.
     */
    public static void saveLoginCredentials(String username, String passwd, int loginType) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", username);
        editor.putString("password", passwd);
        editor.putInt("login_type", loginType);
        editor.apply();
    }

    /**
     * Uses keys separate from saveLoginCredentials, so the two pairs are saved and cleared
     * independently of each other.
     */
    public static void saveUserInputCredentials(String username, String passwd) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username_by_user_input", username);
        editor.putString("password_by_user_input", passwd);
        editor.apply();
    }

    public static String getUsernameByUserInput() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("username_by_user_input", "");
    }

    public static String getPasswordByUserInput() {
        return getPreferences("com.netease.cc.mobile.configuration").getString("password_by_user_input", "");
    }

    public static void clearUserInputCredentials() {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("username_by_user_input");
        editor.remove("password_by_user_input");
        editor.apply();
    }


    public static void clearLoginCredentials() {
        getPreferences("com.netease.cc.mobile.configuration").edit()
                .remove("username")
                .remove("password")
                .apply();
    }

    /**
     * Saves both values under their own keys; getVideoAuth reads them back in this same order.
     */
    public static void saveVideoAuth(String videoAuthUrl, String videoAuthUploadUrl) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("video_auth_uri", videoAuthUrl);
        editor.putString("video_auth_upload_url", videoAuthUploadUrl);
        editor.apply();
    }

    /**
     * Builds a new two-element array on each call, with index 0 the auth uri and index 1 the
     * upload url; each element is "" if unset.
     */
    public static String[] getVideoAuth() {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        String[] strings = {preferences.getString("video_auth_uri", ""), preferences.getString("video_auth_upload_url", "")};
        return strings;
    }

    /**
     * The context parameter is not used here or in the other game-scan methods; each goes through
     * getPreferences.
     */
    public static void saveGameScanJson(Context context, String jsonData) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_GAME_SCAN_JSON_DATA", jsonData);
        editor.apply();
    }

    public static String getGameScanJson(Context context) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        return preferences.getString("KEY_GAME_SCAN_JSON_DATA", "");
    }

    /**
     * The time is stored as the caller's string exactly as given, with no parsing or validation.
     */
    public static void saveGameScanLast(Context context, String lastTime) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_GAME_SCAN_LAST", lastTime);
        editor.apply();
    }

    /**
     * Stored as a plain string; getZhiMaBizno returns "" when nothing has been saved.
     */
    public static void saveZhiMaBizno(String bizno) {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_zhi_ma_bizno", bizno);
        editor.apply();
    }

    public static String getZhiMaBizno() {
        SharedPreferences preferences = getPreferences("com.netease.cc.mobile.configuration");
        return preferences.getString("key_zhi_ma_bizno", "");
    }

    
    /**
     * Written under PrefKeys.isStealthKey with commit, so the status is on disk before this
     * returns.
     */
    public static void setRealNameStatus(int status) {
        getPreferences("com.netease.cc.mobile.configuration").edit()
                .putInt(PrefKeys.isStealthKey, status)
                .commit();
    }

    public static int getRealNameStatus() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt(PrefKeys.isStealthKey, 0);
    }
    /**
     * 实名认证通过
     */
    public static boolean isRealNameVerified() {
        // Only a stored value of exactly 1 counts as verified: the default 0, or a value such as
        // 2, gives false.
        return getRealNameStatus()==1;
    }

    /**
     * 发言时带上的VIP聊天样式与聊天类型，未设置时为0
     */
    public static int getVipChatType() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("vipChatType", 0);
    }

    /**
     * Defaults to 0 when unset, like getVipChatType; neither class has a setter for these two
     * keys.
     */
    public static int getChatType() {
        return getPreferences("com.netease.cc.mobile.configuration").getInt("chatType", 0);
    }
}
