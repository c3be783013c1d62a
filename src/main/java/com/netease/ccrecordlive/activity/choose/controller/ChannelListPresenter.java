/*
 * Loads a room's channel groups page by page over HTTP and fetches a chosen group's sub-channels
 * on demand. It also builds a short list of recently used channels from stored history and queries
 * their live status over TCP before the first page is requested. roleData, read from the launching
 * Intent by loadRoleData, must be set first, because every request and every hasPriv value uses
 * its _rid or _rootCid. Results are kept in the public groups and recentChannels lists and
 * reported through the ChannelListView given to setListener. That view is called without a null
 * check, so it must be set before any response returns.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.ChannelGroupItem;
import com.netease.ccrecordlive.activity.choose.model.ChannelItem;
import com.netease.ccrecordlive.activity.choose.model.RoomDetailItem;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.choose.ChannelApi;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;

import greendao.user.LiveHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道列表数据处理
 */
public class ChannelListPresenter {

    /**
     * Set only by loadRoleData and null until then.
     */
    public LiveRoleModel roleData;
    /**
     * Replaced by the first page's list and extended by each later page, so it holds every group
     * fetched since the last refresh.
     */
    public List<ChannelGroupItem> groups; // 频道列表数据
    /**
     * Rebuilt from stored history on each checkRecentChannelStatus call; every entry has viewType
     * 1, and its live value is filled in by applyLiveStatus.
     */
    public List<RoomDetailItem> recentChannels = new ArrayList<>(); // 最近选过的频道

    private HttpCall groupRequest;
    private HttpCall subChannelRequest;
    /**
     * Last page requested: 0 until the first fetch, set to 1 by a refresh and raised by one for
     * each load-more.
     */
    private int page = 0;
    /**
     * Kept from fetchSubChannels until its answer is parsed; a second call before the first answer
     * overwrites it, so the earlier answer is applied to the newer room.
     */
    private RoomDetailItem selectedRoom; // 当前选中频道 用于扩展子频道

    private ChannelListView listener;

    public void loadRoleData(Intent intent) {
        roleData = (LiveRoleModel) intent.getSerializableExtra("KEY_ROOM_DATA");
    }

    /**
     * 取消请求
     */
    public void cancelRequests() {
        // Only requests still running are cancelled and cleared; a finished call keeps its
        // reference.
        if (groupRequest != null && groupRequest.isActive()) {
            groupRequest.cancel();
            groupRequest = null;
        }
        if (subChannelRequest != null && subChannelRequest.isActive()) {
            subChannelRequest.cancel();
            subChannelRequest = null;
        }
    }

    /**
     * 加载频道数据
     */
    public void fetchChannels(final boolean isRefresh) {
        // A refresh always restarts at page 1, while a load-more asks for the page after the last
        // one requested.
        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }
        // Each page holds 20 groups and is requested for the room id in roleData.
        groupRequest = ChannelApi.fetchRoomPage(roleData._rid, page, 20, new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int retcode) {
                handleResponse((JSONObject) response, retcode);
            }

            @Override
            public void onError(Exception e, int retcode) {
                Log.e("TAG_CHOOSE_CHANNEL", "fetchRoomChannel : onError = " + e.toString(), true);
                // A failed load-more rolls page back so the next attempt asks for the same page:
                // page goes from 3 to 4 on request and back to 3 here. A failed refresh leaves
                // page at 1.
                if (!isRefresh) {
                    page--;
                }
                listener.onLoadError();
            }

