/*
 * Holds adaptive-bitrate tuning values fetched as JSON from a remote config service. Loading the
 * class starts a background fetch, and the callback parses the "conf" object into a new instance
 * that is published through a volatile static. Until a fetch succeeds, or after release(),
 * getInstance() returns null, so callers must handle null. The field initializers serve as
 * defaults for instances built by the parser. release() sets a flag that stops a late response
 * from being published.
 */
package com.netease.cc.mlive.model;

import com.netease.cc.mlive.utils.HttpRequestModel;
import com.netease.cc.mlive.utils.HttpResponseData;
import com.netease.cc.mlive.utils.HttpUtils;
import com.netease.cc.mlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitrateConfig {
    private static final String TAG="BitrateConfig";
    public boolean enableAdaptive = false;
    public int okCnt = 20;
    public int checkInterval = 1000;
    public int minBitrate = 800000;
    public float upRatio = 0.1f;
    public float downRatios = 0.1f;
    public float bigDownRatio = 0.5f;
    public List<Integer> whites = new ArrayList<>();
    public float okMultiplier = 1;
    public float maxCongestMultiplier = 10;
    public float incCongestLimit = 0.1f;
    public float decCongestLimit = 0.3f;
    public int policyCnt = 5;
    public int minUpdateInterval = 30000;

    /**
     * Volatile so an instance set on the network callback thread is seen by readers on other
     * threads.
     */
    private static volatile BitrateConfig _instance=null;
    /**
     * Never reset once set, so after release() later fetches are not published.
     */
    private static boolean bRelease=false;
    private  BitrateConfig(){}

    static {
        // The first use of the class triggers a fetch.
        getBitrateConfig();
    }

    private static final String BITRATE_CONFIG_URL_DEV = "http://203.0.113.10:5566/api/getswitchparams?type=android_br_config";

    /**
     * Each call starts a new thread, so calling again refreshes the instance.
     */
    public static void getBitrateConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = BITRATE_CONFIG_URL_DEV;
                LogUtil.LOGI(TAG,"get bitrate config:"+url);
                HttpUtils.httpGet(url, new HttpRequestModel.Callback() {
                    @Override
                    public void callback(HttpResponseData data) {
                        // A missing response leaves the current instance in place.
                        if(data==null||data.httpResult==null){
                            return;
                        }
                        try {
                            LogUtil.LOGI(TAG,"bitrate config result:"+data.httpResult);
                            JSONObject conf = new JSONObject(data.httpResult);
                            if(conf!=null&&!bRelease) {
                                parserBitrateConfig(conf);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    public static BitrateConfig getInstance(){
        return _instance;
    }

    /**
     * Builds a fresh object and swaps it in, so readers see either the old config or a filled one;
     * each missing key falls back to the same value as its field initializer.
     */
    private static void parserBitrateConfig(JSONObject conf){
        if(conf!=null){
            try {
                JSONObject confList =conf.optJSONObject("conf");
                if(confList!=null) {
                    BitrateConfig config = new BitrateConfig();
                    config.enableAdaptive = confList.optBoolean("enable", false);
                    config.okCnt = confList.optInt("okCnt", 20);
                    config.policyCnt = confList.optInt("policyCnt", 5);
                    config.checkInterval = confList.optInt("checkInterval", 1000);
                    config.minUpdateInterval = confList.optInt("minUpdateInterval",30000);
                    config.minBitrate = confList.optInt("minBitrate", 800 * 1000);

                    config.upRatio = (float) confList.optDouble("upRatio", 0.1d);
                    config.downRatios = (float) confList.optDouble("downRatios", 0.1d);
                    config.bigDownRatio = (float) confList.optDouble("bigDownRatio", 0.5d);

                    // Read with optInt, so a fractional value is truncated, e.g. 2.5 becomes 2.
                    config.okMultiplier = (float) confList.optInt("okMultiplier", 1);
                    config.maxCongestMultiplier = (float) confList.optInt("maxCongestMultiplier", 10);
                    config.incCongestLimit = (float) confList.optDouble("incCongestLimit", 0.1d);
                    config.decCongestLimit = (float) confList.optDouble("decCongestLimit", 0.3d);

                    JSONArray arrWhites = confList.optJSONArray("whites");
                    config.whites.clear();
                    try {
                        if (arrWhites != null) {
                            for (int i = 0; i < arrWhites.length(); i++) {
                                // A non-integer entry such as the string "123" throws here; the
                                // finally still publishes, with the entries read so far, and the
                                // outer catch prints the error.
                                int ccid = (Integer) arrWhites.get(i);
                                config.whites.add(ccid);
                            }
                        }
                    } finally {
                        // In finally so the parsed config is published even if reading whites
                        // fails.
                        _instance = config;
                    }
                }
            }catch(Exception e){
              e.printStackTrace();
            }
        }
    }

    /**
     * Clears the instance and blocks any later parse from publishing.
     */
    public static void release(){
        bRelease = true;
        _instance = null;
    }

    /**
     * ccid is boxed to an Integer for the list lookup.
     */
    public boolean isCCidInWhite(int ccid){
        if(whites!=null){
            return whites.contains(ccid);
        }
        return false;
    }

}
