/*
 * Shows news titles in a vertical text loop and opens the current item's link in a banner page
 * when the block is tapped. setNews fills the list: a single item is shown without moving, and
 * more than one starts the loop. The loop view calls onLoopEnd after each title, which advances
 * currentIndex and shows the next one. onStop and onResume pause and restart that cycle, and leave
 * a single item alone.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.view.View;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.widget.VerTxtLoopView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.NewsConfigModel;
import com.netease.ccrecordlive.application.AppContext;

import java.util.ArrayList;
import java.util.List;

public class NewsHolder implements View.OnClickListener, VerTxtLoopView.OnLoopListener {

    private VerTxtLoopView newsView;

    private View newsLayout;

    private List<NewsConfigModel.DataEntity.NewsEntity> newsList = new ArrayList<>();

    /**
     * This flag is what lets onLoopEnd keep going. Clearing it makes the next loop end stop the
     * chain.
     */
    private boolean looping = false;

    private boolean singleNews = false;

    private int currentIndex = 0;

    public NewsHolder(View parent) {

        newsView = parent.findViewById(R.id.news_view);

        newsLayout = parent.findViewById(R.id.layout_news);

        newsLayout.setOnClickListener(this);

        newsView.setTextSize(12);
        newsView.setTextColor(AppResHelper.getColor(R.color.color_0069ff));

        newsView.setGiftMagLandListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_news) {
            // Opens the item at currentIndex, which is the title the loop last displayed.
            BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity, newsList.get(currentIndex).getJump_link(), newsList.get(currentIndex).getTitle());
        }

        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/NewsHolder", "onClick", "44", v);
    }

    public void setNews(List<NewsConfigModel.DataEntity.NewsEntity> news) {
        // Null or empty input returns before anything changes, so the old list and its visibility
        // stay as they were.
        if (news == null || news.size() == 0) {
            return;
        }
        newsList.clear();
        newsList.addAll(news);
        currentIndex = 0;
        singleNews = false;
        if (news.size() == 1) {
            singleNews = true;
            newsView.showText(newsList.get(currentIndex).getTitle(), false);
            Log.info("TAG_DEBUG_NEWS", "ver txt news only one", false);
        } else {
            Log.info("TAG_DEBUG_NEWS", "ver txt news 滚起来", false);
            startLoop();
        }
        newsLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        newsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoopEnd() {
        nextLoop();
    }


    private void startLoop() {
        if (newsList == null || newsList.size() == 0) {
            return;
        } else {
            looping = true;
            newsView.showText(newsList.get(currentIndex).getTitle(), true);
        }
    }

    private void nextLoop() {
        if (!looping) {
            return;
        }
        Log.info("TAG_DEBUG_NEWS", "ver txt nextLoop", false);
        advanceIndex();
        newsView.showText(newsList.get(currentIndex).getTitle(), true);
    }

    private void advanceIndex() {
        currentIndex++;
        // Wraps to the first item past the end: with 3 items, index 2 moves to 0.
        currentIndex = (currentIndex > newsList.size() - 1) ? 0 : currentIndex;
    }

    public void onStop() {
        if (singleNews) {
            return;
        }
        Log.info("TAG_DEBUG_NEWS", "ver txt loop onStop", false);
        looping = false;
    }

    public void onResume() {
        if (singleNews) return;
        Log.info("TAG_DEBUG_NEWS", "ver txt loop onResume", false);
        // The index is advanced before restarting, so resuming shows the title after the one that
        // was showing at stop.
        advanceIndex();
        startLoop();
    }

}
