/*
 * Applies a remote config response to app settings and records which games from a stored scan list
 * are installed. parseConfig writes each key/value pair of config.data into AppSettings, then sets
 * the log level from RemoteConfig. loadScanGameList runs on the AsyncTask executor: it reads the
 * stored scan JSON, parseGameList turns it into ListEntity items, and saveInstalledGameTypes
 * matches their package names against non-system apps and saves the matching game types joined by
 * commas. The list path copes with elements that arrive as maps instead of ListEntity objects, and
 * reports that case.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import androidx.collection.ArraySet;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.activity.choose.model.ScanGameModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.RemoteConfig;
import com.netease.ccrecordlive.config.UserSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigHelper {
    /**
     * Volatile together with the double-checked lock, so other threads see a fully constructed
     * instance.
     */
    private static volatile AppConfigHelper instance;

    private AppConfigHelper() {
    }

    public static AppConfigHelper getInstance() {
        if (instance == null) {
            synchronized (AppConfigHelper.class) {
                if (instance == null) {
                    instance = new AppConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Expects config.data to be an array of objects with string key and value fields. A missing
     * field or a non-object element throws, which is caught and gives false. Entries written
     * before the failure stay in AppSettings, and the log level is not updated.
     */
    boolean parseConfig(JSONObject result) {
        try {
            JSONObject configObject = result.getJSONObject("config");
            JSONArray datas = configObject.getJSONArray("data");
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.optJSONObject(i);
                Log.printDebug("AppConfig",
                        String.format(
                                "config,key:%s, value:%s",
                                data.getString("key"),
                                data.getString("value")
                        ),
                        false
                );
                AppSettings.setDbConfigValue(data.getString("key"), data.getString("value"));
            }
            logConfig();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void logConfig() {
        Log.setLogLevel(RemoteConfig.getLogLevel());
    }

    /**
     * Resolves the element type of the DataEntity list field with Gson's internal type helpers and
     * reports it. Any throwable, including a missing list field, is reported instead of thrown.
     */
    private void reportGsonTypeBug() {
        ReportUtils.reportScanGameError("start report bug");
        try {
            Type type = $Gson$Types.resolve(TypeToken.get(ScanGameModel.DataEntity.class).getType(), ScanGameModel.DataEntity.class,
                    ScanGameModel.DataEntity.class.getDeclaredField("list").getGenericType());
            Type elementType = $Gson$Types.getCollectionElementType(type, TypeToken.get(type).getRawType());
            ReportUtils.reportScanGameError("type : " + elementType);
        } catch (Throwable e) {
            ReportUtils.reportScanGameError("bug exception : " + e);
            Log.printThrowable("AppConfigHelper", e, true);
        }
    }

    public void loadScanGameList() {
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                String gameScanJson = UserSettings.getGameScanJson(AppContext.getInstance());
                if (!"".equals(gameScanJson)) {
                    saveInstalledGameTypes(AppContext.getInstance(), parseGameList(gameScanJson));
                }
            }
        });
    }

    /**
     * Returns null when parsing fails, data is absent, or the list is null or empty, so callers
     * must handle null. The instanceof check on the first element catches a list whose runtime
     * elements are of another class despite the declared type. It only triggers a report, and the
     * list is still returned as is.
     */
    public List<ScanGameModel.DataEntity.ListEntity> parseGameList(String scanGameJson) {
        ScanGameModel scanGameModel = JsonModel.parseObject(scanGameJson, ScanGameModel.class);
        if (scanGameModel != null && scanGameModel.getData() != null) {
            List<ScanGameModel.DataEntity.ListEntity> actualList = scanGameModel.getData().getList();
            if (actualList != null && !actualList.isEmpty()) {
                if (!(actualList.get(0) instanceof ScanGameModel.DataEntity.ListEntity)) {
                    reportGsonTypeBug();
                }
                return scanGameModel.getData().getList();
            }
        }
        return null;
    }

    /**
     * Stops early on an empty list or when no non-system apps are found, and leaves the previously
     * saved value untouched. Package names go into a set, so each entity needs only one set
     * lookup.
     */
    void saveInstalledGameTypes(Context context, List<ScanGameModel.DataEntity.ListEntity> list) {

        if (list == null || list.isEmpty()) {
            return;
        }

        List<PackageInfo> installedPackages = DeviceUtils.getNonSystemApps(context);
        if (installedPackages == null || installedPackages.isEmpty()) {
            return;
        }

        Set<String> packageNames = new ArraySet<>();
        for (PackageInfo packageInfo : installedPackages) {
            packageNames.add(packageInfo.packageName);
        }

        List<ScanGameModel.DataEntity.ListEntity> listEntities = new ArrayList<>(list.size());

        // Only the first element picks the branch, so a mixed list is handled as that element's
        // type. In the map branch, each entry is rebuilt from its game_check_str and gametype
        // values. An entry that lacks either value or is not a map throws and is skipped with a
        // log. A numeric gametype is truncated, e.g. 12.0 becomes 12.
        if (list.get(0) instanceof Map) {

            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = (Map<String, Object>) list.get(i);
                try {
                    listEntities.add(
                            new ScanGameModel.DataEntity.ListEntity(
                                    map.get("game_check_str").toString()
                                    , ((Number) map.get("gametype")).intValue()));
                } catch (Throwable e) {
                    Log.printThrowable("AppConfigHelper", e, true);
                }
            }
            // Reported once per call, after the loop, with the first element's actual class name.
            ReportUtils.reportScanGameError("应该 ListEntity 类型，但是传入是 : " + list.get(0).getClass().getName());
        } else if (list.get(0) instanceof ScanGameModel.DataEntity.ListEntity) {
            listEntities.addAll(list);
        } else {
            // 错误的类型
            Log.d("AppConfigHelper", "错误类型 : " + list.get(0).getClass().getName(), true);
        }

        List<String> matchedGameTypeList = new ArrayList<>();
        for (ScanGameModel.DataEntity.ListEntity info : listEntities) {
            if (packageNames.contains(info.getGame_check_str())) {
                matchedGameTypeList.add(String.valueOf(info.getGametype()));
            }
        }

        // E.g. matched types 3 and 7 are saved as "3,7".
        String matchedGameType = StringUtils.join(matchedGameTypeList, ",");

        UserSettings.saveGameScanLast(AppContext.getInstance(), matchedGameType);
    }
}
