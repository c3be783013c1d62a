package com.netease.ccrecordlive.activity.choose.tips;

import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;

/**
 * The live-setup session: what the anchor has chosen on the way to a broadcast. Cleared on logout.
 */
public class ChooseSessionHolder {

    private static final ChooseSessionHolder instance = new ChooseSessionHolder();

    /**
     * The chosen room and channel (room id, channel id, root channel id and names).
     */
    public ChannelHistoryModel channelHistory;

    public static ChooseSessionHolder getInstance() {
        return instance;
    }
}
