/*
 * Builds the rows of a room and channel chooser list. Each RoomDetailItem has a viewType plus an
 * optional channel, anchor, room or text payload. Static factories wrap channel lists, group
 * lists, titles and empty-state rows, and each row keeps its input order. Equality looks only at
 * the view type and the channel.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomDetailItem {
    /**
     * The view types are distinct hex values; adapters tell the rows apart by these codes.
     */
    public static final int LIVE_ANCHOR = 0x004;    // 在线主播
    public static final int LIVE_ROOM = 0x008;      // 在线房间
    public static final int HEADER = 0X002;         //title
    public static final int SECTION_TITLE = 0x010;  //SectionTitle

    /**
     * 顶部的频道
     */
    public static final int CHANNEL_TOP = 0x100;
    /**
     * 频道组，即多个频道，这些频道之间是并列的
     */
    public static final int CHANNEL_GROUP = 0x200;
    /**
     * 频道，具体的频道
     */
    public static final int CHANNEL_CHILD = 0x400;

    public static final int CONTENT_EMPTY = 0x800;

    public static final int ADV_BANNER = 0x1000;

    private static final int SIMPLE_TITLE = 0x020;
    public static final int GAME_VIDEO = 0x080;
    public static final int RELATED_GAME = 0x040;
    static final int NOT_FULL_STYLE = 0x040;

    public int viewType = CHANNEL_CHILD;

    /**
     * Text for title and empty rows, taken from a string resource by the factories.
     */
    public String content;
    public AnchorItem anchorItem;//在线主播
    public ChannelItem channelItem;//频道
    public RoomItem roomItem;//在线房间
    public int fromType;

    public RoomDetailItem(int viewType) {
        this.viewType = viewType;
    }

    public RoomDetailItem(ChannelItem channelItem, int viewType) {
        this.channelItem = channelItem;
        this.viewType = viewType;
    }

    public static List<RoomDetailItem> convertToRecentChildItems(LiveRoleModel liveRoleModel, int roleType) {
        List<RoomDetailItem> items = new ArrayList<>();
        return items;
    }

    public static List<RoomDetailItem> convertToChildItems(List<ChannelItem> channelItems) {
        return convertToChildItems(channelItems, RoomDetailItem.CHANNEL_CHILD);
    }

    /**
     * A null input returns Collections.emptyList(), which cannot be changed. Otherwise the result
     * is presized and holds one row per channel, in the same order.
     */
    public static List<RoomDetailItem> convertToChildItems(List<ChannelItem> channels, int viewType) {
        if (channels == null) {
            return Collections.emptyList();
        }
        List<RoomDetailItem> result = new ArrayList<>(channels.size());

        for (ChannelItem channelItem : channels) {
            result.add(new RoomDetailItem(channelItem, viewType));
        }

        return result;
    }


    public static List<RoomDetailItem> createLiveAnchor(List<AnchorItem> data, boolean divisionLine) {
        List<RoomDetailItem> items = new ArrayList<>();
        return items;
    }

    /**
     * Produces a section title from str_room_choose, then one CHANNEL_TOP row holding a new
     * RoomItem, then one CHANNEL_GROUP row per group. A list of three groups therefore yields five
     * rows.
     */
    public static List<RoomDetailItem> createGroupChannel(int ccid, int channelId, int type, String chname, List<ChannelGroupItem> channelGroupItems) {
        List<RoomDetailItem> items = new ArrayList<>();
        items.add(createTitle(R.string.str_room_choose));

        RoomDetailItem roomDetailItem = new RoomDetailItem(CHANNEL_TOP);
        roomDetailItem.roomItem = new RoomItem(ccid, channelId, type, chname);
        items.add(roomDetailItem);

        for (ChannelGroupItem item : channelGroupItems) {
            items.add(new RoomDetailItem(item, CHANNEL_GROUP));
        }

        return items;
    }

    public static List<RoomDetailItem> createGroupChannel(List<ChannelGroupItem> channelGroupItems) {
        return createGroupChannel(channelGroupItems, CHANNEL_GROUP);
    }

    /**
     * This overload has no null check, so a null list makes the for-each throw
     * NullPointerException.
     */
    public static List<RoomDetailItem> createGroupChannel(List<ChannelGroupItem> channelGroupItems, int viewType) {
        List<RoomDetailItem> items = new ArrayList<>();

        for (ChannelGroupItem item : channelGroupItems) {
            items.add(new RoomDetailItem(item, viewType));
        }

        return items;
    }


    /**
     * Makes a CONTENT_EMPTY row whose content is the string for the given resource id.
     */
    public static RoomDetailItem createEmpty(int id) {
        RoomDetailItem item = new RoomDetailItem(CONTENT_EMPTY);
        item.content = AppResHelper.getString(id);

        return item;
    }

    public static RoomDetailItem createTitle(int id) {
        return createTitle(id, SECTION_TITLE);
    }

    /**
     * Reads the string when the row is created, so the text follows the resources in use at that
     * moment.
     */
    public static RoomDetailItem createTitle(int id, int type) {
        RoomDetailItem item = new RoomDetailItem(type);
        item.content = AppResHelper.getString(id);

        return item;
    }

    /**
     * Ignores content, anchorItem, roomItem and fromType. Two SECTION_TITLE rows with different
     * text and no channel are therefore equal. Channel comparison goes through ChannelItem.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomDetailItem that = (RoomDetailItem) o;

        return viewType == that.viewType
                && (channelItem != null ? channelItem.equals(that.channelItem) : that.channelItem == null);
    }

    /**
     * Combines the same two fields as equals. Example: a SECTION_TITLE row with no channel hashes
     * to 31 * 16 + 0 = 496.
     */
    @Override
    public int hashCode() {
        int result = viewType;
        result = 31 * result + (channelItem != null ? channelItem.hashCode() : 0);
        return result;
    }
}
