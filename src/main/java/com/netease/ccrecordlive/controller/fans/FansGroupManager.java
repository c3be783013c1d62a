/*
 * Keeps one shared manager for the live room's fans-group and fans-invite state, exchanged with
 * the server over TCP. The constructor binds broadcast handlers for service -24567 (group) and
 * -24574 (invite), then asks for the remaining invite count. Each reply is routed by cid to a
 * handle* method that updates currentGroup, groupList, groupId, hasFansGroup, leftInviteTimes or
 * nextInviteTime, and posts FansGroupStateChangedEvent on the default EventBus. Callers gate an
 * invite with canInvite, then call sendInviteFans; a successful reply can post a room-link message
 * into the current group through sendShareMessage and sendGroupChatContent. Group-list pages
 * requested by requestGroupList come back through the broadcast handler and are merged by
 * response_id before the listener is told.
 */
package com.netease.ccrecordlive.controller.fans;

import com.google.gson.Gson;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.chat.ChatTextParser;
import com.netease.cc.utils.chat.ParseResult;
import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.event.FansGroupStateChangedEvent;
import com.netease.ccrecordlive.activity.living.model.fans.ChatAdapterBean;
import com.netease.ccrecordlive.activity.living.model.fans.GroupModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.SingleCaseBase;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.micqueue.MicQueueUserModel;

import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理粉丝群相关的模块
 */

public class FansGroupManager extends SingleCaseBase {

    /**
     * Created lazily by getInstance and set to null by release; the next getInstance then builds a
     * new manager, which registers its handlers again and asks for invite info again.
     */
    private static FansGroupManager instance = null;
    /**
     * Null until the first non-empty group-list reply. After that it holds only entries with role
     * 7, and pages that share a response_id are appended to it.
     */
    private GroupListModel groupList;
    /**
     * Set from queryGroupDetail replies and from handleGroupInfo. It is cleared when the anchor
     * has no group id or a join reply returns 141. The share, verify, join and quit handlers all
     * read it.
     */
    private GroupModel currentGroup = null;
    /**
     * Set to "0" when the cid 5 reply carries no group; otherwise it holds that reply's id string.
     */
    public String groupId;
    /**
     * Starts at 1, so canInvite allows an attempt before the cid 10 invite-info reply arrives.
     * Invite-info replies and invite results overwrite it.
     */
    public int leftInviteTimes = 1;
    /**
     * Epoch milliseconds before which canInvite refuses. The value 0 means no cooldown has been
     * set yet.
     */
    private long nextInviteTime = 0;
    public String lastSendText = "";

    /**
     * True only after a cid 5 reply that carries a non-empty id other than "0"; the settings page
     * reads it.
     */
    public boolean hasFansGroup = false;
    private GroupListListener groupListListener;
    private InviteListener inviteListener;
    /**
     * One event object reused by postHasJoinEvent, which changes its join flag on every post;
     * subscribers that keep it will see later changes.
     */
    private FansGroupStateChangedEvent stateChangedEvent = new FansGroupStateChangedEvent();


