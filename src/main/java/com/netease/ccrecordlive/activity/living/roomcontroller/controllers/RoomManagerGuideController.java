/*
 * Shows two room-manager guides, each gated by a flag in AppSettings that is cleared before the
 * guide appears. The chat guide runs on resume and points at the chat list; the second guide runs
 * when the view is ready. onCreate and onDetach register and unregister on EventBus. Its
 * IndexedEvent messages, which showGuide and onRoomHidden also feed in directly, hide the guide
 * view.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.event.IndexedEvent;
import com.netease.ccrecordlive.activity.living.widget.RoomManagerGuideView;
import com.netease.ccrecordlive.config.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomManagerGuideController extends BaseLiveController {

    private View guideBackground;
    private RoomManagerGuideView contentGuideView;
    private ListView chatList;
    private RoomManagerGuideView guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        guideView = contentView.findViewById(R.id.room_manager_guide_layout);
        guideBackground = contentView.findViewById(R.id.room_manager_guide_bg);
        // The dimmed background starts hidden and appears only with the chat guide.
        guideBackground.setVisibility(View.GONE);
        chatList = contentView.findViewById(R.id.listview_chat_msg);
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);
        // Looked up with the same id as guideView, and the second guide is drawn on this
        // reference.
        contentGuideView = contentView.findViewById(R.id.room_manager_guide_layout);
        if (AppSettings.isRoomManagerSecondGuide()) {
            AppSettings.setRoomManagerSecondGuide(false);
            showGuide();
        }
    }

    private void showGuide() {
        contentGuideView.setGuideType(2);

        // The image y is 52dp plus 50dp; for example, 104 plus 100 gives 204 px at a density of 2.
        contentGuideView.setImagePosition(0, DisplayUtils.dpToPx(getActivity(), 52) + DisplayUtils.dpToPx(getActivity(), 50));
        contentGuideView.setVisibility(View.VISIBLE);
        contentGuideView.setContentVisibility(View.VISIBLE);
        contentGuideView.setBackgroundColor(Color.parseColor("#7F000000"));

        // The value 0 event is then routed through onEvent, which acts only on type 1 events.
        onEvent(IndexedEvent.forValue(0));
    }

    @Override
    public void onRoomHidden() {
        super.onRoomHidden();
        // Value 8 hides guideView but leaves its content visibility as it is.
        onEvent(IndexedEvent.forValue(8));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexedEvent event) {

        // Events are ignored until onViewCreated has set guideView. Value 0 hides the view and its
        // content, 8 hides only the view, and other values change nothing.
        if (event.type == 1 && guideView != null) {
            if (event.value == 0) {
                guideView.setVisibility(View.GONE);
                guideView.setContentVisibility(View.GONE);
            } else if (event.value == 8) {
                guideView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppSettings.isRoomManagerFirstGuide()) {
            AppSettings.setRoomManagerFirstGuide(false);
            showChatGuide();
        }
    }

    private void showChatGuide() {
        guideBackground.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        // location[1] is the chat list's top on screen, so the guide image lines up with the top
        // of the list.
        chatList.getLocationOnScreen(location);
        guideView.setGuideType(1);
        guideView.setBackgroundColor(Color.TRANSPARENT);
        guideView.setImagePosition(0, location[1]);
        guideView.setVisibility(View.VISIBLE);
        // When the type 1 guide becomes invisible, the dimmed background is hidden too, so both
        // disappear together.
        guideView.setVisibilityChangeListener(new RoomManagerGuideView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int type, boolean visible) {
                if (type == 1) {
                    if (!visible) {
                        guideBackground.setVisibility(View.GONE);
                    }
                }
            }
        });
        guideView.setContentVisibility(View.VISIBLE);
    }

}
