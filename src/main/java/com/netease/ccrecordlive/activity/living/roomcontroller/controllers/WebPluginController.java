/*
 * Shows an optional large plugin banner in the live room, fetched from the server each time the
 * screen resumes. requestBigPlugin sends the game type, room, channel, anchor uid, client type and
 * app version. The response callback then either shows the banner with its image and link or hides
 * it. Tapping the image opens the link in a web dialog, and the close icon hides the banner until
 * a later resume fetches it again. The three views are bound in onViewCreated, so show and hide
 * rely on that having run first.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import org.json.JSONObject;

public class WebPluginController extends BaseLiveController {

    private ConstraintLayout bigPluginLayout;
    private ImageView bigPluginImage;
    private ImageView closeImage;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bigPluginImage = view.findViewById(R.id.ivBigPlugin);
        closeImage = view.findViewById(R.id.ivClose);
        bigPluginLayout = view.findViewById(R.id.clBigPlugin);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is repeated on every resume, so a banner from an earlier response is hidden
        // when the new response has nothing to show.
        requestBigPlugin();
    }


    private void requestBigPlugin() {
        // Room, channel and game type are read from AppController at send time, so they reflect
        // the room current when the request is made.
        HttpClient.newRequest().url(ApiUrls.buildApiUrl(ServerUrls.recordBigPluginsPath))
                .addParam("gametype", com.netease.ccrecordlive.controller.chat.AppController.getInstance().gameType)
                .addParam("room_id", com.netease.ccrecordlive.controller.chat.AppController.getInstance().roomId)
                .addParam("channel_id", com.netease.ccrecordlive.controller.chat.AppController.getInstance().channelId)
                .addParam("anchor_uid", UserSettings.getLoginUid())
                .addParam("client_type", "android")
                .addParam("app_version", DeviceUtils.getShortVersionName(AppContext.getInstance()))
                .build()
                .enqueue(new BaseHttpCallback() {
                    @Override
                    public void onResponse(Object o, int id) {
                        // The callback receives the body as an Object and casts it to JSONObject.
                        // handleResponse is a method of this callback, not of the controller.
                        handleResponse((JSONObject) o, id);
                    }

                    @Override
                    public void onError(Exception exception, int id) {
                        // A failed request is only logged, and the banner keeps whatever
                        // visibility it had.
                        Log.info("WebPluginController", "reqBigPlugin onError : Exception = " + exception.getMessage());
                    }

                    public void handleResponse(JSONObject response, int id) {
                        // The banner is shown only when code equals "ok" in any letter case, a
                        // data object exists, and both img and open_link are non-empty; any
                        // missing piece hides it. For example, code "OK" with img set but an empty
                        // open_link hides the banner.
                        if ("ok".equalsIgnoreCase(response.optString("code"))) {
                            JSONObject sjo = response.optJSONObject("data");
                            if (sjo != null) {
                                String jsonImg = sjo.optString("img");
                                String jsonLink = sjo.optString("open_link");
                                Log.info("WebPluginController", "reqBigPlugin onResponse : " + sjo);
                                if (StringUtils.isNotEmpty(jsonImg) && StringUtils.isNotEmpty(jsonLink)) {
                                    showBigPlugin(jsonImg, jsonLink);
                                } else {
                                    hideBigPlugin();
                                }
                            } else {
                                hideBigPlugin();
                            }
                        } else {
                            // A non-ok code logs the server's "why" text before hiding.
                            Log.info("WebPluginController", "fetchBigPlugin INTERNAL_SERVER_ERROR, reason: " + response.optString("why"));
                            hideBigPlugin();
                        }
                    }
                });

    }

    private void showBigPlugin(String bigPluginImgUrl, final String openLink) {
        bigPluginLayout.setVisibility(View.VISIBLE);

        BitmapLoader.displayWithDefaults(bigPluginImgUrl, bigPluginImage);


        // The listeners are replaced on each show, so a tap opens the link from the latest
        // response. Debouncing drops rapid repeat taps.
        bigPluginImage.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                DialogUtil.showFragmentDialog(getActivity(), getActivity().getSupportFragmentManager(), JsWebDialogFragment.newInstance(openLink));
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/WebPluginController",
                        "onSingleClick", "99", v);
            }
        });
        closeImage.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // This hides the banner only locally; the next resume's request can show it again.
                hideBigPlugin();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/WebPluginController",
                        "onSingleClick", "105", v);
            }
        });
    }

    private void hideBigPlugin() {
        bigPluginLayout.setVisibility(View.GONE);
    }

}
