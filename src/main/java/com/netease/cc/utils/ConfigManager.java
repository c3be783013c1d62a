/*
 * Keeps one process-wide map of string settings. loadConfig starts an HTTP GET whose callback
 * copies every key of the response's "data" object into configMap, and getValue reads from that
 * map. getValue returns null for every key until a load has filled the map.
 */
package com.netease.cc.utils;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManager {

    private static volatile ConfigManager instance;
    private Map<String, String> configMap = new HashMap<>();


    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see an instance
     * built inside it.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void loadConfig() {

        HttpRequestUtil.requestSimpleGet(new BaseHttpCallback() {
            @Override
            public void onResponse(Object config, int id) {
                parseConfig((JSONObject) config, id);
            }

            @Override
            public void onError(Exception e, int id) {

            }

            public void parseConfig(JSONObject config, int id) {
                try {
                    // A missing or non-object data field throws here and is caught, which leaves
                    // configMap as it was.
                    JSONObject data = config.getJSONObject("data");
                    Iterator<String> iterators = data.keys();
                    while (iterators.hasNext()) {
                        String key = String.valueOf(iterators.next());
                        String value = data.getString(key);

                        // A later load overwrites keys of the same name and keeps keys that it
                        // lacks.
                        configMap.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getValue(String configKey) {
        if (configMap.containsKey(configKey)) {
            return configMap.get(configKey);
        }
        return null;
    }
}
