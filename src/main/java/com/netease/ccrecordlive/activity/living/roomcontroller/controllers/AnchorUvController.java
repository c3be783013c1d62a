/*
 * Tracks the room's viewer count from a TCP broadcast and switches the live time view between
 * showing the duration and showing that count. onCreate subscribes under the tag and onDetach
 * cancels by the same tag. Each accepted broadcast goes through updateUv, which also stores the
 * count for refreshUv.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.widget.LiveTimeView;

public class AnchorUvController extends BaseLiveController {

    private String tag = "AnchorUvController";
    private LiveTimeView liveTimeView;
    private int uvCount;

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        liveTimeView = contentView.findViewById(R.id.live_duration_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TcpHelper.getInstance().recvBroadcast(tag, (short) 0x1800, (short) 10, false, new TcpResponseHandler() {
            @Override
            public void onResponse(String key, short sid, short cid, JsonData data) {
                // Messages with no JSON, or with a nonzero result, are dropped. usercount arrives
                // as a string; if it doesn't parse as an int, the error is logged and the view
                // keeps its last state.
                if (data == null || data.mJsonData == null) {
                    return;
                }
                int result = data.mJsonData.optInt("result");
                if (result != 0) {
                    return;
                }
                String numString = data.mJsonData.optString("usercount");
                int num = 0;
                try {
                    num = Integer.valueOf(numString);
                    updateUv(num);
                } catch (Exception e) {
                    Log.e(tag, String.format("parser user num json error:%s", e.toString()), true);
                }
            }
        });

    }

    /**
     * Needs liveTimeView, which is set in onViewCreated. Example: uv 3 is below 5, so showDuration
     * becomes false and the view is given 3. uv 7 sets showDuration true and leaves the count
     * untouched.
     */
    private void updateUv(int uv) {
        uvCount = uv;
        boolean qualified = isUvQualified(uv);
        liveTimeView.showDuration = qualified;
        if (!qualified) {
            liveTimeView.setViewerCount(uv);
        }
        Logger.info("TAG_UV_UPDATE", "onUpdateUv uv = " + uv);
    }

    /**
     * Reapplies the last stored count. Before any broadcast arrives that count is 0, which counts
     * as unqualified.
     */
    public void refreshUv() {
        updateUv(uvCount);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        TcpHelper.getInstance().cancel(tag);
    }

    public static boolean isUvQualified(int uv) {
        return uv >= 5;
    }

}
