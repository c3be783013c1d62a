/*
 * Fetches the channel configuration through ChannelApi, parses it with Gson into an
 * OnlineGameClassModel and hands the result to one registered callback. A parsed reason of
 * "Success" calls onLoaded. Any other reason, a parse exception or a network error calls
 * onLoadFailed, with an empty message, the exception text or the localized network-error string
 * respectively.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import com.google.gson.Gson;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.OnlineGameClassModel;
import com.netease.ccrecordlive.controller.choose.ChannelApi;

import org.json.JSONObject;

/**
 * loader game class model
 */
public class GameClassLoader {

    public interface GameClassCallback {
        void onLoaded(OnlineGameClassModel model);

        void onLoadFailed(String error);
    }

    /**
     * May be null; every use is guarded, so a result is dropped if no callback is set when the
     * response arrives.
     */
    private GameClassCallback callback;

    public void setCallback(GameClassCallback callback) {
        this.callback = callback;
    }


    /**
     * Asynchronous; the callback is read only when the response comes back, so it can be set
     * before or during the request.
     */
    public void load() {
        ChannelApi.fetchConfig(new BaseHttpCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonData, int requestCode) {
                try {
                    OnlineGameClassModel model = new Gson().fromJson(jsonData.toString(), OnlineGameClassModel.class);
                    String reason = model.getReason();
                    // The exact, case-sensitive reason "Success" is required; a null reason also
                    // counts as a failure.
                    if ("Success".equals(reason)) {
                        if (callback != null) {
                            callback.onLoaded(model);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoadFailed("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoadFailed(e.toString());
                    }
                }
            }

            @Override
            public void onError(Exception error, int requestCode) {
                if (callback != null) {
                    callback.onLoadFailed(AppResHelper.getString(R.string.tips_err_net));
                }
            }
        });
    }
}