    /**
     * Handles service -24574 only. Cid 6 carries invite results and cid 10 carries invite info;
     * other sids and cids are ignored.
     */
    private TcpResponseHandler inviteResponseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String service, short sid, short cid, JsonData jsonData) {
            if (sid == -24574) {
                switch (cid) {
                    case 6:
                        Log.debug("TAG_DEBUG_FANS", "CID_INVITE_FANS mFansTcpResponseHandler = " + jsonData.mJsonData.toString(), false);
                        handleInviteResult(jsonData);
                        break;
                    case 10:
                        Log.debug("TAG_DEBUG_FANS", "\u7c89\u4e1d\u9080\u8bf7 \u63a5\u53d7\u9080\u8bf7\u4fe1\u606f\uff08\u5728\u7ebf\u4eba\u6570\uff0c\u63a5\u53d7\u9080\u8bf7\u4eba\u6570\uff09 CID_FOLLOW_INVITE_INFO mFansTcpResponseHandler = " + jsonData.mJsonData.toString(), false);
                        // A non-zero result, or a reply without a data object, leaves
                        // leftInviteTimes unchanged.
                        int result = jsonData.mJsonData.optInt("result");
                        if (result == 0) {
                            JSONObject config = jsonData.mJsonData.optJSONObject("data");
                            if (config != null) {
                                // A missing left_times reads as 0 through optInt, and canInvite
                                // then refuses and shows the used-up toast.
                                leftInviteTimes = (short) config.optInt("left_times");
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Shared by every -24567 broadcast registered below. It dispatches on cid alone, reads result
     * once and passes it on. Cid 1033 receives the whole JsonData because handleGroupList parses
     * it with Gson.
     */
    private TcpResponseHandler groupResponseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String s, short sid, short cid, JsonData jsonData) {
            JSONObject data = jsonData.mJsonData;
            int result = jsonData.mJsonData.optInt("result");
            switch (cid) {
                case 5:
                    Log.debug("TAG_DEBUG_FANS", "CID_5 \u83b7\u53d6\u4e3b\u64ad\u7684\u9ed8\u8ba4\u7c89\u4e1d\u7fa4 = " + jsonData.mJsonData.toString(), false);
                    handleFansGroupResult(data, result);
                    break;
                case 6:
                    Log.debug("TAG_DEBUG_FANS", "CID_6 \u7528\u6237(\u4e3b\u64ad)\u7684\u9ed8\u8ba4\u7fa4 \u9ea6\u9996\u5207\u6362\u540e\u7684\u5e7f\u64ad = " + jsonData.mJsonData.toString(), false);
                    handleDefaultGroupChanged(data, result);
                    break;
                case 1007:
                    Log.debug("TAG_DEBUG_FANS", "CID_1007 \u63a5\u6536\u7c89\u4e1d\u7fa4\u9a8c\u8bc1\u72b6\u6001\u6539\u53d8\u5e7f\u64ad = " + jsonData.mJsonData.toString(), false);
                    handleVerifyChanged(data, result);
                    break;
                case 1016:
                    Log.debug("TAG_DEBUG_FANS", "CID_1016 \u7533\u8bf7\u52a0\u5165\u7c89\u4e1d\u7fa4\u7684\u7ed3\u679c = " + jsonData.mJsonData.toString(), false);
                    handleJoinResult(data, result);
                    break;
                case 8:
                    Log.debug("TAG_DEBUG_FANS", "CID_8 \u4e3b\u64ad\u7684\u9ed8\u8ba4\u7c89\u4e1d\u7fa4\u6539\u53d8\u5e7f\u64ad = " + jsonData.mJsonData.toString(), false);
                    handleGroupBroadcast(data, result);
                    break;
                case 1012:
                    Log.debug("TAG_DEBUG_FANS", "CID_1012 \u4e3b\u52a8\u9000\u7fa4 = " + jsonData.mJsonData.toString(), false);
                    handleQuit(data, result);
                    break;
                case 1033:
                    handleGroupList(jsonData);
                    break;
            }
        }
    };

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric uid before anything is sent.
     * The reply arrives as a cid 5 broadcast and goes to handleFansGroupResult.
     */
    public void fetchFansGroup(String uid) {
        requestFansGroup(Integer.parseInt(uid));
    }

    /**
     * The reply goes only to the caller's handler, not to this manager. If put throws, the error
     * is printed and the request is not sent.
     */
    public void setGroupToFans(String groupID, TcpResponseHandler hander) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("id", groupID);
            TcpHelper.getInstance().send("setGroup2Fans", (short) -24567, (short) 7, data, true, hander);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the page with Gson, drops entries whose role is not 7, then merges. For example, two
     * replies with the same response_id holding 3 and 2 owned groups give a list of 5; a reply
     * with a different response_id replaces the list. The emptiness check runs before filtering,
     * so a page whose groups are all removed still merges as empty and notifies the listener.
     * Failed or empty replies change nothing.
     */
    private void handleGroupList(JsonData jsonData) {
        Log.debug("TAG_DEBUG_FANS", "GroupList res= " + jsonData.mJsonData.toString(), false);
        GroupListModel res = new Gson().fromJson(jsonData.mJsonData.toString(), GroupListModel.class);
        if (res != null && res.getResult() == 0
                && res.getData() != null
                && res.getData().getGroup_list() != null
                && res.getData().getGroup_list().size() != 0) {
            Iterator<GroupListModel.DataEntity.GroupListEntity> it = res.getData().getGroup_list().iterator();
            while (it.hasNext()) {
                // Inside the loop, groupList names this local entry; the field of the same name is
                // only used after the loop.
                GroupListModel.DataEntity.GroupListEntity groupList = it.next();
                // 只保留自己是群主的群
                if (groupList.getRole() != 7) {
                    it.remove();
                    Log.debug("TAG_DEBUG_FANS", "GroupList not owner, remove", false);
                }
            }
            Log.debug("TAG_DEBUG_FANS", "GroupList size = " + res.getData().getGroup_list().size(), false);
            if (groupList == null) {
                Log.debug("TAG_DEBUG_FANS", "GroupList res init..", false);
                groupList = res;
            } else if (groupList.getData().getResponse_id().equals(res.getData().getResponse_id())) {
                Log.debug("TAG_DEBUG_FANS", "GroupList res add..", false);
                groupList.getData().getGroup_list().addAll(res.getData().getGroup_list());
            } else {
                groupList = res;
                Log.debug("TAG_DEBUG_FANS", "GroupList res other tcp..", false);
            }
            if (groupListListener != null) {
                groupListListener.onGroupListUpdated();
            }
        } else {
            Log.debug("TAG_DEBUG_FANS", "GroupList res data is empty..", false);
        }
    }

    /**
     * The response callback is empty because the 1033 reply is taken by the CID_G_LIST broadcast
     * handler and reaches handleGroupList. Only a timeout is reported from here.
     */
    public void requestGroupList() {
        // 获取管理的群
        Log.debug("TAG_DEBUG_FANS", "requestGroupList", false);
        TcpHelper.getInstance().send("requestGroupList", (short) -24567,
                (short) 1033, new JsonData(), true, new TcpResponseHandler() {
            @Override
            public void onResponse(String s, short sid, short cid, JsonData tcpData) {
            }

            @Override
            public void onTimeout(String serviceName, short sid, short cid) {
                super.onTimeout(serviceName, sid, cid);
                Log.debug("TAG_DEBUG_FANS", "requestGroupList onTimeout", false);
                if (groupListListener != null) {
                    groupListListener.onGroupListTimeout();
                }
            }
        });
    }

    /**
     * True only when at least one owned group has been merged; before the first reply it returns
     * false.
     */
    public boolean hasGroupList() {
        return groupList != null && groupList.getData() != null &&
                groupList.getData().getGroup_list() != null
                && groupList.getData().getGroup_list().size() > 0;
    }

    public GroupListModel getGroupListModel() {
        return groupList;
    }

    /**
     * Handlers are registered before the invite-info request is sent, so the cid 10 reply finds
     * inviteResponseHandler already bound.
     */
    private FansGroupManager() {
        registerResponseHandlers();
        requestFollowInviteInfo();
    }

    /**
     * Passes a null handler, so the reply reaches inviteResponseHandler through the
     * CID_FOLLOW_INVITE_INFO broadcast, where it sets leftInviteTimes.
     */
    private void requestFollowInviteInfo() {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("uid", Integer.valueOf(UserSettings.getLoginUid()));
            data.mJsonData.put("invite_type", "game");
            data.mJsonData.put("client_version", 10170);
            TcpHelper.getInstance().send("reqFollowInviteInfo", (short) -24574, (short) 10, data, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the static reference is cleared; fields on this object are left as they are.
     */
    @Override
    protected void release() {
        instance = null;

    }

    /**
     * Builds the manager on first use, and again after release has cleared it.
     */
    public static FansGroupManager getInstance() {
        if (instance == null) {
            instance = new FansGroupManager();
        }

        return instance;
    }

    public GroupModel getCurrentGroup() {

        return currentGroup;
    }

    private void setCurrentGroup(GroupModel groupModel) {
        currentGroup = groupModel;
    }

    /**
     * Changes the shared event's join flag and posts that same object.
     */
    private void postHasJoinEvent(boolean joined) {
        EventBus.getDefault().post(stateChangedEvent.setHasJoin(joined));
    }

    /**
     * 拉取当前直播主播的默认粉丝群
     */
    private void requestFansGroup(int ownerUid) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("uid", ownerUid);
            // Null handler: the reply comes back as the CID_5 broadcast and is handled by
            // handleFansGroupResult.
            TcpHelper.getInstance().send("fetchFansGroup", (short) -24567,
                    (short) 5, data, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the group-chat payload and sends it without waiting for a reply. Share fields are
     * added only when isShare is set. Image size is added only for viewType 3; for example, pic_w
     * 120 and pic_h 80 give pic_sizes [{"w":120,"h":80}]. If any step throws, the error is logged
     * and nothing is sent.
     */
    private void sendGroupChatContent(String mGroupId, String sendContent, String sendName, String uniqueId, ChatAdapterBean chatAdapterBean) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("id", mGroupId);
            data.mJsonData.put("message", sendContent);
            data.mJsonData.put("nickname", sendName);
            data.mJsonData.put("font", "\u5B8B\u4F53;-12;400;0;0;0;30;30;30;0");
            data.mJsonData.put("client_msg_id", uniqueId);
            data.mJsonData.put("official", UserSettings.getLabel());

            if (chatAdapterBean.isShare) {
                //数据是分享数据
                data.mJsonData.put("type", chatAdapterBean.type);
                data.mJsonData.put("new_chat", chatAdapterBean.new_chat);
                data.mJsonData.put("subcid", chatAdapterBean.subcid);
                data.mJsonData.put("roomid", chatAdapterBean.roomid);
            }

            if (chatAdapterBean.viewType == 3) {
                //图片消息附带图片尺寸
                String picSize = String.format(Locale.US, "{\"w\":%d, \"h\":%d}",
                        chatAdapterBean.pic_w, chatAdapterBean.pic_h);
                JSONObject jsonObject = new JSONObject(picSize);
                JSONArray array = new JSONArray();
                array.put(0, jsonObject);
                data.mJsonData.put("pic_sizes", array);
            }

            Log.debug("TAG_DEBUG_FANS", "sendGroupChatContent = " + data.mJsonData.toString(), false);

            TcpHelper.getInstance().send("sendGroupChatContent", (short) -24567, (short) 2000, data, true, null);
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("TAG_DEBUG_FANS", e.getMessage(), true);
        }
    }

    /**
     * 根据群id查询群的详细信息, 并设为当前群
     *
     * @param mGroupId 群id
     */
    private void queryGroupDetail(String mGroupId) {
        // The reply is handled by its own callback and applied only when the service name matches.
        // Each reply replaces currentGroup, whatever was there before.
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("id", mGroupId);
            TcpHelper.getInstance().send("queryGroupDetailInfo", (short) -24567, (short) 1008, data, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String s, short i, short i1, JsonData jsonData) {
                    if ("queryGroupDetailInfo".equals(s)) {
                        Log.debug("TAG_DEBUG_FANS", "queryGroupDetailInfo \u6839\u636e\u7fa4\u7684\u771f\u5b9eid\u8fd4\u56de\u7fa4\u7684\u8be6\u7ec6\u4fe1\u606f = " + jsonData.mJsonData.toString(), false);
                        JSONObject groupData = jsonData.mJsonData.optJSONObject("data");
                        GroupModel group = parseGroupModel(groupData);
                        setCurrentGroup(group);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each name is cancelled before it is registered below. Keep both lists in step when adding a
     * cid, because the name is what ties a broadcast to its handler.
     */
    private void registerResponseHandlers() {
        TcpHelper.getInstance().cancel("CID_5");
        TcpHelper.getInstance().cancel("CID_6");
        TcpHelper.getInstance().cancel("CID_1007");
        TcpHelper.getInstance().cancel("CID_1016");
        TcpHelper.getInstance().cancel("CID_8");
        TcpHelper.getInstance().cancel("CID_1012");
        TcpHelper.getInstance().cancel("CID_G_LIST");
        TcpHelper.getInstance().cancel("CID_INVITE_FANS");
        TcpHelper.getInstance().cancel("CID_FOLLOW_INVITE_INFO");

        TcpHelper.getInstance().recvBroadcast("CID_5", (short) -24567,
                (short) 5, true, groupResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_6", (short) -24567,
                (short) 6, true, groupResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_1007", (short) -24567,
                (short) 1007, true, groupResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_1016", (short) -24567,
                (short) 1016, true, groupResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_8", (short) -24567,
                (short) 8, true, groupResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_1012", (short) -24567,
                (short) 1012, true, groupResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_G_LIST",
                (short) -24567, (short) 1033, true, groupResponseHandler);

        // The two invite cids go to inviteResponseHandler on service -24574, not to the group
        // handler.
        TcpHelper.getInstance().recvBroadcast("CID_INVITE_FANS",
                (short) -24574, (short) 6, true, inviteResponseHandler);
        TcpHelper.getInstance().recvBroadcast("CID_FOLLOW_INVITE_INFO",
                (short) -24574, (short) 10, true, inviteResponseHandler);
    }

    /**
     * This method checks neither the remaining count nor the cooldown; canInvite does that. The
     * reply comes back through the CID_INVITE_FANS broadcast to handleInviteResult. secondId is
     * sent under the key msg.
     */
    public void sendInviteFans(int liveId, int channelId, String secondId, String gameName, int currentUserCount, String inviteType) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("room_id", liveId);
            data.mJsonData.put("channel_id", channelId);
            data.mJsonData.put("msg", secondId);
            data.mJsonData.put("invite_type", inviteType);
            data.mJsonData.put("cuteid", UserSettings.getUserCuteId(AppContext.getInstance()));
            data.mJsonData.put("channel_name", gameName);
            data.mJsonData.put("channel_user_num", currentUserCount);
            data.mJsonData.put("client_version", 10170);

            TcpHelper.getInstance().send("reqInviteFans", (short) -24574, (short) 6, data, true, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG_DEBUG_FANS", "req invite fans error" + e.getMessage(), false);
        }
    }

    public void setGroupListListener(GroupListListener listener) {
        groupListListener = listener;
    }

    /** Whether a successful invite is also posted to the current fans group (the invite dialog's checkbox). */
    public boolean shareToGroup = true;

    public void setInviteListener(InviteListener listener) {
        inviteListener = listener;
    }

    /**
     * Result 0 stores the new count, toasts, shares to the group if enabled, starts the cooldown
     * and notifies the listener, in that order. Result 1 sets the count to 0, so canInvite
     * afterwards shows the used-up toast. Result 2 only toasts, and only when wait_seconds is
     * positive. Result 100 and any other code show a dialog, and only if an activity is current.
     */
    private void handleInviteResult(JsonData jsonData) {
        int result = jsonData.mJsonData.optInt("result");
        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        switch (result) {
            case 0:{
                leftInviteTimes = data.optInt("left_times");
                Log.debug("TAG_DEBUG_FANS", "\u9080\u8bf7\u6210\u529f mLeftInviteTimes = " + leftInviteTimes, false);
                String text = AppResHelper.getString(R.string.text_fans_invite_success);
                UITools.showToast(AppContext.getInstance(), text, 500);
                if (shareToGroup) {
                    shareChannelToGroup();
                }
                // invite_interval is in seconds. For example, 30 at time T sets nextInviteTime to
                // T + 30000 ms; a missing value reads as 0, which means no cooldown.
                nextInviteTime = System.currentTimeMillis() + data.optInt("invite_interval") * 1000;
                if (inviteListener != null) {
                    inviteListener.onInviteSuccess();
                }
                break;
            }
            case 1:{
                leftInviteTimes = 0;
                String text = AppResHelper.getString(R.string.text_fans_invite_used_up);
                UITools.showToast(AppContext.getInstance(), text, 500);
                break;
            }
            case 2:{
                int seconds = data.optInt("wait_seconds");
                if (seconds > 0) {
                    String text = AppResHelper.getString(R.string.text_fans_invite_cold);
                    UITools.showToast(AppContext.getInstance(), text, 500);
                }
                break;
            }
            case 100:{
                String text = AppResHelper.getString(R.string.tips_invite_fans_failed);
                // A server-supplied reason replaces the default text only when it is non-empty.
                if (data != null && !data.optString("reason").equals("")) {
                    text = data.optString("reason");
                }
                if (AppContext.getInstance().currentActivity != null) {
                    NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
                    UITools.showSimpleDialog(dialogBuilder, text);
                }
                break;
            }
            default:{
                if (AppContext.getInstance().currentActivity != null) {
                    NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
                    UITools.showSimpleDialog(dialogBuilder,
                            AppResHelper.getString(R.string.tips_invite_fans_failed));
                }
                break;
            }
        }
    }

    /**
     * Count is checked before time. A refusal shows the matching toast and returns false; it
     * passes only once the current time is strictly later than nextInviteTime.
     */
    public boolean canInvite() {
        if (leftInviteTimes > 0) {
            if (System.currentTimeMillis() > nextInviteTime) {
                return true;
            }

            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_fans_invite_cold), 500);
        } else {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_fans_invite_used_up), 500);
        }

        return false;
    }

    /**
     * Gives up silently unless there is a current group, a top mic user and non-zero room and
     * channel ids. For example, room 1234 and channel 5678 give the top user's share prefix
     * followed by 房间号[[roomlink]1234/5678[/roomlink]].
     */
    private void shareChannelToGroup() {
        GroupModel groupModel = getInstance().getCurrentGroup();
        if (groupModel == null) {
            //没有粉丝群
            return;
        }
        MicQueueUserModel micQueueUserModel = MicQueueManager.getInstance().getTopUser();
        if (micQueueUserModel == null) {
            // 没主持人还敢说话啊
            return;
        }
        int liveId = AppContext.getInstance().currentRoomId;
        if (liveId == 0) {
            //没房间还敢说话啊
            return;
        }
        int channelId = AppContext.getInstance().currentChannelId;
        if (channelId == 0) {
            //没频道还敢说话啊
            return;
        }
        String shareMessage = String.format(Locale.CHINA, "%s房间号[[roomlink]%d/%d[/roomlink]]",
                AppResHelper.getString(R.string.text_share_channel, micQueueUserModel.nick),
                liveId, channelId);
        sendShareMessage(groupModel, shareMessage, String.valueOf(liveId), String.valueOf(channelId));
    }

    /**
     * Fills a ChatAdapterBean for the current user and parses the text to pick a view type. More
     * than one segment gives 5, unless there are exactly two and the first is type 1 ending in
     * .gif, which gives 9. A single type 0 segment gives 1; a single type 1 segment gives 3 and
     * sets filePath. The bean then goes to sendGroupChatContent.
     */
    private void sendShareMessage(GroupModel groupModel, String sendContent, String roomId, String subId) {
        final ChatAdapterBean chatMessage = new ChatAdapterBean();
        chatMessage.receiveID = groupModel.groupID;
        chatMessage.uid = UserSettings.getLoginUid();
        chatMessage.nickname = UserSettings.getUserNickName();
        chatMessage.ptype = UserSettings.getUserPType();
        chatMessage.purl = UserSettings.getUserPUrl();
        chatMessage.sendContent = sendContent;
        chatMessage.time = DateUtil.getSystemDateTime();
        chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.sendState = 10004;
        chatMessage.isShare = true;
        chatMessage.roomid = roomId;
        chatMessage.subcid = subId;
        // CRLF pairs are turned into spaces only for parsing; sendContent, which is what gets
        // sent, keeps them.
        String sending = sendContent.replaceAll("\r\n", " ");
        final ParseResult result = ChatTextParser.buildParseResult(AppContext.getInstance(), "", sending, "");
        chatMessage.message = result;
        if (result.segments.size() > 1) {
            if (result.segments.size() == 2 && result.segments.get(0).getType() == 1
                    && result.segments.get(0).getText().endsWith(".gif")) {
                chatMessage.viewType = 9;
            } else {
                chatMessage.viewType = 5;
            }
        } else {
            switch (result.segments.get(0).getType()) {
                case 0:
                    chatMessage.viewType = 1;
                    break;
                case 1:
                    chatMessage.viewType = 3;
                    chatMessage.filePath = chatMessage.message.segments.get(0).getText();
                    break;
            }
        }

        // Being offline only marks the bean with 10005; the send below is still attempted.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            chatMessage.sendState = 10005;
        }
        getInstance().sendGroupChatContent(groupModel.groupID, chatMessage.sendContent,
                UserSettings.getUserNickName(), chatMessage.uuid, chatMessage);
    }

    /**
     * Ignored unless result is 0. When the reply's uid equals the top mic user's uid, the group's
     * details are fetched, or, if there is no group, the current group is cleared and joined=false
     * is posted. Separately, every successful reply sets groupId and hasFansGroup. For example, id
     * "0" gives groupId "0", hasFansGroup false and currentGroup null.
     */
    private void handleFansGroupResult(JSONObject data, int result) {
        if (result == 0) {
            JSONObject groupData = data.optJSONObject("data");
            String uid = groupData.optString("uid");
            String groupTag = groupData.optString("id");
            if (uid.equals(MicQueueManager.getInstance().getTopUid())) {
                Log.debug("TAG_DEBUG_FANS", "version cc\u7248\u672c\u7684\u65e7\u4e1a\u52a1 -- \u9ea6\u5e8f\u4e4b\u540e\u7684\u7c89\u4e1d\u8bf7\u6c42", false);
                if (StringUtils.isNotEmpty(groupTag) && !groupTag.equals("0")) {
                    //该主播设置了粉丝群
                    if (!isGroupJoined(groupTag)) {
                        queryGroupDetail(groupTag);
                    }
                } else {
                    //0 或者空串是没有该主播设置粉丝群
                    Log.debug("TAG_DEBUG_FANS", "version cc\u7248\u672c\u7684\u65e7\u4e1a\u52a1 -- \u8be5\u4e3b\u64ad\u6ca1\u6709\u8bbe\u7f6e\u7c89\u4e1d\u7fa4", false);
                    setCurrentGroup((GroupModel) null);
                    postHasJoinEvent(false);
                }
            }
            if (StringUtils.isNotEmpty(groupTag) && !groupTag.equals("0")) {
                //这个是有主播设置了粉丝群
                this.groupId = groupTag;
                hasFansGroup = true;
                queryGroupDetail(this.groupId);
                String cc = "有粉丝群";
                Log.debug("TAG_DEBUG_FANS", cc, false);
            } else {
                //0 或者空串是没有设置粉丝群
                this.groupId = "0";
                hasFansGroup = false;
                setCurrentGroup((GroupModel) null);
                String cc = "没有粉丝群";
                Log.debug("TAG_DEBUG_FANS", cc, false);
            }
            Log.debug("TAG_DEBUG_FANS", "登录之后的粉丝请求,只需要知道是否设置粉丝群--设置页用 hsaFansGroup = " + hasFansGroup, false);
        }
    }

    /**
     * Applies only when the id matches the current group, and changes only the fields present in
     * the broadcast; absent name or join_check keep their old values.
     */
    private void handleVerifyChanged(JSONObject data, int result) {
        if (result == 0 && currentGroup != null) {
            String id = data.optString("id");
            if (id.equals(currentGroup.groupID)) {
                if (data.has("name")) {
                    currentGroup.groupName = data.optString("name");
                }
                if (data.has("join_check")) {
                    currentGroup.groupVerifyType = data.optInt("join_check");
                }
            }
        }
    }

    /**
     * 0 posts joined=true only when a current group exists. 147 changes nothing. 141 clears the
     * group and posts joined=false. Any other code is ignored.
     */
    private void handleJoinResult(JSONObject data, int result) {
        if (result == 0) {
            //申请加入群的结果, 0表示成功
            if (currentGroup != null) {
                //加入成功
                postHasJoinEvent(true);
            }
        } else if (result == 147) {
            //this result means it has sent out the request of joining group, but have not passed yet
        } else if (result == 141) {
            setCurrentGroup((GroupModel) null);
            postHasJoinEvent(false);
        }
    }

    /**
     * Posts a newly built event instead of the shared stateChangedEvent. It fires only for result
     * 0 when the id matches the current group.
     */
    private void handleQuit(JSONObject data, int result) {
        if (result == 0 && currentGroup != null && data.optString("id").equals(currentGroup.groupID)) {
            //主动退群
            FansGroupStateChangedEvent event = new FansGroupStateChangedEvent(false);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Cid 6 and cid 8 broadcasts both go through handleGroupInfo when result is 0.
     */
    private void handleDefaultGroupChanged(JSONObject data, int result) {
        if (result == 0) {
            handleGroupInfo(data);
        }
    }

    private void handleGroupBroadcast(JSONObject data, int result) {
        if (result == 0) {
            handleGroupInfo(data);
        }
    }

    /**
     * Acts only on groups whose uid matches the current top mic user. An empty uid, no top user or
     * a different uid returns with no change. An id that is empty or "0" clears the current group.
     */
    private void handleGroupInfo(JSONObject data) {
        JSONObject groupData = data.optJSONObject("data");
        String uid = groupData.optString("uid");
        if (StringUtils.isEmpty(uid)) {
            //空uid不应该
            return;
        }
        MicQueueUserModel topMicUser = MicQueueManager.getInstance().getTopUser();
        if (topMicUser == null || !uid.equals(topMicUser.uid)) {
            // 只处理当前麦首的粉丝群
            return;
        }
        String groupTag = groupData.optString("id");
        if (StringUtils.isNotEmpty(groupTag) && !groupTag.equals("0")) {
            GroupModel group = parseGroupModel(groupData);
            setCurrentGroup(group);
        } else {
            setCurrentGroup((GroupModel) null);
        }
    }

    /**
     * Missing keys read as "" through optString and as 0 for join_check through optInt, so no
     * field is left null.
     */
    private GroupModel parseGroupModel(JSONObject data) {
        GroupModel groupModel = new GroupModel();
        groupModel.groupShowID = data.optString("show_id");
        groupModel.groupName = data.optString("name");
        groupModel.groupVerifyType = data.optInt("join_check");
        groupModel.groupID = data.optString("id");
        return groupModel;
    }

    private boolean isGroupJoined(String id) {
        return false;
    }

    /**
     * Holds a single listener, which setGroupListListener replaces. Updated fires after each
     * merged reply; timeout fires from requestGroupList's timeout callback.
     */
    public interface GroupListListener {
        /**
         * 粉丝群列表拉取完毕成功
         */
        void onGroupListUpdated();

        /**
         * 拉取粉丝群列表超时失败
         */
        void onGroupListTimeout();
    }

    /**
     * Called only for result 0, after the toast and the optional group share.
     */
    public interface InviteListener {
        void onInviteSuccess();
    }
}
