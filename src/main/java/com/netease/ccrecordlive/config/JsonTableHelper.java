/*
 * Imports a server list of key/value pairs into the "json_table" preferences file and reads
 * selected entries back. importJsonTable walks data.list and stores each value as a string through
 * putValue. The static getters fetch single strings, and getSerializableList parses a stored JSON
 * array into objects. One lazily created instance serves the import.
 */
package com.netease.ccrecordlive.config;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.JsonModel;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTableHelper {
    private static volatile JsonTableHelper instance;

    private JsonTableHelper() {}

    /**
     * Double-checked locking on the volatile field creates one instance even when several threads
     * call at once.
     */
    public static JsonTableHelper getInstance() {
        if (instance == null) {
            synchronized (JsonTableHelper.class) {
                if (instance == null) {
                    instance = new JsonTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when "data" or its "list" is missing, since getJSONObject and getJSONArray
     * throw. Entries already put before a later failure stay stored.
     */
    public boolean importJsonTable(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            String listKey = "list";
            JSONArray arr = data.getJSONArray(listKey);
            long beginTime = System.currentTimeMillis();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    String keyValue = "key";
                    String key = obj.optString(keyValue);
                    String value = "";
                    // Non-string values are kept as their JSON text, so an array becomes text that
                    // getSerializableList can parse later. An explicit JSON null arrives as
                    // JSONObject.NULL and is stored as "null".
                    if (obj.opt("value") != null) {
                        value = obj.opt("value").toString();
                    }
                    String debugTag = "JsonTableHelper";
                    Logger.debug(debugTag, "key : " + key + "  value : " + value);
                    putValue(key, value);
                }
            }
            long costTime = System.currentTimeMillis() - beginTime;
            Locale locale = Locale.getDefault();
            String formatStr = "insert count:%d, take:%d(ms).";
            // The count logged is the array length, including null entries that were skipped.
            String msg = String.format(locale, formatStr, arr.length(), costTime);
            Logger.info("JsonTableHelper", msg);
            return true;
        } catch (Exception e) {
            Logger.error("JsonTableHelper", e);
            return false;
        }
    }

    public void putValue(String key, String value) {
        AppSettings.getPrefs("json_table").edit().putString(key, value).apply();
    }

    public static String getHighVideoQuality() {
        String key = "record_high_video_quality";
        String defaultValue = "";
        return AppSettings.getPrefs("json_table").getString(key, defaultValue);
    }

    public static String getRandomLiveTitle() {
        String key = "random_live_title";
        String defaultValue = "";
        return AppSettings.getPrefs("json_table").getString(key, defaultValue);
    }

    /**
     * Returns null when parsing throws; an absent key hands "" to JsonModel.parseArray.
     */
    public static <T extends Serializable> List<T> getSerializableList(String key, Class<T> cls) {
        try {
            String defaultValue = "";
            String listStr = AppSettings.getPrefs("json_table").getString(key, defaultValue);
            return JsonModel.parseArray(listStr, cls);
        } catch (Exception e) {
            Logger.error("JsonTableHelper", e);
            return null;
        }
    }
}
