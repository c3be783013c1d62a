/*
 * Downloads a switcher configuration on a background thread and keeps its entries in the
 * SharedPreferences file "com.netease.cc.mlive.switcher", where the int and string getters read
 * them back. The response flows from getSwitcherConfig through HttpUtils.httpGet and the callback
 * to parserSwitchConfig. That method compares the incoming "version" with the stored one, writes
 * each Integer or String entry of "conf", and applies "http_async" and "log_2_file" at once. The
 * stored version is written last. The getters fall back to 0 or "" when the context is null or the
 * key is missing.
 */
package com.netease.cc.mlive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.mlive.ccliveengine.CCLiveEngineImp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharePreference萃取类
 */
public class SwitcherConfig {

    public static final String TAG = SwitcherConfig.class.getSimpleName();

    /**
     * 支持多进程操作的SharePreference
     */
    public static SharedPreferences getMultiProcessSharePref(Context context, String configName) {
        // Returns null for a null context, which is why every caller checks the result before use.
        if (context == null) {
            return null;
        } else {
            int mode = Context.MODE_PRIVATE;
            // The two mode flags are OR'd, so the file is private to the app and opened in
            // multi-process mode.
            return context.getSharedPreferences(configName, mode | Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * 获取屏幕相关的额外ABI列表
     */
    public static List<String> getScreenSpecialAbis(Context context) {
        // A list is always returned, and it stays empty when the key is missing, empty or not a
        // valid JSON array.
        List<String> abis = new ArrayList<>();

        String extraAbis = SwitcherConfig.getSwitcherValueString(context, "screen_extra_abis");
        if (extraAbis != null && !extraAbis.isEmpty()) {
            try {
                // The stored string must be a JSON array. For example ["x",5] gives the list
                // "x","5", since optString turns non-string elements into text.
                JSONArray extras = new JSONArray(extraAbis);
                for (int i = 0; i < extras.length(); i++) {
                    abis.add(extras.optString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return abis;
    }

    /**
     * Returns at once. The request and parsing run on a new thread, so stored values change at
     * some later point.
     */
    public static void getSwitcherConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.LOGI(TAG, "switcher request:" + Constants.SWITCHER_CONFIG_URL);
                HttpUtils.httpGet(Constants.SWITCHER_CONFIG_URL, new HttpRequestModel.Callback() {
                    @Override
                    public void callback(HttpResponseData data) {
                        // A missing response or body is ignored and leaves the stored values as
                        // they were.
                        if (data != null && data.httpResult != null) {
                            try {
                                LogUtil.LOGI(TAG, "switcher result:" + data.httpResult);
                                // Text that is not valid JSON throws JSONException here, and
                                // preferences stay unchanged.
                                JSONObject jsonObject = new JSONObject(data.httpResult);
                                if (jsonObject != null) {
                                    parserSwitchConfig(jsonObject);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A missing key yields 0, the same as a null context, so callers cannot tell "unset" from a
     * stored 0.
     */
    public static int getSwitcherValueInt(Context context, String key) {
        int value = 0;
        if (context != null) {
            SharedPreferences preferences = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
            if (preferences != null) {
                value = preferences.getInt(key, 0);
            }
        }
        return value;
    }

    public static String getSwitcherValueString(Context context, String key) {
        String value = "";
        if (context != null) {
            SharedPreferences preferences = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
            if (preferences != null) {
                value = preferences.getString(key, "");
            }
        }
        return value;
    }

    private static void parserSwitchConfig(JSONObject object) {
        if (object != null) {
            JSONObject conf = object.optJSONObject("conf");
            if (conf != null) {
                // A missing "version" counts as 100 and a missing "force_update" as 0.
                int newVersion = conf.optInt("version", 100);
                int forceUpdate = conf.optInt("force_update", 0);
                // Reads 0 when no version has been stored yet.
                int version = SwitcherConfig.getSwitcherValueInt(CCLiveEngineImp.getContext(), "version");
                LogUtil.LOGI(TAG, "local version " + version + "new_version：" + newVersion + " forceUpdate:" + forceUpdate);
                // Example: stored 100, incoming 100, force_update 0 means skip. Stored 0 on first
                // run with an incoming 100 means apply. force_update 1 applies the payload
                // whatever the versions are.
                if (version >= newVersion && forceUpdate != 1) {
                    LogUtil.LOGI(TAG, "no need update config");
                    return;
                }

                // Every key is visited, including "force_update", which gets stored like any other
                // int.
                Iterator<String> iterator = conf.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = conf.opt(key);
                    LogUtil.LOGI(TAG, "key:" + key + " value:" + value);
                    if (value != null) {
                        // "version" is skipped here because it is written once after the loop,
                        // from newVersion.
                        if (key.equals("version")) {
                            continue;
                        } else {
                            // Only Integer and String values are stored. Booleans, doubles, longs
                            // and nested objects or arrays are passed over.
                            if (value instanceof Integer) {
                                int conf_value = conf.optInt(key, 0);
                                SwitcherConfig.setSwitcherInt(CCLiveEngineImp.getContext(), key, conf_value);
                            } else if (value instanceof String) {
                                String conf_value = conf.optString(key, "");
                                SwitcherConfig.setSwicherString(CCLiveEngineImp.getContext(), key, conf_value);
                            }

                            // Takes effect at once: 1 turns async HTTP on, and any other int turns
                            // it off. A string "1" is stored but not applied.
                            if (key.equals("http_async") && value instanceof Integer) {
                                int async = conf.optInt(key, 0);
                                boolean useAsync = (async == 1);
                                HttpUtils.useAsync(useAsync);
                            }

                            // Applied the same way, and it also switches CameraRecorder's file
                            // logging through LogUtil.enableLog2File.
                            if (key.equals("log_2_file") && value instanceof Integer) {
                                int log_2_file = conf.optInt(key, 0);
                                boolean enable = (log_2_file == 1);
                                LogUtil.enableLog2File(enable);
                            }
                        }
                    }
                }
                // Written last, so the next payload with the same version is skipped. Without a
                // "version" key, this stores the default 100.
                SwitcherConfig.setSwitcherInt(CCLiveEngineImp.getContext(), "version", newVersion);
            }
        }
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background. A null
     * context writes nothing.
     */
    public static void setSwicherString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences preferences = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
            if (preferences != null) {
                preferences.edit().putString(key, value).apply();
            }
        }
    }

    public static void setSwitcherInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences preferences = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
            if (preferences != null) {
                preferences.edit().putInt(key, value).apply();
            }
        }
    }

    /**
     * Performs the same write as setSwicherString. parserSwitchConfig calls the other one.
     */
    public static void setSwitcherString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences preferences = getMultiProcessSharePref(context, "com.netease.cc.mlive.switcher");
            if (preferences != null) {
                preferences.edit().putString(key, value).apply();
            }
        }
    }
}
