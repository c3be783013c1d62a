/*
 * Keeps an ordered, thread-safe list of the viewers in the current room in step with server TCP
 * messages, and announces each change on EventBus as a StateEvent. The constructor registers
 * handlers for the room user count, logout, login result, and the user add, remove, property and
 * card broadcasts. init then fetches page 1 of the viewer list, and that response replaces the
 * list wholesale. Adds, removes and login changes run on BackgroundExecutor and return early when
 * released is true; each change posts a range event from the first changed index to the last one.
 * A tip item of type 2 is added while the reported count exceeds maxUserCount and the list is
 * non-empty. The logged-in user's own model is rebuilt from UserSettings and placed first when the
 * fetched list lacks it.
 */
package com.netease.ccrecordlive.controller.viewerlist;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.BackgroundExecutor;
import com.netease.ccrecordlive.activity.living.event.StateEvent;
import com.netease.ccrecordlive.activity.living.model.rank.UserListItemModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.message.RoomManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观众列表信息控制类
 */
public class RoomUserListController {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object. The
     * constructor is also public, and each construction registers its own set of TCP handlers.
     */
    private static volatile RoomUserListController instance = null;

    /**
     * Raw string from the RefreshRoomUser broadcast; it stays null until the first one arrives.
     */
    public String userCount;// 服务器返回用户数
    private boolean loggedIn = false; // 当前用户是否登入
    /**
     * Parsed from userCount. It drives refreshTipItem and is the value sent in count events.
     */
    private int userCountValue = 0; // 房间成员列表显示数量
    /**
     * One reused instance whose fields updateSelfModel overwrites, so every holder of the
     * reference sees the updates.
     */
    private UserListItemModel selfModel = null;
    /**
     * Stays 5 until init replaces it with 5 in debug mode or 100 otherwise.
     */
    private int maxUserCount = 5; // 超过该人数时显示提示条目

    /**
     * Copy-on-write, so getUserList callers can iterate while background tasks add or remove
     * entries; each write copies the whole array.
     */
    private CopyOnWriteArrayList<UserListItemModel> userList = new CopyOnWriteArrayList<UserListItemModel>(); // 房间成员数据列表

    /**
     * Created once and reused, so contains and remove in the tip helpers match the same object.
     */
    private UserListItemModel lastTipItem = null;
    private boolean released = false; // 释放标识


    public static RoomUserListController getInstance() {
        if (instance == null) {
            synchronized (RoomUserListController.class) {
                if (instance == null) {
                    instance = new RoomUserListController();
                }
            }
        }
        return instance;
    }

