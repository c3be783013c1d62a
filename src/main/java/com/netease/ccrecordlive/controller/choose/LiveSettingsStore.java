/*
 * Persists the user's live-broadcast choices. Encoder numbers, title, category lists, quality and
 * the chosen channel go to a per-user SharedPreferences file. A recent-live history is kept in a
 * greenDAO LiveHistory table. Every accessor reopens the preferences file for the current uid, so
 * values saved under one account are not read under another. Writes use apply, so they reach disk
 * asynchronously but are visible to later reads in the same process. Integer getters return -1 for
 * keys never set, and string-backed getters return an empty list or null.
 */
package com.netease.ccrecordlive.controller.choose;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.cc.common.log.Log;
import com.netease.cc.database.DbManager;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.model.ChannelItem;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.model.QualityItem;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import greendao.user.LiveHistory;
import greendao.user.LiveHistoryDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveSettingsStore {

    /**
     * The file name is the fixed prefix plus UInfoController's current uid, so uid 123 gives a
     * name ending in choose.123. If the uid changes between calls, later reads and writes go to a
     * different file.
     */
    private static SharedPreferences prefs() {
        String file = "com.netease.cc.record.choose.";
        file += UInfoController.getInstance().uid;

        return AppContext.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Each key names one stored value. The _HIGH keys hold a set of three numbers separate from
     * the plain ones, and both sets default to -1 when never written.
     */
    private static final String KEY_INDEX_DATA_KPB = "KEY_INDEX_DATA_KPB";

    private static final String KEY_INDEX_DATA_DPI = "KEY_INDEX_DATA_DPI";

    private static final String KEY_INDEX_DATA_FPS = "KEY_INDEX_DATA_FPS";

    private static final String KEY_INDEX_DATA_KPB_HIGH = "KEY_INDEX_DATA_KPB_HIGH";
    private static final String KEY_INDEX_DATA_DPI_HIGH = "KEY_INDEX_DATA_DPI_HIGH";
    private static final String KEY_INDEX_DATA_FPS_HIGH = "KEY_INDEX_DATA_FPS_HIGH";

    private static final String KEY_PARAM_CONFIG_SHARE = "KEY_PARAM_CONFIG_SHARE";
    private static final String KEY_LIVE_TITLE = "KEY_LIVE_TITLE";
    private static final String KEY_LIVES_CATEGORY = "KEY_LIVES_CATEGORY";

    private static final String KEY_ALL_CATEGORY = "KEY_ALL_CATEGORY";
    /**
     * The quality object is stored as JSON here, separate from the boolean flag under
     * KEY_QUALITY_CUSTOM_CHOOSE.
     */
    private static final String KEY_QUALITY_CHOOSE_NEW = "KEY_QUALITY_CHOOSE_NEW";
    private static final String KEY_QUALITY_CUSTOM_CHOOSE = "KEY_QUALITY_CUSTOM_CHOOSE";
    private static final String KEY_CHANNEL_CHOOSE = "KEY_CHANNEL_CHOOSE";

    /**
     * A return of -1 means nothing was saved, so callers must treat it as unset rather than as a
     * real setting.
     */
    public static int getKpb() {
        return prefs().getInt(KEY_INDEX_DATA_KPB, -1);
    }

    public static void setKpb(int paramKpb) {
        prefs().edit().putInt(KEY_INDEX_DATA_KPB, paramKpb).apply();
    }

    public static int getDpi() {
        return prefs().getInt(KEY_INDEX_DATA_DPI, -1);
    }

    public static void setDpi(int paramDpi) {
        prefs().edit().putInt(KEY_INDEX_DATA_DPI, paramDpi).apply();
    }

    public static int getFps() {
        return prefs().getInt(KEY_INDEX_DATA_FPS, -1);
    }

    public static void setFps(int paramFps) {
        prefs().edit().putInt(KEY_INDEX_DATA_FPS, paramFps).apply();
    }

    public static int getKpbHigh() {
        return prefs().getInt(KEY_INDEX_DATA_KPB_HIGH, -1);
    }

    public static void setKpbHigh(int paramKpb) {
        prefs().edit().putInt(KEY_INDEX_DATA_KPB_HIGH, paramKpb).apply();
    }

    public static int getDpiHigh() {
        return prefs().getInt(KEY_INDEX_DATA_DPI_HIGH, -1);
    }

    public static void setDpiHigh(int paramDpi) {
        prefs().edit().putInt(KEY_INDEX_DATA_DPI_HIGH, paramDpi).apply();
    }

    public static int getFpsHigh() {
        return prefs().getInt(KEY_INDEX_DATA_FPS_HIGH, -1);
    }

    public static void setFpsHigh(int paramFps) {
        prefs().edit().putInt(KEY_INDEX_DATA_FPS_HIGH, paramFps).apply();
    }

    public static void setParamConfigShare(int value) {
        Log.debug("TAG_SHARE", "writeParamConfigShare = " + value);
        prefs().edit().putInt(KEY_PARAM_CONFIG_SHARE, value).apply();
    }

    /**
     * Returns -1 until setParamConfigShare has been called for this uid.
     */
    public static int getParamConfigShare() {
        return prefs().getInt(KEY_PARAM_CONFIG_SHARE, -1);
    }

    public static void setLiveTitle(String title) {
        prefs().edit().putString(KEY_LIVE_TITLE, title).apply();
    }

    /**
     * Returns null when no title has been saved for this uid.
     */
    public static String getLiveTitle() {
        return prefs().getString(KEY_LIVE_TITLE, null);
    }

    /**
     * Moves gameType to the front of the stored recent list. Because remove relies on
     * GameCategoryInfo.equals, an equal entry is dropped before the re-add, so [A,B,C] plus B
     * gives [B,A,C]. A new item is simply prepended, and the list is never trimmed. A null
     * gameType or a null parsed list leaves storage untouched.
     */
    public static void addRecentCategory(GameCategoryInfo gameType) {
        List<GameCategoryInfo> categorys = getLivesCategory();
        if (categorys == null || gameType == null) return;

        categorys.remove(gameType);
        categorys.add(0, gameType);
        String args = JsonModel.parseObjectToJson(categorys);
        prefs().edit().putString(KEY_LIVES_CATEGORY, args).apply();
    }

    /**
     * Returns a fresh empty list when nothing is stored; otherwise it returns the list that
     * JsonModel parses from the saved JSON.
     */
    public static List<GameCategoryInfo> getLivesCategory() {
        String args = prefs().getString(KEY_LIVES_CATEGORY, null);
        if (args == null) {
            return new ArrayList<>();
        }

        return JsonModel.parseArray(args, GameCategoryInfo.class);
    }

    /**
     * Replaces the whole stored list with the JSON of categorys; nothing is merged with earlier
     * contents.
     */
    public static void setAllCategory(List<GameCategoryInfo> categorys) {
        String args = JsonModel.parseObjectToJson(categorys);
        prefs().edit().putString(KEY_ALL_CATEGORY, args).apply();
    }

    public static List<GameCategoryInfo> getAllCategory() {
        String args = prefs().getString(KEY_ALL_CATEGORY, null);
        if (args == null) {
            return new ArrayList<>();
        }

        return JsonModel.parseArray(args, GameCategoryInfo.class);
    }

    public static void setQualityChoose(QualityItem.Quality quality) {
        String args = JsonModel.parseObjectToJson(quality);
        prefs().edit().putString(KEY_QUALITY_CHOOSE_NEW, args).apply();
    }

    /**
     * Returns null until a quality has been chosen; otherwise it returns the object JsonModel
     * rebuilds from the saved JSON.
     */
    public static QualityItem.Quality getQualityChoose() {
        String args = prefs().getString(KEY_QUALITY_CHOOSE_NEW, null);
        if (args == null) {
            return null;
        }

        return JsonModel.parseObject(args, QualityItem.Quality.class);
    }

    public static void setQualityCustomChoose(boolean choose) {
        prefs().edit().putBoolean(KEY_QUALITY_CUSTOM_CHOOSE, choose).apply();
    }

    public static boolean isQualityCustomChoose() {
        return prefs().getBoolean(KEY_QUALITY_CUSTOM_CHOOSE, false);
    }

    /**
     * A null model is ignored, so any earlier choice stays in place. This entry is written with
     * Gson rather than JsonModel, so it must be read back with Gson, as getChannelChoose does.
     */
    public static void setChannelChoose(ChannelHistoryModel model) {
        if (model == null) {
            return;
        }
        String istr = new Gson().toJson(model);
        prefs().edit().putString(KEY_CHANNEL_CHOOSE, istr).apply();
    }

    public static ChannelHistoryModel getChannelChoose() {
        String args = prefs().getString(KEY_CHANNEL_CHOOSE, null);
        if (args == null) {
            return null;
        }

        return new Gson().fromJson(args, ChannelHistoryModel.class);

    }

    // 最近开播历史,本地实现
    public static void writeRecentLiveChannel(ChannelItem channelItem, int roomId, String roomName) {
        // Upserts one history row keyed by roomId and channelItem.subid. If rows match, the first
        // is refreshed with the current names and time; otherwise a new row is inserted. Time is
        // stored as the current milliseconds in string form, which the readers below sort on.
        // Nothing is written when the DAO is unavailable.
        Log.debug("RealNameInfo", "writeRecentLiveChannel", true);
        LiveHistoryDao liveHistoryDao = DbManager.getInstance().getLiveHistoryDao();
        if (liveHistoryDao != null) {
            List<LiveHistory> list = liveHistoryDao.queryBuilder().where(LiveHistoryDao.Properties.RoomId.eq(roomId),
                    LiveHistoryDao.Properties.ChannelId.eq(channelItem.subid)).build().list();
            if (list.size() > 0) {
                //存在
                LiveHistory liveHistory = list.get(0);
                liveHistory.setRoomName(roomName);
                liveHistory.setRoomId(roomId);
                liveHistory.setChannelId(channelItem.subid);
                liveHistory.setName(channelItem.chname);
                liveHistory.setTime(String.valueOf(System.currentTimeMillis()));
                liveHistoryDao.update(liveHistory);
            } else {
                //不存在
                LiveHistory liveHistory = new LiveHistory();
                liveHistory.setRoomName(roomName);
                liveHistory.setRoomId(roomId);
                liveHistory.setChannelId(channelItem.subid);
                liveHistory.setName(channelItem.chname);
                liveHistory.setTime(String.valueOf(System.currentTimeMillis()));
                liveHistoryDao.insert(liveHistory);
            }
        }
    }

    /**
     * Returns every row for roomId, newest stored time first. When the DAO or the query result is
     * null, it returns the immutable Collections.emptyList instead.
     */
    public static List<LiveHistory> getHistoryByRoom(int roomId) {
        LiveHistoryDao liveHistoryDao = DbManager.getInstance().getLiveHistoryDao();
        if (liveHistoryDao != null) {
            List<LiveHistory> list = liveHistoryDao.queryBuilder().where(LiveHistoryDao.Properties.RoomId.eq(roomId)).orderDesc(LiveHistoryDao.Properties.Time).build().list();
            if (list != null) {
                return list;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Loads every row ordered by stored time, newest first, and returns only the first. It returns
     * null when the DAO is missing or the table is empty.
     */
    public static LiveHistory getLatestHistory() {
        LiveHistoryDao liveHistoryDao = DbManager.getInstance().getLiveHistoryDao();
        if (liveHistoryDao != null) {
            List<LiveHistory> list = liveHistoryDao.queryBuilder().orderDesc(LiveHistoryDao.Properties.Time).build().list();
            if (list != null) {
                if (list.size() > 0) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

}
