/*
 * Makes the my-live block visible and sends clicks on its three entries to an in-app banner page.
 * Each entry opens a different page with its own title string: two use fixed addresses and one
 * uses a URL taken from the server settings.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.view.View;
import android.widget.TextView;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.ServerUrls;

public class BannerLinkHolder implements View.OnClickListener {

    /**
     * This holder is the single click listener for all three entries. A missing id leaves a null
     * view, and the listener call on it fails here in the constructor.
     */
    public BannerLinkHolder(View parent) {

        final View layout_my_live = parent.findViewById(R.id.layout_my_live);

        final TextView recruitButton = parent.findViewById(R.id.recruit);

        final TextView liveOtherButton = parent.findViewById(R.id.course);

        layout_my_live.setVisibility(View.VISIBLE);

        recruitButton.setOnClickListener(this);

        liveOtherButton.setOnClickListener(this);

        parent.findViewById(R.id.tv_anchor_recruit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The page is picked by view id and opened over the activity that the app currently
        // tracks. Any other id opens nothing but is still logged below.
        switch (v.getId()) {
            case R.id.recruit:
                BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity, "http://live.example/act/m/daily/news/list.html?type=598c2f9261a456230b431d6f", AppResHelper.getString(R.string.title_ad));
                break;
            case R.id.course:
                BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity, "http://live.example/act/m/daily/news/detail.html?id=59afe716474d2022f633aa25", AppResHelper.getString(R.string.title_course));
                break;
            case R.id.tv_anchor_recruit:
                BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity, ServerUrls.recruitPageUrl, AppResHelper.getString(R.string.title_anchor_recruit));
                break;
            default:
        }

        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/ChannelHistoryHolder", "onClick", "32", v);
    }

    public void release() {

    }
}