    public RoomUserListController() {
        released = false;
        // Room count broadcast. Only result 0 is used: the count is stored, the tip item is
        // re-evaluated, and a single-count event is posted.
        TcpHelper.getInstance().recvBroadcast("RefreshRoomUser", (short) 6144, (short) 10, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                if (tag.equals("RefreshRoomUser")) {
                    Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "TAG_REFRESH_ROOM_USER jsonData = " + jsonData.toString(), false);
                    if (jsonData.mJsonData.optInt("result") == 0) {
                        userCount = jsonData.mJsonData.optString("usercount");
                        Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "Room UserList Controller TAG_REFRESH_ROOM_USER usercount = " + userCount, false);
                        // A missing or non-numeric usercount makes Integer.valueOf throw
                        // NumberFormatException before the tip update and the event.
                        userCountValue = Integer.valueOf(userCount);
                        refreshTipItem(userCountValue);
                        EventBus.getDefault().post(StateEvent.createSingle(userCountValue));
                    }
                }
            }
        });

        // CID_LOGOUT
        TcpHelper.getInstance().recvBroadcast("TAG_UINFO", (short) 6144, (short) 20, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                // The tag TAG_UINFO is shared with the login-result registration below, so each
                // handler also checks sid and cid before acting.
                if (sid == 6144 &&
                        cid == 20) {
                    onLoginStateChange(false);
                    EventBus.getDefault().post(StateEvent.createOfKind(4));
                }
            }
        });

        // CID_LOGIN_RES
        TcpHelper.getInstance().recvBroadcast("TAG_UINFO", (short) 2, (short) 1, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                if (sid == 2 &&
                        cid == 1) {
                    // A missing result defaults to -1 and is treated as a failed login, which
                    // removes self.
                    int result = jsonData.mJsonData.optInt("result", -1);
                    if (result == 0) {
                        onLoginStateChange(true);
                        EventBus.getDefault().post(StateEvent.createOfKind(4));
                    } else {
                        onLoginStateChange(false);
                    }
                }
            }
        });

        // Registers the four room user broadcasts, which all share broadcastHandler.
        registerTcp();
    }

    /**
     * maxUserCount is set before applyUserCount so the tip decision uses it. The self model is
     * refreshed before the fetch so onGetViewerData can place self at the front.
     */
    public void init() {
        maxUserCount = ServerUrls.debugMode ? 5 : 100;
        updateSelfModel();
        applyUserCount();
        requestViewerList(1);
    }


    /**
     * Recomputes isRoomManager on every call by matching each uid against the values of
     * RoomManager's managerUids. Items with uid <= 0 keep their old flag. The live list is
     * returned, not a copy.
     */
    public final List<UserListItemModel> getUserList() {
        if (userList != null && userList.size() > 0) {
            for (UserListItemModel m : userList) {
                if (m.uid > 0) {
                    if (RoomManager.getInstance().managerUids != null && RoomManager.getInstance().managerUids.containsValue(String.valueOf(m.uid))) {
                        m.isRoomManager = true;
                    } else {
                        m.isRoomManager = false;
                    }
                }
            }
        }
        return userList;
    }

    public int getUserCount() {
        return userCountValue;
    }

    /**
     * Rereads UserSettings on every call, so loggedIn may change here. Returns null when
     * UserSettings reports logged out.
     */
    public UserListItemModel getSelfModel() {
        if (loggedIn) {
            updateSelfModel();
            return selfModel;
        }
        return null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * A JSONException is only printed, and rsp_handler is then never called.
     */
    public void searchViewer(String keyword, TcpResponseHandler rsp_handler) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("name", keyword);
            TcpHelper.getInstance().send("searchViewer", (short) 0xa01d, (short) 3, jsonData, true, rsp_handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * loggedIn always follows UserSettings. If a getter throws, for example on a non-numeric uid,
     * the fields assigned before it keep their new values and the rest keep their old ones.
     */
    private void updateSelfModel() {
        loggedIn = UserSettings.isLoggedIn();
        if (selfModel == null) {
            selfModel = new UserListItemModel();
        }
        if (isLoggedIn()) {
            try {
                selfModel.uid = Integer.valueOf(UserSettings.getLoginUid());
                selfModel.eid = UserSettings.getLoginEid();
                selfModel.ccid = UserSettings.getLoginCcid();
                selfModel.nickname = UserSettings.getUserNickName();
                selfModel.ptype = UserSettings.getUserPType();
                selfModel.purl = UserSettings.getUserPUrl();
                selfModel.gender = UserSettings.getUserGender();
                selfModel.role = LiveRoleController.getInstance().currentSubcidRole;
                selfModel.guard = UserSettings.getUserPLevel();
                selfModel.noble = UserSettings.getUserVLevel();
                selfModel.level = UserSettings.getUserLevel();
                selfModel.wealthLevel = UserSettings.getUserWealthLevel();
                selfModel.loginClientType = 200;
                selfModel.isStealth = UserSettings.isRealNameVerified();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the count through the singleton. It returns without changes until a RefreshRoomUser
     * broadcast has set userCount.
     */
    private void applyUserCount() {
        if (instance.userCount == null) {
            return;
        }
        userCountValue = Integer.valueOf(instance.userCount);
        refreshTipItem(userCountValue);
    }

    /**
     * Updates only when self sits at index 0, the slot onGetViewerData gives it. The non-silent
     * update posts a range event.
     */
    public void refreshSelf() {
        updateSelfModel();
        UserListItemModel selfModel = getSelfModel();
        if (userList != null && selfModel != null && !userList.isEmpty()
                && String.valueOf(userList.get(0).uid).equals(UserSettings.getLoginUid())) {
            updateUser(selfModel, false);
        }
    }

    /**
     * Runs on a background thread.
     */
    private void onLoginStateChange(final boolean login) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.debug("RoomUserListController", "onLoginStateChange Thread: " + Thread.currentThread().getName() + " mhasReleased: " + released, false);
                if (released) {
                    return;
                }
                Log.debug("RoomUserListController", "login state change:" + login, false);
                // Taken before loggedIn is forced to true. getSelfModel and the next
                // updateSelfModel both reread UserSettings, so self is inserted only if
                // UserSettings already reports a login.
                UserListItemModel selfModel = getSelfModel();
                if (login) {
                    loggedIn = true;
                    updateSelfModel();
                    if (selfModel != null) {
                        // Returns the existing index when self is already listed (silent update),
                        // or the end of the list for a new entry. The whole list is then
                        // announced.
                        int pos = insertUser(selfModel);
                        if (pos > -1 && userList != null && pos < userList.size()) {
                            postRangeChanged(0, userList.size() - 1);
                        }
                    }
                } else {
                    if (selfModel != null) {
                        // Self is removed by eid, and the event covers from its old position to
                        // the end.
                        int pos = removeUserByEid(selfModel.eid);
                        if (pos > -1 && userList != null && pos < userList.size()) {
                            postRangeChanged(pos, userList.size());
                            Log.debug("RoomUserListController", selfModel.getShowNick() + "leave channel myself", true);
                        }
                        // Reset only when a self model existed. With no model, loggedIn is left as
                        // getSelfModel set it.
                        loggedIn = false;
                    }
                }
            }
        });
    }

    /**
     * A full-refresh event is followed by the current count.
     */
    private void postEvents() {
        EventBus.getDefault().post(StateEvent.create());
        EventBus.getDefault().post(StateEvent.createSingle(getUserCount()));
    }

    /**
     * Only page 1 is requested from init. The response goes to onGetViewerData, which clears the
     * list before refilling it.
     */
    public void requestViewerList(int page) {
        Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "reqRoomViewerList", false);
        // AppContext currentChannelId is sent as "cid". Add and remove broadcasts carrying any other
        // cid are dropped.
        requestViewerPage(AppContext.getInstance().currentChannelId, page, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "fetchViewer res = " + jsonData.mJsonData.toString(), false);
                onGetViewerData(jsonData);
            }
        });
    }

    /**
     * A JSONException is only printed, and rspHandler is never called.
     */
    public void requestViewerPage(int cid, int page, TcpResponseHandler rspHandler) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("cid", cid);
            jsonData.mJsonData.put("page", page);
            TcpHelper.getInstance().send("fetchViewer", (short) 0x0204,
                    (short) 0x0007, jsonData, true,
                    rspHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 merges a user broadcast and type 2 adds the tip item. A range event is posted only
     * when the returned index is inside the updated list.
     */
    private void onAddData(final int type, final JSONObject infoJson) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                int pos = -1;
                switch (type) {
                    case 1:
                        pos = addUsersFromJson(infoJson);
                        break;
                    case 2:
                        pos = addLastTipItem();
                        break;
                }
                if (pos != -1 && pos < userList.size()) {
                    postRangeChanged(pos, userList.size() - 1);
                }
            }
        });
    }

    /**
     * Returns the lowest index touched. Example: list size 3, two new users appended at 3 and 4,
     * so pos = 3 and the event covers 3..4. If nothing was inserted, pos stays equal to the new
     * size and onAddData posts nothing.
     */
    private int addUsersFromJson(JSONObject infoJson) {
        int cid = infoJson.optInt("cid");
        if (AppContext.getInstance().currentChannelId != cid) {
            return -1;
        }

        JSONArray infoArray = infoJson.optJSONArray("infoList");
        int pos = userList.size();

        if (infoArray != null) {
            for (int i = 0; i < infoArray.length(); i++) {
                UserListItemModel newModel = UserListItemModel.parserFromJson(infoArray.optJSONObject(i));
                int tempPos = insertUser(newModel);
                if (tempPos >= 0 && tempPos < userList.size()) {
                    if (tempPos < pos) {
                        pos = tempPos;
                    }
                }
            }
        }
        return pos;
    }

    /**
     * @param type 1-user , 2-lastTip
     */
    private void onRemoveData(final int type, final JSONObject infoJson) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.debug("RoomUserListController", "onRemoveData Thread: " + Thread.currentThread().getName() + " mhasReleased: " + released, false);
                if (released) {
                    return;
                }
                int pos = -1;
                int maxPos = (userList != null && !userList.isEmpty()) ? userList.size() - 1 : 0;
                switch (type) {
                    case 1:
                        pos = removeUsersFromJson(infoJson);
                        break;
                    case 2:
                        pos = removeLastTipItem();
                        break;
                }

                if (pos >= 0 && pos <= maxPos) {
                    postRangeChanged(pos, maxPos);
                }
            }
        });
    }

    /**
     * Eids arrive as numbers and are compared as strings. Indices shift after each removal: with
     * [a,b,c,d,e], removing c (index 2) and then e (now index 3) gives pos = 2. If nothing
     * matches, pos stays at the old size, which is above maxPos, so no event is posted.
     */
    private int removeUsersFromJson(JSONObject infoJson) {
        int cid = infoJson.optInt("cid");
        if (AppContext.getInstance().currentChannelId != cid) {
            return -1;
        }

        JSONArray removeArray = infoJson.optJSONArray("eidList");
        int pos = userList.size();
        int maxPos = (userList != null && !userList.isEmpty()) ? userList.size() - 1 : 0;
        if (removeArray != null) {
            for (int i = 0; i < removeArray.length(); i++) {
                int tempPos = removeUserByEid(String.valueOf(removeArray.optInt(i)));
                if (tempPos >= 0 && tempPos <= maxPos) {
                    if (tempPos < pos) {
                        pos = tempPos;
                    }
                }
            }
        }
        return pos;
    }

    /**
     * 用户向房间中插入用户
     *
     * @return 操作成功, 返回插入的index位置, 失败返回-1
     */
    private int insertUser(UserListItemModel userItem) {
        if (userList != null && userItem != null) {
            if (containsUid(userItem.uid)) { // 如果用户存在，直接更新
                return updateUser(userItem, true);
            }
            int insertPos = findInsertPosition(0, (userList.size() == 0 ? 0 : userList.size() - 1), userItem);
            if (insertPos > -1 && insertPos <= userList.size()) {
                userList.add(insertPos, userItem);
                return insertPos;
            }
        }
        return -1;
    }

    /**
     * Only the first entry with a matching eid is removed.
     */
    private int removeUserByEid(String eid) {
        if (userList != null) {
            int pos = indexOfEid(eid);
            if (pos > -1 && pos < userList.size()) {
                userList.remove(pos);
                Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "removeUser pos = " + pos, false);
                return pos;
            }
        }
        return -1;
    }

    /**
     * 记录上一条提示文本, 便于后续移除
     */
    private int addLastTipItem() {
        if (lastTipItem == null) {
            lastTipItem = UserListItemModel.createLastTipItem();
        }
        if (lastTipItem != null && !userList.contains(lastTipItem)) {
            return insertUser(lastTipItem);
        }
        return -1;
    }

    /**
     * When lastTipItem is still null, contains(null) is false and -1 comes back. The fast path
     * removes the tip by identity when the tail is type 2 and returns the new last index: size 6
     * with the tip at 5 returns 4. Otherwise it falls back to an eid lookup.
     */
    private int removeLastTipItem() {
        if (!userList.contains(lastTipItem)) {
            return -1;
        }
        if (lastTipItem != null && userList != null && !userList.isEmpty()
                && userList.get(userList.size() - 1).type == 2) {
            userList.remove(lastTipItem);
            Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "removeUser onRemoveLastTipItem = " + lastTipItem, false);
            return userList.size() - 1;
        }
        if (lastTipItem != null) {
            return removeUserByEid(lastTipItem.eid);
        }
        return -1;
    }

    private boolean containsUid(int uid) {
        for (UserListItemModel item : userList) {
            if (item.uid == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * cid values are signed shorts, and broadcastHandler compares them against the same literals.
     */
    private void registerTcp() {
        // CID_SERVER_EVENT_ADD_USER
        TcpHelper.getInstance().recvBroadcast("CID_512_32780", (short) 512, (short) -32756, true, broadcastHandler);
        // CID_SERVER_EVENT_REMOVE_USER
        TcpHelper.getInstance().recvBroadcast("CID_512_32783", (short) 512, (short) -32753, true, broadcastHandler);
        // CID_SERVER_EVENT_USER_PROPS_CHANGE
        TcpHelper.getInstance().recvBroadcast("CID_512_49159", (short) 512, (short) -16377, true, broadcastHandler);
        // CID_SERVER_EVENT_USER_CARD_CHANGE
        TcpHelper.getInstance().recvBroadcast("CID_512_49160", (short) 512, (short) -16376, true, broadcastHandler);
    }

    /**
     * Add and remove broadcasts are handed to BackgroundExecutor. Property and card changes modify
     * the list directly on the thread that delivers the broadcast.
     */
    private final TcpResponseHandler broadcastHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            if (sid == 512) {
                if (cid == -32756) {
                    Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "用户进入 onAddData = " + jsonData.mJsonData);
                    onAddData(1, jsonData.mJsonData);
                } else if (cid == -32753) {
                    onRemoveData(1, jsonData.mJsonData);
                } else if (cid == -16377) {
                    onUserPropsChanged(jsonData.mJsonData);
                } else if (cid == -16376) {
                    onUserCardChanged(jsonData.mJsonData);
                }
            }
        }
    };

    /**
     * Replaces the model at the uid's index and returns that index, or -1 if the uid is absent.
     * With silence set, no event is posted.
     */
    private int updateUser(UserListItemModel userItem, boolean silence) {
        int pos = indexOfUid(userItem.uid);
        if (pos > -1 && pos < userList.size()) {
            userList.set(pos, userItem);
            Log.debug("RoomUserListController", userItem.getShowNick() + " update user info", false);
            if (!silence) {
                postRangeChanged(pos, userList.size());
            }
        }
        return pos;
    }

    /**
     * Only an entry already in the list is changed. Both name fields are overwritten with whatever
     * optString returns for the two props keys.
     */
    private void onUserPropsChanged(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject propsObj = jsonObject.optJSONObject("props");
        int uid = jsonObject.optInt("uid");

        if (propsObj != null) {
            String newnick = propsObj.optString(String.valueOf(0X30001));
            String validnick = propsObj.optString(String.valueOf("211"));
            final int pos = indexOfUid(uid);
            if (pos > -1 && pos < userList.size()) {
                UserListItemModel userItem = userList.get(pos);
                userItem.nickname = newnick;
                userItem.showNick = validnick;
                postRangeChanged(pos, lastIndex());
            }
        }
    }

    /**
     * The uid comes from the aid field. postRangeChanged widens the pos..pos request to the end of
     * the list.
     */
    private void onUserCardChanged(JSONObject jasonObject) {
        if (jasonObject == null) {
            return;
        }
        int uid = jasonObject.optInt("aid");
        final String card = jasonObject.optString("card");
        final String gname = jasonObject.optString("gnick");
        final String nickname = jasonObject.optString("nick");
        final String showNick = jasonObject.optString("validnick");

        final int pos = indexOfUid(uid);
        if (pos > -1 && pos < userList.size()) {
            UserListItemModel userItem = userList.get(pos);
            if (userItem != null) {
                userItem.nickname = nickname;
                userItem.gameNick = gname;
                userItem.roomCard = card;
                userItem.showNick = showNick;
                userList.set(pos, userItem);
                postRangeChanged(pos, pos);
            }

        }
    }

    /**
     * Example: with maxUserCount 100, a count of 150 and a non-empty list queues a tip add, while
     * a count of 80 queues a tip removal. Both run later on BackgroundExecutor.
     */
    private void refreshTipItem(int count) {
        if (count > maxUserCount && !userList.isEmpty()) {
            onAddData(2, null);
        } else {
            onRemoveData(2, null);
        }
    }

    /**
     * end is only validated, never used: the event always spans start to lastIndex.
     * postRangeChanged(2, 2) on a list of 6 posts range 2..5.
     */
    private void postRangeChanged(int start, int end) {
        if (start >= 0 && end >= start) {
            EventBus.getDefault().post(StateEvent.createRange(start, lastIndex()));
        }
    }

    /**
     * Only result 0 is handled. The list is cleared first, so a response without a users array
     * leaves it empty and self is not added. The tip item is not re-evaluated here.
     */
    private void onGetViewerData(JsonData jsonData) {
        if (jsonData.mJsonData.optInt("result") == 0) {
            Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "onGetViewerData clear", false);
            userList.clear();

            boolean needAddSelf = true;
            boolean loggedIn = isLoggedIn();
            JSONArray jsonArray = jsonData.mJsonData.optJSONArray("users");
            if (jsonArray != null) {
                UserListItemModel selfModel = getSelfModel();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.optJSONObject(i);
                    UserListItemModel userItem = UserListItemModel.parserFromJson(itemObj);
                    if (loggedIn && selfModel != null && userItem.uid == selfModel.uid) {
                        needAddSelf = false;
                    }
                    userList.add(userItem);
                }
                if (loggedIn && needAddSelf && selfModel != null) {
                    // Self goes to index 0 only when logged in and absent from the page, which is
                    // where refreshSelf expects it.
                    userList.add(0, selfModel);
                }
            }
            postEvents();
        }
    }

    private int indexOfUid(int uid) {
        for (int i = 0; userList != null && i < userList.size(); i++) {
            UserListItemModel item = userList.get(i);
            if (item != null && item.uid == uid) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfEid(String eid) {
        for (int i = 0; userList != null && i < userList.size(); i++) {
            UserListItemModel item = userList.get(i);
            if (item != null && item.eid.equals(eid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 for an empty list, so postRangeChanged can post an end below start.
     */
    private int lastIndex() {
        return userList == null || userList.isEmpty() ? -1 : userList.size() - 1;
    }

    /**
     * 查找插入位置
     */
    private int findInsertPosition(int start, int end, UserListItemModel item) {
        if (userList == null) {
            return -1;
        }
        if (item.type == 2) { // 提示条目放在列表末尾
            return userList.size();
        }
        if (start >= 0 && start <= userList.size()) {
            if (end >= 0 && end <= userList.size()) {
                return userList.size();
            }
        }
        return -1;
    }

}
