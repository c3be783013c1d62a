/*
 * Keeps locally stored configuration data sets in step with the server. requestOnlineData posts to
 * a version listing on a single background thread. parseDataList then walks the returned "data"
 * array, and downloadData fetches the URL of each entry whose name has a registered DataParser and
 * whose version is newer than the one saved in AppSettings. A successful parse stores the new
 * version and posts a Payload event naming the data set. The parser map is filled once in the
 * private constructor, and the instance is a lazily created singleton.
 */
package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.payload.Payload;
import com.netease.ccrecordlive.activity.choose.model.ScanGameModel;
import com.netease.ccrecordlive.activity.login.city.CTCodeConfigHelper;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.GiftConfigParser;
import com.netease.ccrecordlive.config.JsonTableHelper;
import com.netease.ccrecordlive.config.OnlineStringHelper;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OnlineDataManager {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile OnlineDataManager instance;

    /**
     * The keys match the "name" field of entries in the version listing.
     */
    private final HashMap<String, DataParser> parsers = new HashMap<>();

    /**
     * Created lazily in requestOnlineData, and created again there whenever it has been shut down
     * or terminated.
     */
    private ExecutorService executor = null;
    private OnlineDataManager() {
        registerParsers();
    }

    public static OnlineDataManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (OnlineDataManager.class) {
                if (instance == null) {
                    instance = new OnlineDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 数据更新步骤：
     * 1、请求版本信息数据
     * 2、读取各个File的版本号
     * 3、通过版本号判断是否需要更新
     * 4、下载文件
     * 5、回调给请求者
     */
    public void requestOnlineData() {
        // Without a network, nothing is requested and no thread is started.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            return;
        }
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // A single named thread means version requests queue up and run one at a time.
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(OnlineDataManager.class.getSimpleName()));
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpRequestUtil.requestPost(ServerUrls.allVersionUrl, null, new BaseHttpCallback() {
                    @Override
                    public void onResponse(Object object, int code) {
                        handleResponse((JSONObject) object, code);
                    }

                    public void handleResponse(JSONObject object, int code) {
                        parseDataList(AppContext.getInstance(), object);
                    }

                    @Override
                    public void onError(Exception e, int code) {
                    }
                });
            }
        };
        executor.execute(task);
    }

    /**
     * 注册对应数据的Parser
     */
    private void registerParsers() {
        // 游戏扫描配置
        registerParser("game_scan", new DataParser() {
            @Override
            public boolean parseData(Context context, JSONObject object, String version) {
                // The raw JSON is saved before parsing, so it is kept even when parseGameList
                // returns null and the version is not recorded.
                UserSettings.saveGameScanJson(AppContext.getInstance(),object.toString());

                AppConfigHelper appConfigHelper = AppConfigHelper.getInstance();
                List<ScanGameModel.DataEntity.ListEntity> typeList = appConfigHelper.parseGameList(object.toString());

                // Returning false leaves the stored version unchanged, so the next listing tries
                // this data set again.
                if (typeList == null) {
                    return false;
                }
                appConfigHelper.saveInstalledGameTypes(AppContext.getInstance(), typeList);
                return true;
            }
        });

        // 字符串表
        registerParser("stringtable", new DataParser() {
            @Override
            public boolean parseData(Context context, JSONObject object, String version) {
                return OnlineStringHelper.getInstance().importOnlineStrings(object);
            }
        });

        // app配置
        registerParser("app_config", new DataParser() {
            @Override
            public boolean parseData(Context context, JSONObject object, String version) {
                return AppConfigHelper.getInstance().parseConfig(object);
            }
        });

        // 游戏礼物配置
        registerParser("game_gift_config", new DataParser() {
            @Override
            public boolean parseData(Context context, JSONObject object, String version) {
                boolean result = GiftConfigParser.parseGiftConfig(object, version);
                Log.debug("game_gift_config", "parseGameGiftConfig: " + result, false);
                return result;
            }
        });

        // 海外国家ctcode码
        registerParser("overseas_ctcode_config", new DataParser() {
            @Override
            public boolean parseData(Context context, JSONObject object, String version) {
                boolean result = CTCodeConfigHelper.parseAndSaveCTCodes(AppContext.getInstance(), object);
                Log.debug("overseas_ctcode_config", "parseCTCodeConfig: " + result, false);
                return result;
            }
        });

        // json table
        registerParser("jsontable", new DataParser() {
            @Override
            public boolean parseData(Context context, JSONObject object, String version) {
                return JsonTableHelper.getInstance().importJsonTable(object);
            }
        });
    }

    /**
     * Registering again under the same key replaces the earlier parser.
     */
    public void registerParser(String key, DataParser parser) {
        parsers.put(key, parser);
    }

    /**
     * 第一步：
     * 解析一次file列表
     * 比较并下载更高版本的文件
     */
    protected boolean parseDataList(Context context, JSONObject json) {
        try {
            // An exception anywhere, such as no "data" array or a bad item, ends the loop and
            // skips later entries. The method returns true in every case.
            JSONArray data = json.getJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject item = data.getJSONObject(i);
                    String name = item.optString("name");
                    // Entries with no registered parser are ignored.
                    DataParser parser = parsers.get(name);
                    if (parser != null) {
                        String newVersion = item.optString("version");
                        // The local version is passed first and the server version second, because
                        // isNewerVersion returns true only when the second argument compares
                        // greater.
                        String localVersion = AppSettings.getOnlineData(context, name);
                        Log.info("OnlineDataManager", name + " localVersion:" + localVersion + " itemVersion:" + newVersion, true);
                        if (isNewerVersion(localVersion, newVersion)) {
                            downloadData(context, name, newVersion, item.optString("url"), parser);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * 比较两个版本号，如果第二个版本号大于第一个版本号则返回true,否则返回false
     */
    public boolean isNewerVersion(String currentVersion, String oldVersion) {
        // Uses plain String.compareTo on the normalized forms, so the result follows the character
        // order of what normalizeVersion returns. Identical inputs give false.
        return StringUtils.normalizeVersion(oldVersion).compareTo(StringUtils.normalizeVersion(currentVersion)) > 0;
    }

    /**
     * 第二步：
     * 请求网络的数据数据
     */
    protected boolean downloadData(final Context context, final String name, final String version,
                                   final String url, final DataParser parser) {

        if (null != parser && !StringUtils.isEmpty(url)) {
            HttpRequestUtil.requestGet(url, new BaseHttpCallback() {
                @Override
                public void onResponse(Object object, int code) {
                    handleResponse((JSONObject) object, code);
                }

                @Override
                public JSONObject parseNetworkResponse(Response response, int code) throws Exception {
                    JSONObject json = null;
                    try {
                        // Only a JSON object is kept. An array, plain text or an unparseable body
                        // leaves json null, the last case after logging a warning.
                        final Object jsonBytes = parseJsonBytes(response.body().bytes());
                        if (jsonBytes instanceof JSONObject) {
                            json = (JSONObject) jsonBytes;
                        }
                    } catch (Exception e) {
                        Log.warn("downloadData parseNetworkResponse ", e, true);
                    } finally {
                        try {
                            // The body is closed in finally whether or not reading and parsing
                            // succeeded; an error on close is ignored.
                            response.body().close();
                        } catch (Exception ignored) {
                        }
                    }

                    return json;
                }

                @Override
                public void onError(Exception e, int code) {
                    Log.warn("downloadData " + url + " onError", e, true);
                }

                public void handleResponse(JSONObject object, int code) {
                    // The version is saved only after a successful parse, so a failed parse keeps
                    // the old version and the next listing retries the download.
                    if (parser.parseData(context, object, version)) {
                        Log.info("OnlineDataManager", "Parse " + name + " success", true);
                        AppSettings.setOnlineData(context, name, version);
                        // Subscribers learn which data set changed from the name carried in the
                        // Payload.
                        EventBus.getDefault().post(new Payload(name));
                    }
                }
            });
        } else {
            return false;
        }
        return false;
    }

    public static String decodeBytes(byte[] data, String enc) {
        try {
            // Null data gives a null result.
            String result = (data == null) ? null : new String(data, enc);
            // Strip a leading byte order mark (BOM), otherwise it shows up as
            // garbage characters at the beginning of the string.
            if (result != null && result.startsWith("\uFEFF")) {
                result = result.substring(1);
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            Log.error("TextHttpRH", "Encoding response into string failed" + e.toString(), true);
            // An unknown encoding is logged and reported as null.
            return null;
        }
    }

    public static Object parseJsonBytes(byte[] data)
            throws JSONException {
        if (data == null) {
            return null;
        } else {
            // Decodes as UTF-8; decodeBytes strips any leading byte order mark first.
            String jsonString = decodeBytes(data, "UTF-8");
            Object json = jsonString;
            if (jsonString != null) {
                jsonString = jsonString.trim();
                json = jsonString;
                // Only text that starts with { or [ after trimming is tokenized, giving a
                // JSONObject or JSONArray. Other text is returned trimmed, so "  ok " becomes
                // "ok". Malformed JSON throws JSONException to the caller.
                if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
                    json = new JSONTokener(jsonString).nextValue();
                }
            }

            // json is null only when decoding returned null, so the result is null in that case
            // too.
            return json == null ? jsonString : json;
        }
    }
}
