/*
 * Static holder for SDK-wide state: the application context, the init parameters, the SDK version
 * string and one result callback. init stores the context and initializes ScreenUtils. setConfig
 * copies the parameters into a single SdkInitParam and sets ApiUrls debug mode from them.
 * Everything is plain static fields with no locking.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import org.json.JSONObject;

import com.netease.glfacedetect.http.ApiUrls;
import com.netease.glfacedetect.http.result.JsonUtils;
import com.netease.glfacedetect.model.SdkInitParam;

public class GlobalConfig {

    private static SdkInitParam config = new SdkInitParam();
    private static String sdkVersion = "1.1";

    public static Context context;
    public static void init(Context appcontext){
        context=appcontext;
        ScreenUtils.init(appcontext);

    }
    public static Context getContext(){
        return context;
    }


    private static ResultCallback callback;


    public static void setConfig(SdkInitParam config) {
        GlobalConfig.config.copyFrom(config);
        // Debug mode is reset first, so each call decides it anew. Only an Integer 1 under
        // "istest" turns it on; a String "1" or a Long leaves it off.
        ApiUrls.setDebug(false);
        if (config != null) {
            if (config.params != null && config.params.get("istest") != null) {
                Object object = config.params.get("istest");

                if (object instanceof Integer) {
                    if (((Integer) object) == 1) {
                        ApiUrls.setDebug(true);
                    } else {
                        ApiUrls.setDebug(false);
                    }
                }
            }

        }
    }

    public static String getAppKey(){
        return config.token;
    }



    public static void setVersion(String version) {
        sdkVersion = version;
    }

    public static String getVersion() {
        return sdkVersion;
    }

    public static String getParamsJson(){
        JSONObject jsonObject = JsonUtils.toJSONObject(config.params);
        // Returns "" instead of null when JsonUtils yields no object.
        if(jsonObject!=null){
            return jsonObject.toString();
        }
        return "";
    }

    public static void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    public static ResultCallback getCallback() {
        return callback;
    }

    public static String getPlatform(){
        return "ANDROID";
    }
    public interface ResultCallback {
        void onResult(int code, boolean success, String message);

    }
}
