/*
 * Stores app settings in two places: named SharedPreferences files opened through getPrefs on the
 * application context, and the greenDAO AppConfigInfo table, which getDbConfigValue reads and
 * setDbConfigValue writes as key/value rows. Most accessors are fixed-key pairs over the main
 * settings file. getConfigValue, getConfigInt(key, default), isConfigTrue and the online-data
 * methods work on the table instead. The device id lives in a separate push preferences file and
 * is created under a class lock the first time it is asked for. Setters using commit block until
 * the write is on disk; the rest use apply.
 */
package com.netease.ccrecordlive.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.database.DbManager;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.PrefKeys;

import greendao.common.AppConfigInfo;
import greendao.common.AppConfigInfoDao;

import java.util.List;
import java.util.UUID;

@SuppressLint({"ApplySharedPref"})
public class AppSettings {
    // Prefix of online-data table keys; getOnlineData and setOnlineData append the caller's key
    // and the app version name to it.
    private static String onlineDataPrefix = "online_data_";

    // Opens a preferences file by name from the AppContext singleton, so no accessor here needs a
    // Context to reach storage.
    public static SharedPreferences getPrefs(String prefsName) {
        return AppContext.getInstance().getSharedPreferences(prefsName, 4);
    }

    // Stores one string under PrefKeys.gpuRendererKey with apply; getConfigString reads it back
    // and gives "" when nothing was stored.
    public static void setConfigString(String value) {
        String valueKey = PrefKeys.gpuRendererKey;
        getPrefs("com.netease.cc.app.setting").edit().putString(valueKey, value).apply();
    }

    public static String getConfigString() {
        String valueKey = PrefKeys.gpuRendererKey;
        String defValue = "";
        return getPrefs("com.netease.cc.app.setting").getString(valueKey, defValue);
    }

    // This pair uses the preferences file under PrefKeys.guideAppVersionCodeKey, not the table
    // that getConfigInt(String, int) reads; unset reads as 0.
    public static void setConfigInt(int value) {
        String valueKey = PrefKeys.guideAppVersionCodeKey;
        getPrefs("com.netease.cc.app.setting").edit().putInt(valueKey, value).apply();
    }

    public static int getConfigInt() {
        String valueKey = PrefKeys.guideAppVersionCodeKey;
        int defValue = 0;
        return getPrefs("com.netease.cc.app.setting").getInt(valueKey, defValue);
    }

    // Returns "" when no token has been saved.
    public static String getCcToken() {
        String valueKey = "key_cc_token";
        String defValue = "";
        return getPrefs("com.netease.cc.app.setting").getString(valueKey, defValue);
    }

    // Written with commit, so the token is on disk before this returns, unlike the apply-based
    // setters.
    public static void setCcToken(String id) {
        getPrefs("com.netease.cc.app.setting").edit().putString("key_cc_token", id).commit();
    }

    // Maps the boolean default to "1" or "0" before the table lookup, so the result is true only
    // for a stored "1", or for an absent or empty row with defaultValue true. Example: row "0"
    // gives false; no row and defaultValue true gives "1", so true; row "true" gives false.
    public static boolean isConfigTrue(Context context, String key, boolean defaultValue) {
        String defaultStringValue = defaultValue ? "1" : "0";
        return "1".equals(getDbConfigValue(key, defaultStringValue));
    }

    // Reads the value saved by setLastCheckUpdate, or 0 if none was ever saved.
    public static long getLastCheckUpdate(Context context) {
        String key = "last_check_update";
        long defaultValue = 0;
        return getPrefs("com.netease.cc.app.setting").getLong(key, defaultValue);
    }

    public static void setLastCheckUpdate(Context context, long ms) {
        String key = "last_check_update";
        getPrefs("com.netease.cc.app.setting").edit().putLong(key, ms).apply();
    }

    // False until setUpdateSilentNotFinished stores true.
    public static boolean isUpdateSilentNotFinished(Context context) {
        String key = "update_silent_not_finished";
        boolean defaultValue = false;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setUpdateSilentNotFinished(Context context, boolean value) {
        String key = "update_silent_not_finished";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, value).apply();
    }

    // Removes every key from the lbsconfig preferences file and commits at once, so the cleared
    // state is on disk before the call returns.
    public static void clearLbsConfig() {
        getPrefs("com.netease.cc.lbsconfig").edit().clear().commit();
    }

