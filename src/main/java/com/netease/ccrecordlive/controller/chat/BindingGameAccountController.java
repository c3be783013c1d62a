/*
 * Handles a game-account binding entry over the shared TCP helper, with results reaching the
 * caller only through one listener. The constructor subscribes to a broadcast that reports the red
 * point as cleared. queryGameAccountConfig sends a game type and turns a successful reply into a
 * config object. cancelRedPoint sends the game type without handling any reply. All three messages
 * use service id 0xA104 and differ only in command id, so setListener should be called before a
 * reply or broadcast can arrive.
 */
package com.netease.ccrecordlive.controller.chat;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.StringUtils;

import org.json.JSONObject;

public class BindingGameAccountController {

    /**
     * The single receiver of both callbacks; setListener replaces it rather than adding a second
     * one.
     */
    private BindingGameAccountListener listener;

    public void setListener(BindingGameAccountListener listener) {
        this.listener = listener;
    }

    public BindingGameAccountController() {
        // The subscription is made in the constructor, so every instance starts listening as soon
        // as it is created, independent of any query.
        TcpHelper.getInstance().recvBroadcast("TAG_TCP_RED_POINT_REC", (short) 0xA104, (short) 0x08A1, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                // The same handler type can see other tags, so only this broadcast's tag is acted
                // on.
                if (tag.equals("TAG_TCP_RED_POINT_REC")) {
                    Log.info("ENTRY_BINDING_GAME_ACCOUNT", "recvBroadcast TAG_TCP_RED_POINT_REC = " + jsonData.mJsonData.toString(), true);
                    int result = jsonData.mJsonData.optInt("result");
                    // With optInt a missing "result" reads as 0, so a reply without that key is
                    // also treated as cleared; any other value is ignored without a callback.
                    if (result == 0) {
                        listener.onRedPointCleared();
                    }
                }
            }

            @Override
            public void onTimeout(String tag, short sid, short cid) {
                super.onTimeout(tag, sid, cid);
            }
        });
    }

    public void queryGameAccountConfig(int gameType) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("game_type", gameType);
            TcpHelper.getInstance().send("queryBindingGameAccountConfig", (short) 0xA104, (short) 0x089C, jsonData, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                    Log.info("ENTRY_BINDING_GAME_ACCOUNT", "queryBindingGameAccountConfig = " + jsonData.mJsonData.toString(), false);
                    if ("queryBindingGameAccountConfig".equals(tag)) {
                        int result = jsonData.mJsonData.optInt("result");
                        if (result == 0) {
                            // The "data" value is cast directly, so it must be a JSON object for
                            // the fields below to be read.
                            JSONObject data = (JSONObject) jsonData.mJsonData.opt("data");
                            BindingGameAccountConfig config = new BindingGameAccountConfig();
                            config.h5Url = data.optString("h5_url");
                            config.gameType = data.optInt("game_type");
                            config.showRedPoint = data.optInt("show_red_point");
                            // A config with an empty h5 url is dropped here, so the listener hears
                            // nothing for that game type, exactly as on a failed result.
                            if (StringUtils.isEmpty(config.h5Url)) {
                                return;
                            }
                            listener.onConfigLoaded(config);
                        }
                    }
                }

                @Override
                public void onTimeout(String tag, short sid, short cid) {
                    super.onTimeout(tag, sid, cid);
                    Log.error("ENTRY_BINDING_GAME_ACCOUNT", "queryBindingGameAccountConfig onTimeout", true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelRedPoint(int gameType) {
        Log.error("ENTRY_BINDING_GAME_ACCOUNT", "cancelRedPoint tcp", true);
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("game_type", gameType);
            // No handler is passed, so no reply or timeout for this request is processed here.
            TcpHelper.getInstance().send("cancelRedPoint", (short) 0xA104, (short) 0x08A2, jsonData, true, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("ENTRY_BINDING_GAME_ACCOUNT", "cancelRedPoint err = " + e.toString(), true);
        }
    }

    /**
     * Filled from the reply's h5_url, game_type and show_red_point keys; showRedPoint keeps the
     * integer the server sent rather than a boolean.
     */
    public static class BindingGameAccountConfig {
        public String h5Url;
        public int gameType;
        public int showRedPoint;
    }

    public interface BindingGameAccountListener {

        void onConfigLoaded(BindingGameAccountConfig bindingGame);

        void onRedPointCleared();
    }
}
