/*
 * Keeps the live room's viewer and follower counts on screen by listening for two server
 * broadcasts and re-rendering two labels. onCreate registers one shared handler for both
 * broadcasts. Each accepted message stores the raw count string in a field and posts a refresh to
 * the main thread. onViewCreated binds the labels and renders whatever values are already held,
 * and onDetach cancels both broadcasts. The posted runnables read the fields when they run, so a
 * refresh shows the value stored at that moment rather than when it was posted.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.helper.NumberFormatHelper;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;

/**
 * 管理观众数、粉丝数
 */

public class FansCountController extends BaseLiveController {

    private TextView viewerNumView;
    private TextView fansNumView;
    /**
     * Counts are kept as the server's strings and start at "0", so the first render in
     * onViewCreated has something to show before any broadcast arrives.
     */
    private String viewerCount = "0";
    private String fansCount = "0";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One handler serves both broadcasts and dispatches on the command name; any other command
        // is ignored.
        TcpResponseHandler responseHandler = new TcpResponseHandler() {
            @Override
            public void onResponse(String cmd, short result, short seq, JsonData data) {
                switch (cmd) {
                    case "RefreshRoomUser":
                        Logger.verbose("TAG_DEBUG_MIQ_VIEWER_LIST", "刷新观众人数 = " + data.toString());
                        // Only a zero result updates the count, and a message with no result field
                        // also reads as 0 through optInt. A missing usercount becomes an empty
                        // string, which refreshViewerNum then skips without touching the label.
                        if (data.mJsonData.optInt("result") == 0) {
                            viewerCount = data.mJsonData.optString("usercount");
                            refreshViewerNum();
                        }
                        break;
                    case "FetchUserFansOrBC":
                        // The follower broadcast carries a uid, and the count is taken only when
                        // that uid equals the logged-in user's uid held by UInfoController.
                        if (data.mJsonData.optInt("result") == 0 && data.mJsonData.optString("uid").equals(UInfoController.getInstance().uid)) {
                            fansCount = data.mJsonData.optString("follower_num");
                            refreshFansNum();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Both registrations pass the same command names that onDetach later gives to cancel, so
        // the names must stay in step.
        TcpHelper.getInstance().recvBroadcast("RefreshRoomUser", (short) 6144, (short) 10, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("FetchUserFansOrBC", (short) 6144, (short) 59, true, responseHandler);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        TcpHelper.getInstance().cancel("RefreshRoomUser");
        TcpHelper.getInstance().cancel("FetchUserFansOrBC");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewerNumView = view.findViewById(R.id.tv_viewer_num);
        fansNumView = view.findViewById(R.id.tv_follow_num);

        // Renders the held values as soon as the labels are bound, which covers counts stored
        // before the view existed.
        refreshViewerNum();
        refreshFansNum();
    }


    private void refreshViewerNum() {
        // Posting lets the broadcast handler call this from any thread while the label itself is
        // changed on the main thread.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(viewerCount)) {
                    return;
                }

                // The viewer count is formatted with 100000 as the second argument, while the fan
                // count uses 10000000. After the label is set, the same raw string is copied into
                // RoomUserListController so the viewer list sees the same number.
                viewerNumView.setText(AppResHelper.getString(R.string.txt_viewer, NumberFormatHelper.formatCount(viewerCount, 100000)));
                Log.info("TAG_LIVING_ROOM", "TAG_DEBUG_MIQ_VIEWER_LIST refresh channel user num: " + viewerCount, true);
                RoomUserListController.getInstance().userCount = viewerCount;
            }
        });

    }

    private void refreshFansNum() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty follower string, such as a missing follower_num, leaves the label as it
                // was.
                if (StringUtils.isEmpty(fansCount)) {
                    return;
                }
                fansNumView.setText(AppResHelper.getString(R.string.txt_fans_num, NumberFormatHelper.formatCount(fansCount, 10000000)));
            }
        });
    }


}