    // True only for a non-empty IP that passes StringUtils.isIpAddress together with a positive
    // port; the unset defaults, "" and 0, both fail. Example: an IP set with the port still 0
    // gives false.
    public static boolean isDebugTcpConnectConfigValid() {
        String ip = getDebugTcpConnectIp();
        int port = getDebugTcpConnectPort();
        return StringUtils.isNotEmpty(ip) && StringUtils.isIpAddress(ip) && port > 0;
    }

    public static String getDebugTcpConnectIp() {
        String key = "debugTcpConnectIp";
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString(key, defaultValue);
    }

    public static int getDebugTcpConnectPort() {
        String key = "debugTcpConnectPort";
        int defaultValue = 0;
        return getPrefs("com.netease.cc.app.setting").getInt(key, defaultValue);
    }

    // Scheme, host and port of the server every HTTP address goes to (ServerUrls.setBaseUrl). ""
    // keeps the addresses the code names.
    public static String getDebugHttpBaseUrl() {
        String key = "debugHttpBaseUrl";
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString(key, defaultValue);
    }

    // Builds a per-version table key: key "banner" with version name V becomes
    // "online_data_banner_V". Values saved under one version name are not found once the name
    // changes, and the read then yields "".
    public static String getOnlineData(Context context, String key) {
        String key2 = onlineDataPrefix + key + "_" + DeviceUtils.getVersionName(context);
        return getConfigValue(key2);
    }

    // Writes under the same versioned key as getOnlineData and returns setDbConfigValue's result.
    public static boolean setOnlineData(Context context, String key, String val) {
        String key2 = onlineDataPrefix + key + "_" + DeviceUtils.getVersionName(context);
        return setDbConfigValue(key2, val);
    }

    // Only a stored "1" counts; absent or empty rows come back from getConfigValue as "" and give
    // false.
    public static boolean isRecordVideoAdapted() {
        String key2 = "cc_record_video_adapte";
        String ccRecordVideoAdaptedValue = getConfigValue(key2);
        return ccRecordVideoAdaptedValue.equals("1");
    }

    // Table lookup with "" as the fallback for a missing DAO, no row, or an empty value.
    public static String getConfigValue(String key) {
        String defValue = "";
        return getDbConfigValue(key, defValue);
    }

    // Starts from defaultValue and replaces it only when the DAO exists, at least one row matches
    // the key, and the first row's value is non-empty. An empty stored value is treated as absent,
    // and further rows with the same key are ignored.
    public static String getDbConfigValue(String key, String defaultValue) {
        String dbValue = defaultValue;
        AppConfigInfoDao appConfigInfoDao = DbManager.getInstance().getAppConfigInfoDao();
        if (appConfigInfoDao != null) {
            List<AppConfigInfo> list = appConfigInfoDao.queryBuilder().where(AppConfigInfoDao.Properties.Key.eq(key)).list();
            if (list != null && list.size() > 0) {
                String dbValueT = list.get(0).getValue();
                if (!StringUtils.isNotEmpty(dbValueT)) {
                    dbValue = defaultValue;
                } else {
                    dbValue = dbValueT;
                }
            }
        }
        return dbValue;
    }

    // Upserts one row. It reuses the first row with this key, so insertOrReplace overwrites it, or
    // it builds a new row. updateTime is saved as whole seconds since the epoch in string form.
    // Returns true when insertOrReplace gives a row id above 0, and false when the DAO is
    // unavailable.
    public static boolean setDbConfigValue(String key, String value) {
        boolean z = false;
        AppConfigInfoDao appConfigInfoDao = DbManager.getInstance().getAppConfigInfoDao();
        if (appConfigInfoDao != null) {
            List<AppConfigInfo> list = appConfigInfoDao.queryBuilder().where(AppConfigInfoDao.Properties.Key.eq(key)).list();
            AppConfigInfo appConfigInfo = (list == null || list.size() <= 0) ? new AppConfigInfo() : list.get(0);
            appConfigInfo.setKey(key);
            appConfigInfo.setValue(value);
            appConfigInfo.setUpdateTime(String.valueOf(System.currentTimeMillis() / 1000));
            long result = appConfigInfoDao.insertOrReplace(appConfigInfo);
            if (result > 0) {
                z = true;
            }
            return z;
        }
        return false;
    }

    // This pair and the private-key pair below keep plain strings in the main settings file,
    // written with apply; each getter returns "" when unset.
    public static void setUrsId(String id) {
        getPrefs("com.netease.cc.app.setting").edit().putString("urs_id", id).apply();
    }