            public void handleResponse(JSONObject response, int retcode) {
                Log.debug("TAG_CHOOSE_CHANNEL", "fetchRoomChannel : response = " + response.toString());
                try {
                    // Any exception from parsing is reported as a load error and rolls the page
                    // back like a network error, including one thrown by a listener callback made
                    // inside parseChannelGroups.
                    parseChannelGroups(response.optJSONObject("data"));
                } catch (Exception e) {
                    Log.e("TAG_CHOOSE_CHANNEL", "onResponse : onError = " + e.toString(), true);
                    if (!isRefresh) {
                        page--;
                    }
                    listener.onLoadError();
                }
            }
        });
    }

    /**
     * 请求子频道数据
     */
    public void fetchSubChannels(int cid, RoomDetailItem room) {
        selectedRoom = room;
        subChannelRequest = ChannelApi.fetchCidInfo(cid, new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int retcode) {
                handleResponse((JSONObject) response, retcode);
            }

            @Override
            public void onError(Exception e, int retcode) {
                // A sub-channel failure only notifies the listener; page and groups are left as
                // they were.
                listener.onLoadError();
            }

            public void handleResponse(JSONObject response, int retcode) {
                try {
                    parseSubChannels(response.optJSONObject("data"));
                } catch (Exception e) {
                    listener.onLoadError();
                }
            }
        });
    }

    private void parseSubChannels(JSONObject data) {
        try {
            JSONArray arr = data.optJSONArray("result");
            // Only the first entry of result is read; an empty or missing array throws and ends in
            // onLoadError.
            JSONObject first = arr.getJSONObject(0);
            int cid = first.optInt("cid");
            // The room passed to fetchSubChannels must hold a ChannelGroupItem; any other item
            // type fails the cast and is reported as a load error.
            ChannelGroupItem currGroup = (ChannelGroupItem) selectedRoom.channelItem;
            List<ChannelItem> subChannels = JsonModel.parseArray(first.optJSONArray("subids"),
                    ChannelItem.class);
            if (subChannels != null && subChannels.size() > 0) {
                for (ChannelItem sub : subChannels) {
                    // A sub-channel inherits permission from its group: if the group's hasPriv is
                    // true, every child is true without asking roleData, otherwise each subid is
                    // checked on its own.
                    sub.hasPriv = currGroup.hasPriv || roleData.canOpenLive(roleData._rootCid, sub.subid);
                }
            }
            // The group's children are replaced even when the parsed list is empty or null.
            currGroup.childs = subChannels;
            listener.onSubChannelsLoaded(selectedRoom);
        } catch (Exception e) {
            listener.onLoadError();
        }
    }

    private void parseChannelGroups(JSONObject data) {
        int total = data.optInt("total");
        List<ChannelGroupItem> newChannels = JsonModel.parseArray(data.optJSONArray("result"),
                ChannelGroupItem.class);
        for (ChannelGroupItem newItem : newChannels) {
            // Each group's hasPriv comes from roleData.canOpenLive for the root cid and that
            // group's cid.
            newItem.hasPriv = roleData.canOpenLive(roleData._rootCid, newItem.cid);
        }
        // page was already changed in fetchChannels before the request, so 1 means a refresh and
        // anything above it means the next page of the same list.
        if (page > 1) {
            groups.addAll(newChannels);
            // The listener gets only the newly fetched groups, while groups holds the full list.
            listener.onMoreChannelsLoaded(newChannels);
        } else {
            groups = newChannels;
            listener.onChannelsLoaded();
        }
    }

    /**
     * When recent channels exist, their live status is queried first, and the channel list loads
     * only after that answer arrives. Otherwise the list loads at once.
     */
    public void checkRecentChannelStatus() {
        recentChannels = buildRecentChannels();
        if (recentChannels != null && recentChannels.size() > 0) {
            Log.debug("TAG_CHOOSE_CHANNEL", "存在 最近选的频道");
            List<Integer> subIds = new ArrayList<>();
            for (RoomDetailItem item : recentChannels) {
                // buildRecentChannels creates only viewType 1 entries, so every recent subid is
                // sent.
                if (item.viewType == 1) {
                    subIds.add(item.channelItem.subid);
                }
            }
            ChannelApi.fetchChannelLiveStatus(subIds, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                    Log.debug("TAG_CHOOSE_CHANNEL", "fetchCLiveStatusBackground : tag = " + tag + "-->sid = " + sid + "--->cid = " + cid + "--->data = " + jsonData);
                    // Answers with any other tag are ignored and do not start the channel list
                    // load.
                    if (tag.equals("fetchChannelLiveStatus")) {
                        JSONObject jsonRoot = jsonData.mJsonData;
                        // A missing result field defaults to -1 and is handled as a failed query.
                        int result = jsonRoot.optInt("result", -1);
                        if (result == 0) {

                            applyLiveStatus(jsonRoot.optJSONObject("data"));

                        } else {

                            Toast.makeText(AppContext.getInstance(),
                                    AppResHelper.getString(R.string.tips_query_state_fail), Toast.LENGTH_SHORT).show();
                            fetchChannels(true);
                        }
                    }
                }

                @Override
                public void onTimeout(String tag, short sid, short cid) {
                    super.onTimeout(tag, sid, cid);
                    UITools.showToast(AppContext.getInstance(),
                            AppResHelper.getString(R.string.tips_time_out), Toast.LENGTH_SHORT);
                    // On timeout the recent channels keep live at -1, and the list still loads.
                    fetchChannels(true);
                }
            });

        } else {
            Log.debug("TAG_CHOOSE_CHANNEL", "不存在 最近选的频道");
            fetchChannels(true);
        }
    }

    // 从数据库获取最近使用的频道
    private List<RoomDetailItem> buildRecentChannels() {
        // Entries are taken in the order the store returns them.
        List<LiveHistory> history = LiveSettingsStore.getHistoryByRoom(roleData._rid);
        List<RoomDetailItem> channels = new ArrayList<>();
        for (LiveHistory liveHistory : history) {
            RoomDetailItem channelItem = new RoomDetailItem(1);
            ChannelItem item = new ChannelItem();
            item.chname = liveHistory.getName();
            item.subid = liveHistory.getChannelId();
            item.live = -1; // init with unknown status
            item.hasPriv = roleData.canOpenLive(roleData._rootCid, item.subid);
            channelItem.channelItem = item;
            channels.add(channelItem);

            // 数量超过5个时停止
            if (channels.size() > 5) {
                // The size check runs after each add, so this is reached after the sixth add (size
                // 6 is the first above 5), giving at most six entries.
                break;
            }
        }
        return channels;
    }

    /**
     * A subid missing from data leaves statusItem null, which throws and shows the failure toast.
     * In that case onStatusRefreshed is skipped, but the channel list still loads. is_live
     * defaults to 0 when absent.
     */
    private void applyLiveStatus(JSONObject data) {
        try {
            for (RoomDetailItem item : recentChannels) {
                if (item.viewType == 1) {
                    // Status data is keyed by the subid as a string, so subid 123 is looked up
                    // under "123".
                    final JSONObject statusItem = data.optJSONObject(String.valueOf(item.channelItem.subid));
                    item.channelItem.live = statusItem.optInt("is_live", 0);
                }
            }
            listener.onStatusRefreshed();
            fetchChannels(true);
        } catch (Exception e) {
            // Entries before the missing subid have already been updated, so a failure can leave
            // some live values set and the rest at -1.
            Toast.makeText(AppContext.getInstance(),
                    AppResHelper.getString(R.string.tips_query_state_fail), Toast.LENGTH_SHORT).show();
            fetchChannels(true);
        }
    }

    /**
     * onMoreChannelsLoaded carries only the newest page, and onSubChannelsLoaded carries the room
     * whose children changed; the other callbacks pass nothing, so views read the presenter's
     * public fields.
     */
    public interface ChannelListView {
        void onChannelsLoaded();

        void onMoreChannelsLoaded(List<ChannelGroupItem> itemList);

        void onSubChannelsLoaded(RoomDetailItem target);

        void onLoadError();

        void onStatusRefreshed();
    }

    public void setListener(ChannelListView l) {
        this.listener = l;
    }
}
