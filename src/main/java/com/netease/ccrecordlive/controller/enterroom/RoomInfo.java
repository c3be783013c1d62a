/*
 * Drives entering and leaving one room over TCP from a single shared instance. doEnterRoom
 * registers broadcast handlers, fills a five-slot task list, starts a 12-second timeout and sends
 * the enter request. The enter reply, mic-queue events, the video-url broadcast and the template
 * broadcast each mark one slot, and when all five are set finishEnterRoomTask marks the room
 * entered, calls the password handler and posts a RoomStateEvent. roomId, subcid and the task list
 * are touched from network callbacks, event-bus background threads and a main-looper timeout, so
 * the task methods lock the instance. PasswordController reads a 770 reply and hands typed
 * passwords to the listener.
 */
package com.netease.ccrecordlive.controller.enterroom;

import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.HashUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.activity.choose.tips.ChooseTipsDialog;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.controller.micqueue.MicQueueEvent;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo {
    public interface RoomStateListener {
        void onEnterError();
        void onPasswordEntered(String target, int roomId, int cid, String roomPwd, String channelPwd);
        void onResponse(String target, short cmd, short subCmd, JsonData data);
        void onTimeout();
    }

    public interface RoomPasswordHandler {
        void onEnterResult(int result,boolean retry);
    }

    /**
     * roomCid and topCid are written only by the cid broadcast handler registered in
     * registerCidBroadcast.
     */
    public int roomCid = 0;
    public int topCid = 0;
    /**
     * Created lazily by getSessionId and cleared by sendLeaveRoom, so each new room session sends
     * a fresh id.
     */
    private String sessionId = null;
    public int roomId = 0;
    public int subcid = 0;

    private static volatile RoomInfo instance = null;
    /**
     * Recomputed by the template broadcast; a false value after entry leads to a ROOM_TEMPLATE
     * event.
     */
    private boolean sameTemplate = true;
    private int roleInCurrentSubcid  = 0;

    private String mobileUrl = "";
    private int ccid = 0;

    /**
     * Passed to the password handler as its retry flag; it is true only when entry was restarted
     * by a LoginEvent.
     */
    private boolean loginRetry = false;
    private boolean entered = false;
    /**
     * Five 0/1 flags indexed by the Task constants; it is empty before startEnterRoomTask and
     * after a timeout or reset.
     */
    private List<Integer> taskStatus = new ArrayList();
    private RoomPasswordHandler passwordHandler = null;
    /**
     * Both this and timeoutRunnable are null whenever no timeout is pending.
     */
    private Handler timeoutHandler = null;
    private Runnable timeoutRunnable = null;

    /**
     * Double-checked locking on the class; the field is volatile, so a thread that sees it
     * non-null also sees the constructed object.
     */
    public static RoomInfo getInstance() {
        if (instance == null) {
            synchronized (RoomInfo.class) {
                if (instance == null)
                    instance = new RoomInfo();
            }
        }

        return instance;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSubcid() {
        return subcid;
    }

    public boolean isEntered() {
        return entered;
    }

    /**
     * True when the last 770 reply asked for a room or a channel password.
     */
    public boolean isPasswordRoom() {
        return passwordController.pwdRequired == 1 || passwordController.channelPwdRequired == 1;
    }

    /**
     * Forgets the entered state, the task list and the timeout without sending anything; the
     * leave itself goes through exitRoom.
     */
    public synchronized void reset() {
        entered = false;
        loginRetry = false;
        // Cancels a pending timeout so it cannot report a failure after the reset.
        updateTimeout(false);
        taskStatus.clear();
    }

    public void enterRoom(String target, int roomId, int cid, RoomPasswordHandler handler) {
        // Clearing both flags makes the handler receive retry=false and lets fireTask report
        // success again.
        this.loginRetry = false;
        this.entered = false;
        doEnterRoom(target, roomId, cid, handler);
    }

    public void exitRoom() {
        sendLeaveRoom();
    }

    protected RoomInfo() {
        // Registration lets the two onEvent methods receive MicQueueEvent and LoginEvent.
        EventBusHelper.register(this);
        passwordController=new PasswordController();
    }

    public PasswordController passwordController;

    /**
     * Sends the enter request again with hashed passwords, but registers no broadcasts and does
     * not restart the task list or the timeout, so it relies on the state left by a previous
     * doEnterRoom. Empty passwords are left out of the request, and on a JSONException nothing is
     * sent.
     */
    public void enterRoomWithPassword(String target, final int roomId, final int cid, String roomPwd, String channelPwd)
    {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("roomId", roomId);
            jsonData.mJsonData.put("cid", cid);
            jsonData.mJsonData.put("join_type", "join");
            jsonData.mJsonData.put("room_sessid", getInstance().getSessionId());
            if(StringUtils.isNotEmpty(roomPwd))
                jsonData.mJsonData.put("roomPwd", HashUtils.hash(roomPwd));
            if(StringUtils.isNotEmpty(channelPwd))
                jsonData.mJsonData.put("channelPwd", HashUtils.hash(channelPwd));
            sendEnterRoom(target, jsonData);

        }catch (JSONException e){
            Log.e("EnterRoomStateController", e.getMessage(), true);
        }
    }

    public boolean hasTopCid() {
        return (topCid != 0) ;
    }

    /**
     * Broadcast handlers are registered and the task slots and timeout are set up before the
     * request goes out, so a fast reply or broadcast finds five slots to mark. The start report is
     * sent only after the request.
     */
    private void doEnterRoom(String target, final int roomId, final int cid, RoomPasswordHandler handler) {
        this.passwordHandler = handler;
        registerCidBroadcast();
        registerTemplateBroadcast();
        startEnterRoomTask();
        JsonData jsonData = new JsonData();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
            jsonObject.put("cid", cid);
            jsonObject.put("join_type", "join");
            jsonObject.put("room_sessid", getInstance().getSessionId());
            jsonData.mJsonData = jsonObject;
        } catch (Exception e) {
            Log.e("TAG_ENTER_ROOM", "enterRoom param error, roomId " + roomId + ", channelId " + cid, true);
            e.printStackTrace();
            return;
        }

        sendEnterRoom(target, jsonData);

        ReportUtils.reportBeginJoinRoom(AppContext.getInstance(), "game", String.valueOf(roomId), String.valueOf(cid), "");
    }

    private void sendEnterRoom(String target, JsonData jsonData) {
        // Command 512, subcommand 1. A non-zero result becomes an error code through
        // finishEnterRoomTask(false, 0, result), which yields 0*1000+result, so a reply with
        // result 770 reports 770. A parse exception is only logged and marks no task, so the
        // 12-second timeout ends that attempt.
        TcpHelper.getInstance().send(target, (short) 512, (short) 1, jsonData, true, new TcpResponseHandler(){
            @Override
            public void onResponse(String target, short cmd, short subCmd, JsonData data)
            {
                // Registered again on every enter reply, before the result is checked.
                registerRoomVideoListener();
                if (listener != null)
                    listener.onResponse(target, cmd, subCmd, data);
                try {
                    int result = data.mJsonData.optInt("result", -1);
                    Log.info("TAG_ENTER_ROOM", "enterRoom result: " + result + ", json " + data.toString(), true);
                    if (result == 0) {
                        onEnterRoomSuccess(data.mJsonData);
                    } else {
                        finishEnterRoomTask(false, 0, result);
                        ReportUtils.reportJoinRoomRes(AppContext.getInstance(), "game", String.valueOf(result), String.valueOf(roomId), String.valueOf(subcid), "");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TAG_ENTER_ROOM", "enter room response parse exception" + data, true);
                }
            }
            @Override
            public void onTimeout(String target, short cmd, short subCmd){
                if (listener != null)
                    listener.onTimeout();
                // A request timeout from the TCP layer gives errorCode 0*1000+999 = 999.
                finishEnterRoomTask(false, 0, 999);
                ReportUtils.reportJoinRoomRes(AppContext.getInstance(), "game", String.valueOf(999), String.valueOf(roomId), String.valueOf(subcid), "");
                ReportUtils.reportEnterRoomFailed(AppContext.getInstance(), "game", String.valueOf(roomId), String.valueOf(subcid), "",
                        "enter room time out", String.valueOf(-1001));
            }
        });
    }

    public RoomStateListener listener;
    public void setListener(RoomStateListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sends subcommand 2 with the current roomId, then clears roomId, subcid and the session id
     * and cancels outstanding requests for this target. It does not touch entered or the task
     * list; reset does that. If building the request fails, the ids are kept.
     */
    private void sendLeaveRoom() {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("roomId", roomId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        TcpHelper.getInstance().send("EnterRoomStateController", (short) 512, (short) 2, jsonData, true, null);
        roomId = 0;
        subcid= 0;
        sessionId = null;
        TcpHelper.getInstance().cancel("EnterRoomStateController");
    }

    /**
     * Marks enterTask before it reads roomId and subcid from the reply. A non-zero torid that
     * differs replaces roomId, so roomId 100 with torid 200 ends as 200.
     */
    private void onEnterRoomSuccess(JSONObject jsonData) {
        if (jsonData == null)
            return;
        RoomUserListController.getInstance().init();
        fireTask(Task.enterTask);
        roomId = jsonData.optInt("roomId", 0);
        int torid = jsonData.optInt("torid");
        if (torid != 0 && roomId != torid)
            roomId = torid;
        subcid = jsonData.optInt("subcid", 0);
        roleInCurrentSubcid = jsonData.optInt("role_in_current_subcid", 0);
        sameTemplate = true;
        //重置连麦队列
        MicQueueManager.getInstance().reset();
        // 请求通道的状态信息
        sendChannelState();
        //请求房间麦上的人有哪些
        LiveRoleController.getInstance().requestRoomLiveUids();

        ReportUtils.reportJoinRoomRes(AppContext.getInstance(), "game", String.valueOf(0), String.valueOf(roomId), String.valueOf(subcid), "");
    }

    /**
     * Uses the same command pair that registerTemplateBroadcast listens on. The keys here are
     * lowercase roomid/channelid, unlike the enter request.
     */
    private void sendChannelState() {
        JsonData jsonData = new JsonData();
        JSONObject data = new JSONObject();
        try {
            data.put("roomid", roomId);
            data.put("channelid", subcid);
            jsonData.mJsonData = data;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        TcpHelper.getInstance().send("EnterRoomStateController", (short) 0xa03b, (short) 0x7, jsonData, true, null);
    }

    /**
     * Listens on the same command pair that queryRoomVideo sends on. Only a result of 0 stores
     * mobileUrl and ccid and marks roomVideoUrlTask; other results leave the slot unset.
     */
    private void registerRoomVideoListener(){
        TcpHelper.getInstance().recvBroadcast("EnterRoomStateController", (short)(0x1800), (short)(0x0f), true, new TcpResponseHandler(){
            @Override
            public void onResponse(String target, short cmd, short seq, JsonData data)
            {
                try {
                    int result = data.mJsonData.optInt("result", -1);
                    Log.info("TAG_ENTER_ROOM", "queryRoomVideo result: " + result + ", json " + data.toString(), false);
                    if (result == 0) {
                        mobileUrl = data.mJsonData.optString("mobileurl");
                        ccid = data.mJsonData.optInt("ccid", 0);
                        fireTask(Task.roomVideoUrlTask);
                    }
                }catch (Exception e) {
                    Log.e("TAG_ENTER_ROOM", "enter room response parse exception" + data, true);
                }
            }
        });
    }

    public void queryRoomVideo(String sid, int roomId, int cid, TcpResponseHandler callback){
        JsonData jsonData = new JsonData();
        JSONObject data = new JSONObject();
        try {
            data.put("roomId", roomId);
            data.put("cid", cid);
            jsonData.mJsonData = data;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        TcpHelper.getInstance().send(sid, (short)(0x1800), (short)(0x0f), jsonData, true, callback);
    }

    /**
     * Returns true only when result is 0, status is 0 and ccid differs from the user's own ccid.
     * For example, status 0 with ccid 123 and own ccid 456 gives true, and own ccid 123 gives
     * false. A missing status defaults to 1 and gives false, as do a non-zero result and any
     * exception.
     */
    public boolean checkRoomStatus(JsonData json)
    {
        try {
            int result = json.mJsonData.optInt("result", -1);
            Log.info("TAG_CHOOSE_CHANNEL", "queryRoomVideo result: " + result + ", json " + json.toString(), false);
            if (result == 0) {
                int ccid = json.mJsonData.optInt("ccid", -1);
                int status = json.mJsonData.optInt("status", 1);
                if (status == 0 && ccid == StringUtils.toInt(UInfoController.getInstance().ccid)) {
                    Log.info("TAG_CHOOSE_CHANNEL", "有视频，并且cid是自己，那么就默认房间状态不忙录",false);
                    return false;
                }
                return  status== 0 ;
            }
        }catch (Exception e) {
            Log.e("TAG_CHOOSE_CHANNEL", "enter room response parse exception" + json, true);
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MicQueueEvent e) {
        if (e.type == 1) {
            fireTask(Task.OldQueueTask);
        } else if (e.type == 3) {
            fireTask(Task.MicQueueTask);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent e) {
        // Acts only after a successful login while both roomId and subcid are non-zero, which
        // means an enter succeeded and no leave has cleared them since.
        if (e == null || !e.isLoginSucceeded() || this.roomId == 0 || this.subcid == 0)
            return;
        this.entered = false;
        // Code 0 re-enters the same room and channel with the stored handler and loginRetry set.
        // Any other code leaves the room.
        if (e.code == 0) {
            this.loginRetry = true;
            doEnterRoom("EnterRoomStateController", this.roomId, this.subcid, this.passwordHandler);
        } else {
            sendLeaveRoom();
        }
    }

    /**
     * Resets all five slots to 0 and restarts the 12-second timeout; fireTask relies on the list
     * having five entries.
     */
    private synchronized void startEnterRoomTask() {
        this.taskStatus.clear();
        Log.info("TAG_ENTER_ROOM", "startEnterRoomTask", true);
        for (int i = 0; i < 5; i++)
            this.taskStatus.add(0);
        updateTimeout(true);
    }

    /**
     * Indexes outside 0..4, or any index while the list is empty, are ignored. Success is reported
     * only while entered is false, so fires after a successful entry report nothing.
     */
    private synchronized void fireTask(int task) {
        Log.info("TAG_ENTER_ROOM", "fireEnterRoomTask " + task, true);
        if (task >= 0 && task < 5 && task < this.taskStatus.size())
            this.taskStatus.set(task, 1);
        if (!this.entered && allTasksDone())
            finishEnterRoomTask(true, 0, 0);
    }

    /**
     * Indices into taskStatus; they must stay within 0..4 to match the literal 5 used by the task
     * methods.
     */
    private static final class Task {
        public static final int enterTask = 0;
        public static final int OldQueueTask = 1;
        public static final int MicQueueTask = 2;
        public static final int roomVideoUrlTask = 3;
        public static final int roomTemplateTask = 4;
    }

    private synchronized boolean allTasksDone() {
        // An empty list, as before start or after a timeout, counts as not done.
        if (this.taskStatus.size() < 5)
            return false;
        for (int i = 0; i < 5; i++) {
            if (this.taskStatus.get(i) == 0)
                return false;
        }
        return true;
    }

    /**
     * On success errorCode stays 0 and entered becomes true. On a timeout (taskId -1) the code is
     * index*1000+999 of the first unfinished slot, so a missing video url (slot 3) gives 3999, and
     * it is -1 if none is unfinished. The list is then cleared so later fires cannot complete. A
     * failure for slots 0..4 gives taskId*1000+taskResult, and any other taskId gives -2. Either
     * way, the handler and a type 1 event receive the same code.
     */
    private synchronized void finishEnterRoomTask(boolean suc, int taskId, int taskResult) {
        int errorCode = 0;
        updateTimeout(false);
        Log.info("TAG_ENTER_ROOM", "enterRoomTaskDone, suc? " + suc + ", task " + taskId + ", failcode " + taskResult, true);
        if (!suc) {
            if (taskId == -1) {
                // timeout: report the first task that has not finished
                errorCode = -1;
                for (int i = 0; i < 5; i++) {
                    if (this.taskStatus.get(i) == 0) {
                        errorCode = i * 1000 + 999;
                        break;
                    }
                }
                this.taskStatus.clear();
            } else if (taskId >= 0 && taskId < 5) {
                errorCode = taskId * 1000 + taskResult;
            } else {
                errorCode = -2;
            }
        } else {
            this.entered = true;
        }
        if (this.passwordHandler != null)
            this.passwordHandler.onEnterResult(errorCode, this.loginRetry);
        RoomStateEvent event = new RoomStateEvent(1);
        event.code = errorCode;
        EventBus.getDefault().post(event);
    }

    /**
     * Starting first cancels any pending timeout, so each start restarts the full 12 seconds. The
     * runnable runs on the main looper and, under the lock, does nothing unless it is still the
     * current runnable, which covers a run already queued when it was cancelled.
     */
    private synchronized void updateTimeout(boolean start) {
        if (start) {
            updateTimeout(false);
            if (this.timeoutHandler != null)
                return;
            if (this.timeoutRunnable != null)
                return;
            this.timeoutHandler = new Handler(Looper.getMainLooper());
            this.timeoutRunnable = new Runnable() {
                public void run() {
                    synchronized (RoomInfo.this) {
                        if (RoomInfo.this.timeoutRunnable != this)
                            return;
                        RoomInfo.this.finishEnterRoomTask(false, -1, 0);
                    }
                }
            };
            this.timeoutHandler.postDelayed(this.timeoutRunnable, 12000L);
        } else {
            if (this.timeoutHandler != null && this.timeoutRunnable != null)
                this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
            this.timeoutRunnable = null;
            this.timeoutHandler = null;
        }
    }

    /**
     * When level2_cid is non-zero, topCid becomes cid and roomCid becomes level2_cid; for example
     * level1 10, level2 20 and cid 5 give topCid 5 and roomCid 20. When only level1_cid is set,
     * topCid is 0 and roomCid is cid. When neither is set, both are 0.
     */
    private void registerCidBroadcast(){
        TcpHelper.getInstance().recvBroadcast("EnterRoomStateController", (short)(512), (short)(0x5e), true, new TcpResponseHandler(){
            @Override
            public void onResponse(String sid, short cmd, short seq, JsonData json)
            {
                if(seq == 0x5e) {
                    int cid1 = json.mJsonData.optInt("level1_cid");
                    int cid2 = json.mJsonData.optInt("level2_cid");
                    int cid = json.mJsonData.optInt("cid");
                    if (cid2 != 0) {
                        topCid = cid ;
                        roomCid = cid2;
                    } else if (cid1 != 0) {
                        topCid = 0;
                        roomCid = cid ;
                    } else {
                        topCid = 0;
                        roomCid = 0;
                    }
                }
            }
        });
    }

    /**
     * sameTemplate is true only when channelID equals subcid and transformerID is 1 or 4. While
     * entry is incomplete, any result-0 reply marks roomTemplateTask. Once all tasks are done, a
     * differing template posts a ROOM_TEMPLATE event instead. A reply without a data object throws
     * inside the try and is only logged.
     */
    private void registerTemplateBroadcast(){
        TcpHelper.getInstance().recvBroadcast("EnterRoomStateController", (short)(0xa03b), (short)(0x07), true, new TcpResponseHandler(){
            @Override
            public void onResponse(String sid, short cmd, short seq, JsonData json)
            {
                try {
                    int result = json.mJsonData.optInt("result", -1);
                    Log.info("TAG_ENTER_ROOM", "RoomTemplate result: " + result + ", json " + json.toString(), false);
                    if (result == 0) {
                        JSONObject jsonObject = json.mJsonData.optJSONObject("data");
                        int templateId = jsonObject.optInt("transformerID", -1);
                        int channelId = jsonObject.optInt("channelID");
                        sameTemplate = (subcid == channelId) && (templateId == 1 || templateId == 4);
                        if (allTasksDone()) {
                            if (!sameTemplate)
                            {
                                Log.info("TAG_ENTER_ROOM", "change template!! ", false);
                                RoomStateEvent event = new RoomStateEvent(RoomStateEvent.ROOM_TEMPLATE);
                                EventBus.getDefault().post(event);
                            }
                        } else
                            fireTask(Task.roomTemplateTask);
                    }
                }catch (Exception e) {
                    Log.e("TAG_ENTER_ROOM", "RoomTemplate response parse exception" + json, true);
                }
            }
        });
    }

    public String getSessionId() {
        if (this.sessionId == null)
            this.sessionId = UUID.randomUUID().toString();
        return this.sessionId;
    }

    /**
     * Inner class, so it reads the outer listener when it reports errors or entered passwords.
     */
    public class PasswordController {

        /**
         * A value of 1 means the password is required. Both flags hold the values from the last
         * 770 reply, and other results leave them unchanged.
         */
        protected int pwdRequired=0;

        protected int channelPwdRequired=0;

        public void initData(final JsonData json) {
            try {
                // A missing result reads as -1 and takes the error branch.
                final int resp = json.mJsonData.optInt("result", -1);
                final String reason = json.mJsonData.optString("reason", "未知异常");
                if (770 == resp) {

                    pwdRequired = json.mJsonData.optInt("pass_word");
                    channelPwdRequired = json.mJsonData.optInt("join_channel_need_pwd");

                } else {
                    // The toast and the listener callback run on the main thread; the toast shows
                    // the reason followed by the code in parentheses, e.g. reason text with result
                    // 5 shows as text(5).
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("TAG_CHOOSE_CHANNEL", "enter room err..." + json.mJsonData.toString(),true);
                            UITools.showToast(AppContext.getInstance(), reason + "(" + resp + ")", 0);
                            if(listener != null)
                                listener.onEnterError();
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG_CHOOSE_CHANNEL", "PwdController initData err = " + e.toString(),true);

            }

        }

        /**
         * Shows the dialog only when a flag is 1. On confirm it forwards the typed passwords to
         * the listener with the same target, room and channel, and does nothing if no listener is
         * set.
         */
        public void showPasswordDialog(final String subsid, final int roomId, final int channelId) {
            if (pwdRequired == 1 || channelPwdRequired == 1) {  // 需要密码
                ChooseTipsDialog.showPasswordDialog(pwdRequired, channelPwdRequired,
                        new ChooseTipsDialog.PasswordListener() {
                        @Override
                        public void onConfirm(String pwd, String cpwd) {
                            if(listener != null)
                                listener.onPasswordEntered(subsid, roomId, channelId, pwd, cpwd);
                        }
                });

            }
        }
    }



}
