/*
 * Tracks whether the anchor may play a wish effect and shows server-sent warning dialogs about
 * wish play. onCreate registers the shared responseHandler for the HaveWish and
 * PlayExceptionDialog broadcasts, and onResume sends a RequestPlayTip request. A HaveWish message
 * sets the hasWishEffect flag that isWishEffectActive reports. A PlayExceptionDialog message shows
 * a one-button dialog on the main thread, but only when it targets the logged-in user in the
 * current sub-channel. onDetach cancels both broadcasts and drops the handler.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WishPlayController extends BaseLiveController {

    /**
     * Stays false until a HaveWish message reports both has_wish and has_current_effect as 1.
     */
    private boolean hasWishEffect;//是否可以放愿望特效

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //许愿异常提示
        TcpHelper.getInstance().recvBroadcast("HaveWish", (short) -23884, (short) 13, true, responseHandler);
        // Both broadcasts use the same first id and the shared responseHandler field, which is
        // already set by field initialization when onCreate runs.
        TcpHelper.getInstance().recvBroadcast("PlayExceptionDialog", (short) -23884, (short) 23, true, responseHandler);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The value returned by getUserName is what requestPlayTip puts into anchor_uid.
        requestPlayTip(getUserName());
    }

    /**
     * Builds {"anchor_uid": uid} and sends it with no response handler attached. If the put fails,
     * the stack trace is printed and the request is still sent.
     */
    public void requestPlayTip(String uid) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("anchor_uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TcpHelper.getInstance().send("RequestPlayTip", (short) -23884, (short) 12, jsonData, true, null);
    }


    //监听许愿服务端返回
    public TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String s, short result, short seq, JsonData jsonData) {
            switch (s) {
                case "HaveWish":
                    handlePlayTip(jsonData);
                    break;
                case "PlayExceptionDialog":
                    showExceptionDialog(jsonData);
                    break;
            }
        }
    };

    private void handlePlayTip(final JsonData jsonData) {
        try {
            if (jsonData != null && jsonData.mJsonData != null) {
                // getJSONObject and getInt throw when data, has_wish or has_current_effect is
                // missing, and the catch then leaves the flag unchanged. For example, has_wish 1
                // with has_current_effect 0 sets the flag to false.
                JSONObject dataObj = jsonData.mJsonData.getJSONObject("data");
                int hasWish = dataObj.getInt("has_wish");//是否有愿望
                int hasCurEffect = dataObj.getInt("has_current_effect");//是否允许放特效
                setWishEffect(hasWish == 1 && hasCurEffect == 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isWishEffectActive() {
        return hasWishEffect;
    }


    private void showExceptionDialog(final JsonData data) {
        // Posted to the main thread because it builds and shows a dialog.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (data != null && data.mJsonData != null) {
                        JSONObject dataObj = data.mJsonData.getJSONObject("data");
                        String uid = dataObj.optString("uid");
                        int subCid = dataObj.optInt("subcid");
                        final String content = dataObj.optString("anchor_content");
                        // The message must match both the logged-in uid and the current subcid,
                        // and a missing subcid reads as 0. For example, a message for the right
                        // uid but a different sub-channel is dropped.
                        if (!UserSettings.getLoginUid().equals(uid) || RoomInfo.getInstance().getSubcid() != subCid) {
                            return;
                        }
                        if (StringUtils.isEmpty(content)) {
                            return;
                        }
                        // The controller may no longer have an activity when the posted runnable
                        // runs, so the dialog is skipped in that case.
                        if (getActivity() == null) {
                            return;
                        }
                        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(getActivity());
                        // The dialog has no title, shows the server text, and has a single
                        // text_i_know button that dismisses it.
                        DialogHelper.showTitledDialog(dialog, null, content, getActivity().getString(R.string.text_i_know), new AbsDebounceOnClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                dialog.dismiss();
                                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/WishPlayController$2",
                                        "onSingleClick", "125", v);
                            }
                        }, true).useDefaultNegativeColor();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setWishEffect(boolean hasEffect) {
        hasWishEffect = hasEffect;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TcpHelper.getInstance().cancel("HaveWish");
        TcpHelper.getInstance().cancel("PlayExceptionDialog");
        // Runs after both cancels, so the handler is no longer referenced through this controller.
        responseHandler = null;
    }
}
