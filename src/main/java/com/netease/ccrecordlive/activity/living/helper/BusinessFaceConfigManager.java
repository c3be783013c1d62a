/*
 * Fetches a face (emoji) configuration over HTTP and parses it into a map from pack name to a map
 * from face id to model, kept in a singleton. ensureConfig starts the request only while no config
 * has been parsed. The callback parses a successful response and saves its raw text through
 * AppSettings. On a network error, a bad code or missing data, it falls back to that saved text.
 * The request runs asynchronously, so getConfigInfo returns null until one of these paths has
 * parsed a config.
 */
package com.netease.ccrecordlive.activity.living.helper;

import com.google.gson.JsonParseException;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.utils.CollectionUtil;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.activity.living.model.BusinessFaceConfigInfo;
import com.netease.ccrecordlive.activity.living.model.BusinessFaceConfigModel;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessFaceConfigManager {

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile BusinessFaceConfigManager instance = null;
    /**
     * Null until parseConfig finishes; once set it is never cleared, so later ensureConfig calls
     * send no request.
     */
    private BusinessFaceConfigInfo configInfo = null;

    private BusinessFaceConfigManager() {
    }

    public static BusinessFaceConfigManager getInstance() {
        if (instance == null) {
            synchronized (BusinessFaceConfigManager.class) {
                if (instance == null) {
                    instance = new BusinessFaceConfigManager();
                }
            }
        }
        return instance;
    }

    private void requestConfig() {
        HttpClient.get()
                .url(ServerUrls.emojiResourceUrl)
                .build()
                .enqueue(responseCallback);
    }

    /**
     * Each call made before the first response has been parsed enqueues another request, since
     * configInfo stays null until then.
     */
    public void ensureConfig(){
        if(configInfo == null){
            requestConfig();
        }
    }

    /**
     * Reads the JSON saved by an earlier successful response; when nothing is saved, configInfo is
     * left as it was.
     */
    private void loadCachedConfig(){
        String cacheConfig = AppSettings.getBusinessFaceConfig();
        if(StringUtils.isNotEmpty(cacheConfig)){
            try{
                parseConfig(new JSONObject(cacheConfig));
            }catch (JSONException e){
                Log.info("TAG_DEBUG_BUSINESS_FACE", "parseCacheBusinessFaceConfig Cache error", e, true);
            }catch (JsonParseException e){
                Log.info("TAG_DEBUG_BUSINESS_FACE", "parseCacheBusinessFaceConfig Cache error", e, true);
            }

        }
    }

    private void parseConfig(JSONObject response){
        HashMap<String, HashMap<Integer, BusinessFaceConfigModel>> configMap = new HashMap<>();

        JSONObject dataJson = response.optJSONObject("data");
        // emoji_packet_list is a comma-separated list of pack names, and each name is also the key
        // of that pack's array inside data; e.g. "a,b" reads data.a and data.b.
        String packNamesString = dataJson.optString("emoji_packet_list");
        if (StringUtils.isNotEmpty(packNamesString)) {
            String[] packNames = packNamesString.split(",");
            for (String packName : packNames) {
                // A missing or empty array still gets an empty map under its pack name, so every
                // listed pack has an entry in configMap.
                List<BusinessFaceConfigModel> faceConfigs = JsonModel.parseArray(dataJson.optJSONArray(packName), BusinessFaceConfigModel.class);
                HashMap<Integer, BusinessFaceConfigModel> faceConfigMap = new HashMap<>();
                if (!CollectionUtil.isListEmpty(faceConfigs)) {
                    for (BusinessFaceConfigModel item : faceConfigs) {
                        // Each model is stamped with its pack name; a later item with the same
                        // faceId replaces the earlier one in the map.
                        item.facePackName = packName;
                        faceConfigMap.put(item.faceId, item);
                    }
                }
                configMap.put(packName, faceConfigMap);
            }
        }
        // The previous info object is replaced only after the whole map has been built.
        configInfo = new BusinessFaceConfigInfo();
        configInfo.configMap = configMap;
    }

    public BusinessFaceConfigInfo getConfigInfo() {
        return configInfo;
    }

    private BaseHttpCallback responseCallback = new BaseHttpCallback() {

        @Override
        public void onResponse(Object o, int i) {
            handleResponse((JSONObject) o, i);
        }

        @Override
        public void onError(Exception e, int i) {
            loadCachedConfig();
            Log.info("TAG_DEBUG_BUSINESS_FACE", "requestBusinessFaceConfig onError ", e, true);
        }

        public void handleResponse(JSONObject response, int id) {
            // Only a response with code 0 and a data object is parsed and cached; a missing code
            // counts as -1 and falls through to the cache below.
            if (response != null && response.optInt("code", -1) == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    try {
                        parseConfig(response);
                        // Saved only after parseConfig returns, so text that throws
                        // JsonParseException while parsing is not written to the cache.
                        AppSettings.setBusinessFaceConfig(response.toString());
                    }catch (JsonParseException err){
                        Log.info("TAG_DEBUG_BUSINESS_FACE", "parseBusinessFaceConfig error", err, true);
                        loadCachedConfig();
                    }
                    // A parse error also returns here, after the cached copy has been loaded in
                    // the catch.
                    return;
                }
            }
            loadCachedConfig();
            Log.warn("TAG_DEBUG_BUSINESS_FACE", "requestBusinessFaceConfig onResponse error response=" + (response != null ? response.toString() : "null"));
        }
    };

}
