/*
 * Holds the game-info row's detail text and red-point badge, and toggles their visibility.
 * bindGameInfo posts its change to the main thread. The red-point helpers change the view at once,
 * so they must themselves run on the main thread.
 */
package com.netease.ccrecordlive.activity.living.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.base.holder.ViewHolder;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.chat.BindingGameAccountController.BindingGameAccountConfig;

public class GameInfoHolder extends ViewHolder {

    public TextView gameInfoDetail;
    private ImageView redPoint;

    public GameInfoHolder(View view) {
        super(view);
        gameInfoDetail = view.findViewById(R.id.layout_game_info_detail);
        redPoint = view.findViewById(R.id.red_point_game_info);
    }

    /**
     * Because the update is posted, a showRedPoint or hideRedPoint call made right after this one
     * is overwritten when the post runs. showRedPoint must equal 1 for the badge to show; any
     * other value hides it.
     */
    public void bindGameInfo(final BindingGameAccountConfig config) {

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                gameInfoDetail.setVisibility(View.VISIBLE);
                redPoint.setVisibility(config.showRedPoint == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void hideRedPoint() {
        redPoint.setVisibility(View.GONE);
    }

    public void showRedPoint() {
        redPoint.setVisibility(View.VISIBLE);
    }

    public boolean isRedPointShowing() {
        return redPoint.getVisibility() == View.VISIBLE;
    }

}
