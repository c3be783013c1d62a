/*
 * Fetches bottom tips from the server each time the controller resumes and shows them one at a
 * time as popups above the play button. Responses append parsed tips to tipQueue and post
 * showNextTip onto a main-looper handler. The head of the queue is shown and stays there until its
 * popup is dismissed, either by a tap or by a timer when show_time is positive. The dismiss
 * listener then removes the head and shows the next tip, so the queue only advances through
 * dismissal.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.dialog.TipPopupWindow;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.helper.ViewClickHelper;
import com.netease.ccrecordlive.activity.living.model.RoomBottomTipModel;
import com.netease.ccrecordlive.application.AppContext;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayTipController extends BaseLiveController {

    private TipPopupWindow tipPopup;
    /**
     * Filled from the TCP response callback and read and drained on the main looper. The
     * copy-on-write list lets both sides touch it without explicit locking.
     */
    private CopyOnWriteArrayList<RoomBottomTipModel> tipQueue = new CopyOnWriteArrayList<>();
    /**
     * Runs the posted showNextTip calls and the auto-dismiss timers; onDetach clears both.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView playView;

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        playView = contentView.findViewById(R.id.tv_play);
    }

    /**
     * The request is sent on every resume, so each resume that gets a reply can queue another
     * batch of tips behind any still waiting.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("product", "cc_record");
            jsonData.mJsonData.put("os_type", "android");
            int versionCode = DeviceUtils.getVersionCode(AppContext.getInstance());
            jsonData.mJsonData.put("version", versionCode);

            TcpHelper.getInstance().send("PlayTipRequest", (short) -24316, (short) 18001, jsonData, true, responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Only the head is considered. If it is already showing, a newly arrived batch simply waits
     * behind it.
     */
    private void showNextTip() {
        if (tipQueue.size() > 0) {
            RoomBottomTipModel roomBottomTipModel = tipQueue.get(0);
            if (!roomBottomTipModel.isShowing) {
                showTip(roomBottomTipModel);
            }
        }

    }

    public void showTip(final RoomBottomTipModel data) {
        // A tip that fails onlyPlayMore is dropped from the head, and the next tip is tried
        // straight away.
        if (!data.onlyPlayMore()) {
            tipQueue.remove(0);
            showNextTip();
            return;
        }
        // Marks the tip as showing and reports its bubble id without waiting for a reply. The
        // popup is anchored to the play view, shifted 10dp left and moved up by the view's height
        // plus 60dp.
        if (!TextUtils.isEmpty(data.msg)) {
            data.isShowing = true;
            reportTipShown(data.bubble_id);

            tipPopup = new TipPopupWindow(AppContext.getInstance());
            tipPopup.setTip(Html.fromHtml(data.msg));
            tipPopup.setOutsideTouchable(true);
            tipPopup.showAsDropDown(playView, -DisplayUtils.dpToPx(AppContext.getInstance(), 10), -(playView.getHeight() + DisplayUtils.dpToPx(AppContext.getInstance(), 60)));

            ViewClickHelper.setClickListener(playView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/PlayTipController", "onClick", "130", v);
                }
            });

            tipPopup.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/PlayTipController", "onClick", "138", v);

                }
            });

            // show_time is in seconds, so a value of 3 schedules dismissal after 3000 ms. The
            // timer holds this popup rather than the field, so it cannot close a later tip's
            // popup.
            if (data.show_time > 0) {
                final TipPopupWindow shownPopup = tipPopup;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shownPopup.isShowing()) {
                            shownPopup.dismiss();
                        }
                    }
                }, data.show_time * 1000);
            }

            // Dismissal is what advances the queue: it removes the head, frees the play view's
            // click listener and shows the next tip.
            tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tipQueue.remove(0);
                    ViewClickHelper.clearClickListener(playView);
                    showNextTip();
                }
            });

        }

    }

    public TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String key, short sid, short cid, JsonData data) {
            if (data == null || data.mJsonData == null) {
                return;
            }
            // Only the tip-list reply is handled, and each info_list entry is parsed into a
            // RoomBottomTipModel. A missing data object or an empty list leaves the queue
            // unchanged.
            if (cid == 18001) {
                JSONObject object = data.mJsonData.optJSONObject("data");
                if (object == null) {
                    return;
                }
                JSONArray jsonArray = object.optJSONArray("info_list");
                if (jsonArray == null || jsonArray.length() == 0) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    RoomBottomTipModel roomBottomTipModel = new Gson().fromJson(jsonObject.toString(), RoomBottomTipModel.class);
                    if (roomBottomTipModel != null) {
                        tipQueue.add(roomBottomTipModel);
                    }
                }
                // Posting makes the popup get created on the main looper, whatever thread
                // delivered the reply.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNextTip();
                    }
                });
            }
        }
    };

    /**
     * Fire-and-forget report: no response handler is passed.
     */
    private void reportTipShown(String bubbleId) {

        JsonData data = new JsonData();
        try {
            data.mJsonData.put("product", "cc_record");
            data.mJsonData.put("bubble_id", bubbleId);
            TcpHelper.getInstance().send("PlayTipShow", (short) -24316, (short) 18003, data, true, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