    public static String getUrsId() {
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString("urs_id", defaultValue);
    }

    public static void setUrsPrivateKey(String key) {
        getPrefs("com.netease.cc.app.setting").edit().putString("urs_private_key", key).apply();
    }

    public static String getUrsPrivateKey() {
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString("urs_private_key", defaultValue);
    }

    // False until setLiveGuideShown(true).
    public static boolean isLiveGuideShown() {
        String key2 = "key_live_guide_shown";
        boolean defaultValue = false;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key2, defaultValue);
    }

    public static void setLiveGuideShown(boolean flag) {
        String key2 = "key_live_guide_shown";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key2, flag).apply();
    }

    // The crash flag and the last crash time below are written with commit, so each is on disk
    // before its setter returns.
    public static boolean hasCrashLogFlag() {
        String key = "has_crash_log_flag";
        boolean defaultValue = false;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setCrashLogFlag(boolean flag) {
        String key = "has_crash_log_flag";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, flag).commit();
    }

    public static void setLastCrashTime(String time) {
        String key = "last_crash_time";
        getPrefs("com.netease.cc.app.setting").edit().putString(key, time).commit();
    }

    public static String getLastCrashTime() {
        String key = "last_crash_time";
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString(key, defaultValue);
    }

    // Takes a random UUID, removes its four hyphens to get 32 hex characters, and keeps the first
    // 15.
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 15);
    }

    // Re-reads under the class lock and creates the id only if it is still empty. Two threads that
    // both saw "" in getDeviceUuid therefore end with the same id, because the second finds the
    // value the first committed. The commit puts the id on disk before it is returned.
    private static synchronized String getOrCreateDeviceUuid() {
        String deviceUUID;
        synchronized (AppSettings.class) {
            SharedPreferences prefs = getPrefs("com.netease.ccrecordlive.push");
            String key = "deviceUUID";
            String defaultValue = "";
            deviceUUID = prefs.getString(key, defaultValue);
            if (!StringUtils.isNotEmpty(deviceUUID)) {
                deviceUUID = generateUuid();
                prefs.edit().putString(key, deviceUUID).commit();
            }
        }
        return deviceUUID;
    }

    // Prefixes "1" to the 15-character device uuid, giving 16 characters. getDeviceIdType3 does
    // the same with "3", so both ids share the same tail.
    public static String getDeviceIdType1() {
        return "1" + getDeviceUuid();
    }

    // The fast path reads without the lock; only an empty value takes the locked create path.
    public static String getDeviceUuid() {
        String deviceUuid = getPrefs("com.netease.ccrecordlive.push").getString("deviceUUID", "");
        return StringUtils.isEmpty(deviceUuid) ? getOrCreateDeviceUuid() : deviceUuid;
    }

    public static String getDeviceIdType3() {
        return "3" + getDeviceUuid();
    }

    // Reads the table value and converts it with StringUtils.toInt, passing defaultValue; an
    // absent row arrives as "".
    public static int getConfigInt(String key, int defaultValue) {
        String value = getConfigValue(key);
        return StringUtils.toInt(value, defaultValue);
    }

    // Both room manager guide flags read true until set to false.
    public static boolean isRoomManagerFirstGuide() {
        String key = "room_manager_first_guide";
        boolean defaultValue = true;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setRoomManagerFirstGuide(boolean flag) {
        String key = "room_manager_first_guide";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, flag).apply();
    }

    public static boolean isRoomManagerSecondGuide() {
        String key = "room_manager_second_guide";
        boolean defaultValue = true;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setRoomManagerSecondGuide(boolean flag) {
        String key = "room_manager_second_guide";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, flag).apply();
    }

    public static void setScreenProjectionGuide(boolean flag) {
        String key = "screen_projection_guide";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, flag).apply();
    }

    // Unlike the room manager flags, this one reads false until set.
    public static boolean isScreenProjectionGuide() {
        String key = "screen_projection_guide";
        boolean defaultValue = false;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    // One flag per type, keyed by appending the number: type 2 uses "fan_badge_set2". Unset types
    // read true.
    public static void setFanBadgeSet(int type, boolean value) {
        getPrefs("com.netease.cc.app.setting").edit().putBoolean("fan_badge_set" + type, value).apply();
    }

    public static boolean isFanBadgeSet(int type) {
        boolean defaultValue = true;
        return getPrefs("com.netease.cc.app.setting").getBoolean("fan_badge_set" + type, defaultValue);
    }

    // Accepts any caller key in the main settings file, so a key such as last_check_update reaches
    // the same entry as the named accessors; unset keys read 0.
    public static void setLongSetting(Context context, String key, long value) {
        getPrefs("com.netease.cc.app.setting").edit().putLong(key, value).apply();
    }

    public static long getLongSetting(Context context, String key) {
        long defaultValue = 0;
        return getPrefs("com.netease.cc.app.setting").getLong(key, defaultValue);
    }

    // Stores the JSON text as given; getBusinessFaceConfig returns "" when unset.
    public static void setBusinessFaceConfig(String json) {
        String key = "key_business_face_config";
        getPrefs("com.netease.cc.app.setting").edit().putString(key, json).apply();
    }

    public static String getBusinessFaceConfig() {
        String key = "key_business_face_config";
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString(key, defaultValue);
    }

    // canLiveSignAgreement and isSignedSignAgreement default to true when unset;
    // isUpgradeForSignAgreement defaults to false.
    public static void setCanLiveSignAgreement(boolean canLiveSignAgreement) {
        getPrefs("com.netease.cc.app.setting").edit().putBoolean("key_can_live_sign_agreement", canLiveSignAgreement).apply();
    }

    public static boolean canLiveSignAgreement() {
        return getPrefs("com.netease.cc.app.setting").getBoolean("key_can_live_sign_agreement", true);
    }

    public static void setUpgradeForSignAgreement(boolean isOldEdition) {
        getPrefs("com.netease.cc.app.setting").edit().putBoolean("key_upgrade_for_sign_agreement", isOldEdition).apply();
    }

    public static boolean isUpgradeForSignAgreement() {
        return getPrefs("com.netease.cc.app.setting").getBoolean("key_upgrade_for_sign_agreement", false);
    }

    public static void setSignedSignAgreement(boolean signed) {
        getPrefs("com.netease.cc.app.setting").edit().putBoolean("key_signed_sign_agreement", signed).apply();
    }

    public static boolean isSignedSignAgreement() {
        return getPrefs("com.netease.cc.app.setting").getBoolean("key_signed_sign_agreement", true);
    }

    // Both code strings read "" until set.
    public static void setDefaultCtCode(String ctCode) {
        getPrefs("com.netease.cc.app.setting").edit().putString("default_ct_code", ctCode).apply();
    }

    public static String getDefaultCtCode() {
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString("default_ct_code", defaultValue);
    }

    public static void setRecentlyUsedCtCode(String code) {
        getPrefs("com.netease.cc.app.setting").edit().putString("recently_used_ct_code", code).apply();
    }

    public static String getRecentlyUsedCtCode() {
        String defaultValue = "";
        return getPrefs("com.netease.cc.app.setting").getString("recently_used_ct_code", defaultValue);
    }

    // The playback tip flag starts false; the item tip flag below starts true.
    public static boolean hasShowUserPlaybackTip() {
        String key = "has_show_user_playback_tip";
        boolean defaultValue = false;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setShowUserPlaybackTip(boolean showDialog) {
        String key = "has_show_user_playback_tip";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, showDialog).apply();
    }

    public static boolean needShowUserPlaybackItemTip() {
        String key = "need_show_user_playback_item_tip";
        boolean defaultValue = true;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setNeedShowUserPlaybackItemTip(boolean need) {
        String key = "need_show_user_playback_item_tip";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, need).apply();
    }

    public static boolean isUserAgreeAgreementInAppStart() {
        boolean defaultValue = false;
        String key = "KEY_IS_USER_AGREE_AGREEMENT_IN_APP_START";
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setUserAgreeAgreementInAppStart(boolean agree) {
        String key = "KEY_IS_USER_AGREE_AGREEMENT_IN_APP_START";
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, agree).apply();
    }

    // Flag under the PrefKeys key named here; false until set.
    public static boolean isKeyFlagEnabled() {
        String key = PrefKeys.recordLiveBuglyGrayKey;
        boolean defaultValue = false;
        return getPrefs("com.netease.cc.app.setting").getBoolean(key, defaultValue);
    }

    public static void setKeyFlagEnabled(boolean enabled) {
        String key = PrefKeys.recordLiveBuglyGrayKey;
        getPrefs("com.netease.cc.app.setting").edit().putBoolean(key, enabled).apply();
    }
}
