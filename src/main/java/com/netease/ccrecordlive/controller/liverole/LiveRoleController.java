/*
 * Keeps the signed-in user's live-streaming roles and room-entry state in a lazily created
 * singleton. TcpHelper requests and broadcasts feed it, and it reports outcomes as LiveRoleEvent
 * posts on the EventBus. The constructor registers the broadcast handlers. Role broadcasts update
 * currentSubcidRole and rootcidRole, and uid-list broadcasts are reposted as type 2 or 3 events
 * for the inner RoomEnterController. That inner controller enters a room, then queries its video
 * state and sends an authority request; when the authority broadcast arrives, it decides whether
 * live can start and posts a type 4 event. initRoomController must run before enterRoom,
 * onRoleChanged or requestRoomLiveUids results have any effect, and release undoes it.
 */
package com.netease.ccrecordlive.controller.liverole;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.activity.choose.controller.UIParameterConfigController;
import com.netease.ccrecordlive.activity.choose.model.LiveUidListChangeBc;
import com.netease.ccrecordlive.activity.choose.tips.RoomResultChecker;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.SingleCaseBase;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.micqueue.MicQueueEvent;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoleController extends SingleCaseBase {

    /**
     * Holds the state for one room session: the target channel and room ids, the channel authority
     * value and the game and video uid sets. Its constructor registers it on the EventBus and for
     * the authority broadcast, so only initRoomController should create it. Ids of -1 mean no room
     * has been entered.
     */
    public class RoomEnterController {
        /**
         * Stays -1 until enterRoom sets it. Authority broadcasts for any other cid are dropped by
         * comparing against this value.
         */
        private int channelId = -1;
        private int roomId = -1;
        /**
         * Filled from the authority broadcast props. checkLiveCondition treats any value above
         * zero as the room allowing live, so the default 0 means not allowed.
         */
        private int channelAuthority = 0;

        /**
         * Created lazily, and touched only inside synchronized methods of this object. Null and
         * empty are treated alike: nobody is listed.
         */
        Set<Integer> gameUids;
        Set<Integer> videoUids;


        private boolean initialized = false;

        public RoomEnterController() {
            // Makes onEvent receive LiveRoleEvent posts. release unregisters this object.
            EventBus.getDefault().register(this);
            registerAuthorityListener();
        }

        /**
         * Runs on an EventBus background thread. Only types 2 and 3, which roleBroadcastHandler
         * posts with a LiveUidListChangeBc payload, are acted on; every other type falls through
         * unhandled.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEvent(LiveRoleEvent event) {
            if (event.type == 2) {
                LiveUidListChangeBc listChangeBc = (LiveUidListChangeBc) event.payload;
                updateGameUid(listChangeBc.roomId, listChangeBc.uid, listChangeBc.enable);
            } else if (event.type == 3) {
                LiveUidListChangeBc listChangeBc = (LiveUidListChangeBc) event.payload;
                updateVideoUid(listChangeBc.roomId, listChangeBc.uid, listChangeBc.enable);
            }
        }

        /**
         * Drops changes for any room other than the one entered. enable 1 adds the uid, 0 removes
         * it, and any other value only creates the set. Example: with room 88 entered, (88, 1234,
         * 1) adds 1234, while (77, 1234, 1) is ignored.
         */
        private synchronized void updateVideoUid(int roomId, int uid, int enable) {
            if (this.roomId != roomId) {
                return;
            }

            if (this.videoUids == null) {
                this.videoUids = new HashSet<>();
            }

            if (enable == 1) {
                this.videoUids.add(uid);

            } else if (enable == 0) {
                this.videoUids.remove(uid);
            }


        }

        /**
         * Same rules as updateVideoUid, applied to the game-uid set that checkLiveCondition
         * consults.
         */
        private synchronized void updateGameUid(int roomId, int uid, int enable) {
            if (this.roomId != roomId) {
                return;
            }

            if (this.gameUids == null) {
                this.gameUids = new HashSet<>();
            }

            if (enable == 1) {
                this.gameUids.add(uid);

            } else if (enable == 0) {
                this.gameUids.remove(uid);
            }
        }


        /**
         * Type 5 events carry a text message, either a raw response JSON or a failure note, to
         * subscribers.
         */
        private void postMessage(String info) {
            EventBus.getDefault().post(new LiveRoleEvent(info, 5));
        }


        /**
         * Ignores authority meant for a channel other than the one being entered.
         */
        private void setChannelAuthority(int cid, int authority) {
            if (cid != channelId) {
                return;
            }
            channelAuthority = authority;
        }

        /**
         * Called only after a successful entry. It asks RoomInfo for the room's video state,
         * tagged "LiveRole", and posts a type 7 event with the busy flag. Only when the room is
         * idle does it send a 513/2 request with no handler of its own; registerAuthorityListener
         * listens on that same pair.
         */
        private void queryRoomState() {
            Logger.info("TAG_START_LIVE", "进房间成功 - 查直播间状态. ");
            RoomInfo.getInstance().queryRoomVideo("LiveRole", roomId,channelId, new TcpResponseHandler() {
                @Override
                public void onResponse(String roomData, short ckret, short flag, JsonData jsonData) {
                    Logger.info("TAG_START_LIVE" , "queryRoomVideoStateBg-->" + jsonData.toString());
                        // Responses carrying another tag belong to other callers and are left
                        // alone.
                        if ("LiveRole".equals(roomData)) {
                            boolean isRoomBusy = RoomInfo.getInstance().checkRoomStatus(jsonData);
                            EventBus.getDefault().post(new LiveRoleEvent(isRoomBusy, 7));
                            if (isRoomBusy) {
                                Logger.info("TAG_START_LIVE", "房间忙碌");
                            } else {
                                Logger.info("TAG_START_LIVE", "房间空闲 请求数据,是否有权限....");
                                TcpHelper.getInstance().send("recBroadcastRoomLiveAuthorityBg", (short) 513, (short) 2, new JsonData(),true, null);
                            }
                        }
                    }

                @Override
                public void onTimeout(String roomData, short ckret, short flag) {
                    super.onTimeout(roomData, ckret, flag);
                    Logger.info("TAG_START_LIVE", "查直播间状态 onTimeOut");
                    EventBus.getDefault().post(new LiveRoleEvent( "查直播间状态 onTimeOut", 5));

                }
            });
        }

        /**
         * Stores both ids before validating them. A call with -1 therefore also makes later room
         * and channel comparisons fail. For valid ids it installs a listener on the shared
         * RoomInfo and then starts an entry tagged "enterRoom".
         */
        public void enterRoom(int cid, int rid) {
            channelId = cid;
            roomId = rid;

            if (channelId == -1 || roomId == -1) {
                Logger.info("TAG_START_LIVE", "创建房间流程:一开始不存在房间和频道");
                return;
            } else {
                Logger.info("TAG_START_LIVE", "EnterRoomStateController.getInstance().enterRoom");
                RoomInfo.getInstance().setListener(new RoomInfo.RoomStateListener() {
                    @Override
                    public void onResponse(String roomData, short roomDetailData, short ckret, final JsonData jsonData) {
                        Logger.info("TAG_START_LIVE", "进房间回调RoomStateController.getInstance().setListener-->" + jsonData.toString());

                        // Only results of the entry started below, tagged "enterRoom", are handled
                        // here.
                        if ("enterRoom".equals(roomData)){
                            // Result handling, including the password dialog on failure, is moved
                            // onto the main thread.
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the ids are recorded in AppContext, the roles are
                                    // parsed, the room state is queried, and a type 6 event is
                                    // posted.
                                    if (RoomResultChecker.isEnterRoomSuccessful(jsonData)) {
                                        Logger.info("TAG_START_LIVE", "进房间成功 -- " + jsonData.mJsonData.toString());
                                        AppContext.getInstance().currentRoomId = rid;
                                        AppContext.getInstance().currentChannelId = cid;

                                        // optString returns an empty string when the key is
                                        // missing, so the isNotEmpty checks keep the previous role
                                        // value. Integer.parseInt throws if the text is not
                                        // numeric.
                                        String role_in_current_subcid = jsonData.mJsonData.optString("role_in_current_subcid");
                                        String role_in_rootcid = jsonData.mJsonData.optString("role_in_rootcid");

                                        if (StringUtils.isNotEmpty(role_in_current_subcid)) {
                                            currentSubcidRole = Integer.parseInt(role_in_current_subcid);
                                        }

                                        if (StringUtils.isNotEmpty(role_in_rootcid)) {
                                            rootcidRole = Integer.parseInt(role_in_rootcid);
                                        }
                                        queryRoomState();
                                        EventBus.getDefault().post(new LiveRoleEvent(6));

                                    } else {
                                        // Any unsuccessful result is handed to the password
                                        // controller with the room and channel ids.
                                        // onPasswordEntered below retries with the passwords
                                        // supplied.
                                        Logger.info("TAG_START_LIVE", "进房间失败，需要密码验证 --> " + jsonData.mJsonData.toString());
                                        RoomInfo.getInstance().passwordController.initData(jsonData);
                                        RoomInfo.getInstance().passwordController.showPasswordDialog("enterRoom", roomId, channelId);
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onEnterError() {
                        String msg = "onErrEnterRoom";
                        EventBus.getDefault().post(new LiveRoleEvent(msg, 5));
                    }

                    @Override
                    public void onTimeout() {
                        String msg = "进房间回调 onTimeOut";
                        EventBus.getDefault().post(new LiveRoleEvent(msg, 5));
                    }

                    @Override
                    public void onPasswordEntered(String target, int roomId, int cid, String roomPwd, String channelPwd) {
                        RoomInfo.getInstance().enterRoomWithPassword(target, roomId, cid, roomPwd, channelPwd);
                    }
                });
                // Starts the entry with no password handler. The outcome arrives at the listener
                // installed just above.
                RoomInfo.getInstance().enterRoom("enterRoom", roomId, channelId, (RoomInfo.RoomPasswordHandler) null);
                return;
            }
        }

        /**
         * Listens for 513/2 broadcasts. The do/while(false) block acts as a breakable block. If
         * the result is ok, the cid matches the current channel and props is present, it stores
         * the authority, sets showAuthToast and re-evaluates the live conditions. Any failed check
         * breaks out and posts the raw JSON as type 5.
         */
        private void registerAuthorityListener() {
            TcpHelper.getInstance().recvBroadcast("recBroadcastRoomLiveAuthority", (short) 513, (short) 2, true, new TcpResponseHandler() {
             @Override
                public void onResponse(String roomData, short cmd, short flag, JsonData jsonData) {
                    // Filters on the cmd and flag passed to the handler, so only the registered
                    // pair is processed.
                    if ((flag != 2) || (cmd != 513)){
                      return;
                  }

                    Logger.info("TAG_START_LIVE", "recBroadcastRoomLiveAuthorityBg-->" + jsonData.mJsonData.toString());
                    do {
                        if (!RoomResultChecker.isEnterRoomResultOk(jsonData)) {
                            break;
                        }
                        JSONObject jsonObject = jsonData.mJsonData;
                        int cid = jsonObject.optInt("cid");
                        if (cid != channelId) {
                            break;
                        }
                        JSONObject propsJson = jsonObject.optJSONObject("props");
                        if (propsJson == null) {
                            break;
                        }
                        // optInt yields 0 when the key is absent, which checkLiveCondition counts
                        // as no authority.
                        int authority = propsJson.optInt("262162");
                        setChannelAuthority(cid, authority);
                        UIParameterConfigController.showAuthToast = true;
                        checkLiveCondition();
                        return;
                    } while (false);

                    postMessage(jsonData.mJsonData.toString());
                }
            });

        }


        /**
         * Called on the main thread by roleBroadcastHandler after the role fields have already
         * been updated. An ok result re-evaluates the live conditions; anything else is reported
         * as type 5.
         */
        private void onRoleChanged( JsonData jsonData) {
            Log.debug("TAG_CHOOSE_CHANNEL", "房间角色变化广播 onRecBroadcastUserRoleChangeBg onResponse = " + jsonData.mJsonData.toString(), true);
                if (RoomResultChecker.isEnterRoomResultOk(jsonData)) {
                    checkLiveCondition();
                } else {
                    postMessage(jsonData.mJsonData.toString());
                }
        }

        private synchronized boolean containsGameUid(int uid) {
            if (this.gameUids == null) {
                return false;
            }

            return this.gameUids.contains(uid);
        }

        /**
         * canLive is true when authority is above zero and either the sub-channel role is at least
         * 500 or the user's uid is in gameUids. Example: authority 1, role 400, uid listed gives
         * true; authority 1, role 400, uid not listed gives false; authority 0 gives false
         * whatever the role. The result is posted as type 4.
         */
        private void checkLiveCondition() {


            boolean bRoomAuthority = channelAuthority > 0;
            boolean bUserChannelLimit = currentSubcidRole >= 500;
            boolean bGameLive = containsGameUid(Integer.valueOf(UInfoController.getInstance().uid));

            boolean canLive;
            if (!bRoomAuthority || !(bUserChannelLimit || bGameLive)) {
                canLive = false;
            } else {
                canLive = true;
            }


            Logger.info("TAG_START_LIVE", "开播条件判断是否满足-->bRoomAuthority = " + bRoomAuthority + " bUserChannelLimit = " + bUserChannelLimit + "--userChannelLimits = " + (currentSubcidRole) + " bGameLive = " + bGameLive);
           EventBus.getDefault().post(new LiveRoleEvent(canLive, 4));
        }

        /**
         * The set is created even when the input is then dropped. Uids are merged only if roomId
         * still matches RoomInfo's current room. Nothing is ever cleared here, so earlier entries
         * persist.
         */
        private synchronized void addGameUids(int roomId, HashSet<Integer> uids) {
            if (this.gameUids == null) {
                this.gameUids = new HashSet<>();
            }

            if (roomId != RoomInfo.getInstance().getRoomId() || uids == null) {
                return;
            }

            this.gameUids.addAll(uids);
        }


        /**
         * Same rules as addGameUids, applied to the video-uid set.
         */
        private synchronized void addVideoUids(int roomId, HashSet<Integer> uids) {
            if (this.videoUids == null) {
                this.videoUids = new HashSet<>();
            }

            if ( roomId != RoomInfo.getInstance().getRoomId() || uids == null) {
                return;
            }

            this.videoUids.addAll(uids);
        }

    }



    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LiveRoleController instance;
    private RoomEnterController roomEnterController;

    /**
     * Written by a successful room entry and by role broadcasts. Read by checkLiveCondition and
     * canStartLive.
     */
    public int currentSubcidRole = 0;
    public int rootcidRole = 0;

    /**
     * Replaced wholesale when requestMyLiveRole parses a response; emptied by release.
     */
    public List<LiveRoleModel> myLiveRoles = new ArrayList<>();

    /**
     * The two 514 broadcasts share roleBroadcastHandler. The 513 broadcast copies config values
     * into MicQueueManager and posts MicQueueEvent 6, but only when a config object is present.
     */
    public LiveRoleController() {
        TcpHelper.getInstance().recvBroadcast("LiveRole", (short) 514, (short) -16383, false, roleBroadcastHandler);
        TcpHelper.getInstance().recvBroadcast("LiveRole", (short) 514, (short) -16380, false, roleBroadcastHandler);

        TcpHelper.getInstance().recvBroadcast("LiveRole", (short) 513, (short) -16381, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String respName, short sid, short cid, JsonData jsonData) {
                JSONObject config = jsonData.mJsonData.optJSONObject("config");
                if (config != null){
                    MicQueueManager.getInstance().remainingTime = config.optInt("259");
                    // The default of 1 means a missing key leaves dirty false; only an explicit 0
                    // sets it true.
                    MicQueueManager.getInstance().dirty = config.optInt("4104", 1) == 0;
                    EventBus.getDefault().post(new MicQueueEvent(6));
                }

            }
        });
    }

    /**
     * Because release sets instance back to null, the next call builds a new controller, which
     * registers its broadcast handlers again.
     */
    public static LiveRoleController getInstance() {
        if (instance == null) {
            synchronized (LiveRoleController.class) {
                if (instance == null) {
                    instance = new LiveRoleController();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the roles, unregisters the inner controller, cancels its authority broadcast by name,
     * and drops both references so that getInstance rebuilds everything from scratch.
     */
    @Override
    protected void release() {
        if (myLiveRoles != null) {
            myLiveRoles.clear();
        }
        if (roomEnterController != null) {
            EventBus.getDefault().unregister(roomEnterController);
            TcpHelper.getInstance().cancel("recBroadcastRoomLiveAuthority");
        }
        roomEnterController = null;
        instance = null;
    }

    /**
     * Repeat calls keep the existing inner controller, so its EventBus and broadcast registrations
     * happen only once per instance.
     */
    public void initRoomController() {
        if (roomEnterController != null) {
            return;
        } else {
            roomEnterController = new RoomEnterController();
        }
    }

    /**
     * Does nothing until initRoomController has run.
     */
    public void enterRoom(int cid, int rid) {
        if (roomEnterController != null) {
            roomEnterController.enterRoom(cid, rid);
        }
    }

    /**
     * Dispatches on the third handler argument, which matches the command values registered in the
     * constructor. For -16383 it refreshes both roles (optInt gives 0 when a key is missing),
     * posts MicQueueEvent 8 and forwards the data to onRoleChanged on the main thread. For -16380
     * it turns list changes about the current user in the current room into LiveRoleEvents.
     */
    private final TcpResponseHandler roleBroadcastHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String respName, short sid, final short cmd, final JsonData data) {
            switch (cmd) {
                case -16383:
                    currentSubcidRole = data.mJsonData.optInt("role_in_current_subcid");
                    rootcidRole = data.mJsonData.optInt("role_in_rootcid");
                    EventBus.getDefault().post(new MicQueueEvent(8));
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked inside the runnable because the inner controller may not
                            // exist yet, or may have been released by the time this runs.
                            if (roomEnterController != null) {
                                roomEnterController.onRoleChanged(data);
                            }
                        }
                    });

                    break;

                case -16380:
                    // The default of -1 means a response without a result field is ignored.
                    if (data.mJsonData.optInt("result", -1) == 0) {
                        int uid = StringUtils.toInt(UInfoController.getInstance().uid);
                        int v_uid = data.mJsonData.optInt("dstuid");
                        int roomid = data.mJsonData.optInt("roomid");
                        if ((uid == v_uid) && (roomid == RoomInfo.getInstance().getRoomId())) {
                            int t = data.mJsonData.optInt("type");
                            int enable = data.mJsonData.optInt("enable");

                            // type 1 becomes a game-list change (event 2), and a disable also
                            // posts a payload-less event 1. type 0 becomes a video-list change
                            // (event 3). Any other type posts nothing.
                            if (t == 1) {
                                LiveUidListChangeBc bc = new LiveUidListChangeBc(roomid, uid, enable);
                                EventBus.getDefault().post(new LiveRoleEvent(bc, 2));
                               if (enable == 0) {
                                   EventBus.getDefault().post(new LiveRoleEvent(1));
                                }
                            } else if (t == 0) {
                                LiveUidListChangeBc bc = new LiveUidListChangeBc(roomid, uid, enable);
                                EventBus.getDefault().post(new LiveRoleEvent(bc, 3));
                            }
                        }
                    }

                    break;
            }
        }
    };


    /**
     * Sends a 9/5 request. On result 0 with a data array, the parsed list replaces myLiveRoles; if
     * parsing throws, the exception is logged and the old list is kept. The caller's callback is
     * then forwarded the same response, and timeouts are forwarded too.
     */
    public void requestMyLiveRole(final TcpResponseHandler callback) {
        Logger.info("TAG_START_LIVE", "reqMyLiveRole");
        TcpHelper.getInstance().send("LiveRole", (short) 9, (short) 5, new JsonData(), true, new TcpResponseHandler() {
            @Override
            public void onResponse(String respName, short cmd, short reqId, JsonData json) {
                Logger.info("TAG_START_LIVE", "reqMyLiveRole-->" + json.toString());
                try {
                    if (json.mJsonData.optInt("result", -1) == 0) {
                        JSONArray data = json.mJsonData.optJSONArray("data");
                        if (data != null) {
                            myLiveRoles = JsonModel.parseArray(data, LiveRoleModel.class);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG_LIVE_SETTING", "reqMyLiveRole parse exception" + json.toString(), true);
                }

                if (callback != null) {
                    callback.onResponse(respName, cmd, reqId, json);
                }
            }

            @Override
            public void onTimeout(String respName, short cmd, short reqId) {
                super.onTimeout(respName, cmd, reqId);

                Logger.info("TAG_START_LIVE", "reqMyLiveRole time out");
                if (callback != null) {
                    callback.onTimeout(respName, cmd, reqId);
                }
            }
        });
    }

    /**
     * Sends a 514/15 request and builds sets from the videouids and gameuids arrays. optInt gives
     * 0 for entries that are not numbers. Responses for a room other than RoomInfo's current one
     * are dropped. Results are discarded if initRoomController has not run.
     */
    public void requestRoomLiveUids() {
        TcpHelper.getInstance().send("LiveRole", (short) 514, (short) 15, new JsonData(), true, new TcpResponseHandler() {
            @Override
            public void onResponse(String respName, short cmd, short reqId, JsonData json) {
                if (json == null) {
                    return;
                }

                int roomId = json.mJsonData.optInt("roomid");
                JSONArray videoUids = json.mJsonData.optJSONArray("videouids");
                JSONArray gameUids = json.mJsonData.optJSONArray("gameuids");
                HashSet<Integer> gameHashSet = new HashSet<>();
                HashSet<Integer> videoHashSet = new HashSet<>();
                if (roomId != RoomInfo.getInstance().getRoomId()) {
                    return;
                }

                if (videoUids != null && videoUids.length() > 0) {
                    for (int i = 0; i < videoUids.length(); i++) {
                        videoHashSet.add(videoUids.optInt(i));
                    }
                }

                int index;
                if (gameUids != null && gameUids.length() > 0) {
                    for (index = 0; index < gameUids.length(); ++index) {
                        gameHashSet.add(gameUids.optInt(index));
                    }
                }

                if (roomEnterController != null) {
                    roomEnterController.addGameUids(roomId, gameHashSet);
                    roomEnterController.addVideoUids(roomId, videoHashSet);
                }
            }
        });
    }

    /**
     * True only once a parsed response has supplied at least one role.
     */
    public boolean hasLiveRoles() {
        return (myLiveRoles != null && myLiveRoles.size() > 0);
    }


    /**
     * Rules are checked in order. Logged out returns false. Role 400 in a password room with
     * notice_status 200 or 300 returns true. A login uid equal to role_in_current_subcid returns
     * false. Then role at or below notice_status, role at or below 400, role 500 with notice 450,
     * and notice 600 each return false. Example: role 500, notice 300, no password, different uid
     * returns true; role 500, notice 450 returns false.
     */
    public boolean canStartLive(int notice_status, int role_in_current_subcid) {

        boolean isPassRoom = RoomInfo.getInstance().isPasswordRoom();
        int currentUserRole = getInstance().currentSubcidRole;

        if (!UserSettings.isLoggedIn()) {
            return false;
        }

        if ((currentUserRole == 400) && (isPassRoom) && ((notice_status == 200) || (notice_status == 300) )) {
            return true;
        }

        if (Integer.parseInt(UserSettings.getLoginUid()) == role_in_current_subcid) {
            return false;
        }

        if (currentUserRole <= notice_status) {
            return false;
        }

        if (currentUserRole <= 400) {
            return false;
        }

        if ((currentUserRole == 500) && (notice_status == 450)) {
            return false;
        }

        if (notice_status == 600) {
            return false;

        }

        return true;

    }
}
