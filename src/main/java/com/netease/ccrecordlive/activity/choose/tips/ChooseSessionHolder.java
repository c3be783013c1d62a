package com.netease.ccrecordlive.activity.choose.tips;

import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.model.QualityItem;

/**
 * The live-setup session: what the anchor has chosen on the way to a broadcast. Cleared on logout.
 */
public class ChooseSessionHolder {

    private static final ChooseSessionHolder instance = new ChooseSessionHolder();

    /**
     * The chosen room and channel (room id, channel id, root channel id and names).
     */
    public ChannelHistoryModel channelHistory;

    /**
     * The chosen game category (hot category picker, game category screens).
     */
    public GameCategoryInfo selectedCategory;

    /**
     * The chosen stream quality, handed to the live room when the broadcast starts.
     */
    public QualityItem.Quality quality;

    public static ChooseSessionHolder getInstance() {
        return instance;
    }

    /**
     * Records the room and channel of the chosen channel, e.g. a room just created.
     */
    public void setRoomInfo(int roomId, int subId, String channelName) {
        if (channelHistory == null) {
            channelHistory = new ChannelHistoryModel();
        }
        channelHistory.roomId = roomId;
        channelHistory.cid = subId;
        channelHistory.channelName = channelName;
    }
}
