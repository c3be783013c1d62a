/*
 * Shows a popup tip above the play button when a broadcast with content arrives, and turns that
 * broadcast and two related activity events into PairInfo messages on EventBus. onCreate registers
 * both the EventBus subscription and the TCP broadcast listener, and onDetach removes both.
 * Broadcast replies are parsed on the thread that delivers them, and their content is handed to
 * the main thread. There, dispatchContent shows the tip and posts have_passenger. ActEvent
 * messages with cid 5 or 4 close the tip and post close_car or drive_the_car.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.ActEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.dialog.TipPopupWindow;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.event.PairInfo;
import com.netease.ccrecordlive.activity.living.helper.ViewClickHelper;
import com.netease.ccrecordlive.application.AppContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayTogetherController extends BaseLiveController {

    private TextView playView;
    private TipPopupWindow tipPopup;

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // This is the same tv_play view that PlayTipController anchors its popups to.
        playView = contentView.findViewById(R.id.tv_play);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        //求搭车，获取前方人数信息
        TcpHelper.getInstance().recvBroadcast("PlayTogetherPersonNum", (short) -23808, (short) 56, true, responseHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBusHelper.unregister(this);
        TcpHelper.getInstance().cancel("PlayTogetherPersonNum");
    }

    /**
     * Only one popup exists at a time: an earlier one is dismissed before the new one is built.
     * Unlike PlayTipController's popup, this one has no timer. It stays until a tap on the play
     * view or the popup, or a matching ActEvent, closes it.
     */
    public void showTip(String content) {

        if (!TextUtils.isEmpty(content)) {
            if (tipPopup != null) {
                tipPopup.dismiss();
                tipPopup = null;
            }
            tipPopup = new TipPopupWindow(AppContext.getInstance());
            tipPopup.setTip(content);
            tipPopup.showAsDropDown(playView, -DisplayUtils.dpToPx(AppContext.getInstance(), 10), -(playView.getHeight() + DisplayUtils.dpToPx(AppContext.getInstance(), 60)));

            ViewClickHelper.setClickListener(playView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/PlayTogetherController", "onClick", "72", v);
                }
            });

            tipPopup.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/PlayTogetherController", "onClick", "80", v);

                }
            });

        }
    }

    public TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String key, short sid, short cid, JsonData jsonData) {
            // A reply without a data object makes getJSONObject throw, and the exception is caught
            // and printed. A missing content field gives an empty string, which dispatchContent
            // ignores.
            if (jsonData == null || jsonData.mJsonData == null) {
                return;
            }

            if (cid == 56) {
                try {
                    JSONObject data = jsonData.mJsonData.getJSONObject("data");
                    if (data != null) {
                        final String content = data.optString("content");
                        // Posting makes showTip and the EventBus posts run on the main thread.
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchContent(content);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * While the app is in the foreground the PairInfo is posted sticky, so a subscriber that
     * registers later still receives the latest one. In the background it is posted normally and
     * reaches only current subscribers.
     */
    private void dispatchContent(String content) {
        if (StringUtils.isNotEmpty(content)) {
            showTip(content);

            PairInfo pairInfo = new PairInfo();
            pairInfo.first = "have_passenger";
            pairInfo.second = content;
            if (DeviceUtils.isAppInForeground(AppContext.getInstance())) {
                EventBus.getDefault().postSticky(pairInfo);
            } else {
                EventBus.getDefault().post(pairInfo);
            }
        }
    }

    /**
     * Only events with the broadcast's sid and with cid 4 or 5 pass. For example, cid 5 closes any
     * visible tip and posts close_car, while cid 4 posts drive_the_car.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActEvent event) {
        if (event.sid != -23808) {
            return;
        }

        if (event.cid != 5 && event.cid != 4) {
            return;
        }

        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

        PairInfo pairInfo = new PairInfo();
        if (event.cid == 5) {
            pairInfo.first = "close_car";
        } else {
            pairInfo.first = "drive_the_car";
        }

        if (DeviceUtils.isAppInForeground(AppContext.getInstance())) {
            EventBus.getDefault().postSticky(pairInfo);
        } else {
            EventBus.getDefault().post(pairInfo);
        }

    }

}
