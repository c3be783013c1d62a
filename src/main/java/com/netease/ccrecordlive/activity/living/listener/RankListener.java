/*
 * Callback told which RankItemModel has changed.
 */
package com.netease.ccrecordlive.activity.living.listener;

import com.netease.ccrecordlive.activity.living.model.rank.RankItemModel;

public interface RankListener {
    void onRankItemChanged(RankItemModel item);
}
