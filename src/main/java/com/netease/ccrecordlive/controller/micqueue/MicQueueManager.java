/*
 * Keeps a process-wide copy of the current sub-channel's mic queue and its paused, blocked and
 * voice-mode state, and sends queue commands through TcpHelper. Queue lists reach micListHandler,
 * both as broadcasts registered in the constructor and as replies to queryMicList. That handler
 * rebuilds micList, finds the user's own evtid, restarts the top user's countdown and posts
 * MicQueueEvents. Command methods such as setPaused or moveMic only send requests, and local state
 * changes only when a handler receives data. A single Timer runs at most one countdown task at a
 * time, and startTimer, stopTimer and that task share this object's monitor.
 */
package com.netease.ccrecordlive.controller.micqueue;

import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类负责管理连麦的核心逻辑，维护用户麦序
 */

public class MicQueueManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile MicQueueManager instance;

    public boolean dirty = false;
    /**
     * The user's own evtid in the last parsed list. It is 0 when the user's uid was not in that
     * list, and after reset or a mode change.
     */
    public int currentEventId = 0;
    /**
     * Seconds left for the top entry. It is set from that entry's interval and lowered by one on
     * each timer tick.
     */
    public int remainingTime = 0;
    public boolean isPaused;
    public boolean isBlocked;
    /**
     * Voice mode of the sub-channel. reset sets it to 3; channelModeHandler and voiceModeHandler
     * overwrite it.
     */
    public int mode;
    /**
     * Cleared and refilled in place by micListHandler and emptied by channelModeHandler. It is
     * never reassigned in the code shown, so callers that keep the reference see later updates.
     */
    public List<MicQueueUserModel> micList = new ArrayList<>();
    /**
     * Becomes true after the first successful list parse, so OPEN_MIC_QUEUE_TOP is posted once
     * until reset or resetFirstLoaded clears it.
     */
    private boolean firstLoaded;
    /**
     * One Timer thread is reused for every countdown. Cancelling a task leaves the Timer usable
     * for the next schedule.
     */
    private Timer timer = new Timer();
    /**
     * Non-null while a countdown is scheduled. It is read and written only under this object's
     * monitor.
     */
    private TimerTask timerTask;

    private MicQueueManager() {
        // The handlers are registered once, when the singleton is first built. micListHandler
        // serves two of the three registrations.
        TcpHelper.getInstance().recvBroadcast("MicQueue", (short) 0x0205, (short) 17, true, micListHandler);
        TcpHelper.getInstance().recvBroadcast("MicQueue", (short) 0x0205, (short) -16380, true, channelModeHandler);
        TcpHelper.getInstance().recvBroadcast("MicQueue", (short) 0x1800, (short) 7, true, micListHandler);
    }

    public static MicQueueManager getInstance() {
        if (instance == null) {
            synchronized (MicQueueManager.class) {
                if (instance == null) {
                    instance = new MicQueueManager();
                }
            }
        }
        return instance;
    }

    public int getMicCount() {
        if (micList != null) {
            return micList.size();
        }
        return 0;
    }

    public MicQueueUserModel getTopUser() {
        if (micList != null && micList.size() > 0) {
            return micList.get(0);
        }
        return null;
    }

    /**
     * Returns the string "0", not null, when the queue is empty or the top uid is empty.
     */
    public String getTopUid() {
        if (micList != null && micList.size() > 0 && StringUtils.isNotEmpty(micList.get(0).uid)) {
            return micList.get(0).uid;
        }
        return "0";
    }

    /**
     * A non-null requestHandler receives the reply instead of micListHandler, so that reply does
     * not rebuild micList. Passing null falls back to micListHandler.
     */
    public void requestMicList(TcpResponseHandler requestHandler) {
        // 子线程请求
        queryMicList(requestHandler, "requestMicListBg");
    }

    /**
     * 重置连麦管理器
     */
    public void reset() {
        // Clearing firstLoaded makes the next parsed list post OPEN_MIC_QUEUE_TOP again. Then the
        // list and voice mode are re-queried, with replies going to micListHandler and
        // voiceModeHandler.
        firstLoaded = false;
        mode = 3;
        currentEventId = 0;
        queryMicList(null, null);
        requestVoiceMode();
    }

    public void appendMic(int[] eids) {
        // Uses AppContext's currentChannelId as cid, where the other requests use RoomInfo's
        // sub-channel id. A null eids array throws inside the try, so the exception is printed and
        // nothing is sent.
        JsonData json = new JsonData();
        try {
            JSONArray eidlist = new JSONArray();
            for (int i = 0; i < eids.length; i++) {
                eidlist.put(i, eids[i]);
            }
            json.mJsonData.put("cid", AppContext.getInstance().currentChannelId);
            json.mJsonData.put("eidlist", eidlist);
            TcpHelper.getInstance().send("appendMic", (short) 0x0205, (short) 21, json, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetFirstLoaded() {
        firstLoaded = false;
    }

    /**
     * Same command ids as sendMicRequest, but with a fixed "MicQueue" tag and a different send
     * flag.
     */
    public void requestQueue(TcpResponseHandler handler) {
        JsonData json = new JsonData();
        int cid = RoomInfo.getInstance().getSubcid();
        int roomId = RoomInfo.getInstance().getRoomId();
        try {
            json.mJsonData.put("cid", cid);
            json.mJsonData.put("roomId", roomId);
            TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 0x0010, json, false, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the caller choose the tag; the cid and roomId payload is the same as in requestQueue.
     */
    public void sendMicRequest(String  action, TcpResponseHandler handler) {
        JsonData json = new JsonData();
        int cid = RoomInfo.getInstance().getSubcid();
        int roomId = RoomInfo.getInstance().getRoomId();

        try {
            json.mJsonData.put("cid", cid);
            json.mJsonData.put("roomId", roomId);
            TcpHelper.getInstance().send(action, (short) 0x0205, (short) 0x0010, json, true, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestMicDetail(TcpResponseHandler requestHandler) {
        JsonData json = new JsonData();
        int cid = RoomInfo.getInstance().getSubcid();
        try {
            json.mJsonData.put("cid", cid);
            // Sends currentEventId, which is 0 when the user was not in the last parsed list.
            json.mJsonData.put("evtid", currentEventId);
            TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 18, json, false, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPaused(boolean paused, TcpResponseHandler requestHandler) {
        JsonData json = new JsonData();
        try {
            // The server flag is 1 or 0. isPaused itself changes only when a later list arrives
            // carrying is_paused.
            json.mJsonData.put("paused", paused ? 1 : 0);
            TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 19, json, false, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBlocked(boolean blocked, TcpResponseHandler requestHandler) {
        JsonData json = new JsonData();
        try {
            json.mJsonData.put("blocked", blocked ? 1 : 0);
            TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 23, json, false, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same command and payload as setBlocked; only the tag and the send flag differ.
     */
    public void setBlockedBg(boolean blocked, TcpResponseHandler requestHandler) {
        JsonData json = new JsonData();
        try {
            json.mJsonData.put("blocked", blocked ? 1 : 0);
            TcpHelper.getInstance().send("blockMicQueueBg", (short) 0x0205, (short) 23, json, true, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveMic(int evtid, int offset, TcpResponseHandler requestHandler) {
        int cid = RoomInfo.getInstance().getSubcid();
        JsonData json = new JsonData();
        try {
            json.mJsonData.put("cid", cid);
            json.mJsonData.put("evtid", evtid);
            json.mJsonData.put("offset", offset);
            TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 20, json, false, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeMic(int evtid, TcpResponseHandler requestHandler) {
        int cid = RoomInfo.getInstance().getSubcid();
        // The server takes a list of evtids, but this method always sends a one-element list.
        JSONArray evtlist = new JSONArray();
        JsonData json = new JsonData();
        try {
            evtlist.put(0, evtid);
            json.mJsonData.put("cid", cid);
            json.mJsonData.put("evtlist", evtlist);
            TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 22, json, false, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryMicList(TcpResponseHandler handler, String tag) {
        JsonData json = new JsonData();
        int cid = RoomInfo.getInstance().getSubcid();
        int roomId = RoomInfo.getInstance().getRoomId();
        try {
            json.mJsonData.put("cid", cid);
            json.mJsonData.put("roomId", roomId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG_MICQUEUE", "query micqueue list error, roomId " + roomId + ", channelId " + cid, true);
            return;
        }
        // With a null handler the reply goes to micListHandler and rebuilds the shared state. A
        // null tag falls back to "MicQueue".
        TcpHelper.getInstance().send(tag == null ? "MicQueue" : tag, (short) 0x0205, (short) 17, json, true, handler == null ? micListHandler : handler);
    }

    private void requestVoiceMode() {
        JsonData json = new JsonData();
        int cid = RoomInfo.getInstance().getSubcid();
        try {
            JSONArray cidlist = new JSONArray();
            cidlist.put(cid);
            json.mJsonData.put("cidList", cidlist);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG_MICQUEUE", "query voice mode error, channelId " + cid, true);
            return;
        }
        // The reply goes to voiceModeHandler, which picks this cid's entry out of modeMap.
        TcpHelper.getInstance().send("MicQueue", (short) 0x0205, (short) 9, json, true, voiceModeHandler);
    }

    /**
     * 开启麦时倒计时，麦序暂停时停止计时
     */
    private synchronized void startTimer() {
        // A paused queue cancels any running countdown and schedules nothing, so remainingTime
        // stays frozen until a later list starts it again.
        if (isPaused) {
            Log.debug("TAG_MICQUEUE", "'paused' mic and abandon timing!!", false);
            stopTimer();
            return;
        }
        // If a task is already running it is kept. It reads remainingTime on each tick, so a
        // caller that just overwrote remainingTime restarts the count from the new value without
        // rescheduling.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (MicQueueManager.this) {
                        // The task posts first, then decrements. For example, remainingTime 3
                        // posts 3, 2 and 1 at 0, 1 and 2 seconds, and at 3 seconds the task stops
                        // itself.
                        if (remainingTime > 0) {
                            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.UPDATE_MIC_TIME, remainingTime));
                            remainingTime--;
                        } else {
                            stopTimer();
                        }
                    }
                }
            };
            // Runs the first tick immediately, then about once every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * 停掉倒计时的timer
     */
    private synchronized void stopTimer() {
        Log.debug("TAG_MICQUEUE", "stop mic timer >>> micTime: " + remainingTime, false);

        // Called from inside the task while it holds the same monitor, which is re-entrant.
        // Nulling the field lets the next startTimer schedule a fresh task.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private TcpResponseHandler micListHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String cmd, short sid, short cid, JsonData jsonData) {
            Log.debug("TAG_MICQUEUE", "recv micqueue message" + jsonData.mJsonData.toString(), false);
            // Computed from the previous currentEventId and list before either is rebuilt. It is
            // compared with the new state further down.
            boolean isTopUser = isTopUser(currentEventId);
            int channelId = RoomInfo.getInstance().getSubcid();
            int roomId = RoomInfo.getInstance().getRoomId();
            JSONObject json = jsonData.mJsonData;
            // A missing result counts as -1, so the message is ignored.
            if (json.optInt("result", -1) == 0) {
                // A room or sub-channel mismatch is only logged; the list is still applied.
                if (roomId != json.optInt("room_id") || channelId != json.optInt("subcid")) {
                    Log.e("TAG_MICQUEUE", "micqueue list, wrong room " + roomId + " " + channelId + ", json " + jsonData.mJsonData.toString(), true);
                }
                boolean blocked = json.optInt("is_block") == 1;
                boolean paused = json.optInt("is_paused") == 1;
                // 状态有变化时通知
                if (isBlocked != blocked) {
                    isBlocked = blocked;
                    EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.QUEUE_BLOCKED));
                }
                if (isPaused != paused) {
                    isPaused = paused;
                    EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.ANCHOR_PAUSED));
                }
                JSONArray micJson = json.optJSONArray("mic");
                // Reset before parsing, even when the mic array is absent, so a user missing from
                // the new list ends with 0.
                currentEventId = 0;

                if (micJson != null) {
                    try {
                        // If parsing fails partway, micList keeps only the entries added so far.
                        micList.clear();

                        for (int i = 0; i < micJson.length(); i++) {
                            JSONObject user = (JSONObject) micJson.get(i);
                            MicQueueUserModel vm = new MicQueueUserModel();
                            vm.parseFromJson(user);
                            micList.add(vm);
                            // 处理用户自己的evtid
                            if (UInfoController.getInstance().uid.equals(vm.uid)) {
                                // If the user's uid appears more than once, the last match wins.
                                currentEventId = StringUtils.toInt(vm.evtid);
                            }
                            if (i == 0) {
                                // Only the first entry drives the countdown. For example, a top
                                // interval of 60 posts 60 down to 1, one value per second, unless
                                // the queue is paused. An empty array leaves any running countdown
                                // untouched.
                                remainingTime = vm.interval;
                                startTimer();
                                FansGroupManager.getInstance().fetchFansGroup(vm.uid);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("TAG_MICQUEUE", "mic queue list parse error ,json " + jsonData.mJsonData.toString(), true);
                        // Returning here skips the OPEN_MIC_QUEUE_TOP, REFRESH_LIST and
                        // NORMAL_USER posts for this message.
                        return;
                    }
                    if (!firstLoaded) {
                        Log.debug("TAG_MICQUEUE", "first get mic top", false);
                        firstLoaded = true;
                        EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.OPEN_MIC_QUEUE_TOP));
                    }
                    EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.REFRESH_LIST));
                }
                // Posts NORMAL_USER when the user was on top before this message and no longer is.
                // For example, with own evtid 12 and an old top evtid "12", a new top evtid "15"
                // makes isTopUser(12) false.
                if (isTopUser) {
                    if (!isTopUser(currentEventId)) {
                        EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.NORMAL_USER));
                    }
                }
            }
        }
    };

    private final TcpResponseHandler channelModeHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String cmd, short sid, short cid, JsonData jsonData) {
            // Here a missing result defaults to 0 and counts as success, unlike micListHandler.
            // Messages for another sub-channel are ignored.
            if (jsonData.mJsonData.optInt("result") == 0 && RoomInfo.getInstance().getSubcid() == jsonData.mJsonData.optInt("cid")) {
                mode = jsonData.mJsonData.optInt("mode");
                currentEventId = 0;
                // A mode change empties the queue locally, clears the own evtid and stops the
                // countdown before QUEUE_CLEARED is posted.
                micList.clear();
                stopTimer();
                EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.QUEUE_CLEARED));
            }
        }
    };

    public TcpResponseHandler voiceModeHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String cmd, short sid, short cid, JsonData jsonData) {
            Log.debug("TAG_MICQUEUE", "recv voice mode " + jsonData.mJsonData.toString(), true);
            int channelId = RoomInfo.getInstance().getSubcid();
            int code = jsonData.mJsonData.optInt("result", -1);
            JSONObject modeMap = jsonData.mJsonData.optJSONObject("modeMap");
            if (code == 0 && modeMap != null) {
                // modeMap is keyed by the channel id as a string. For example, channel 123 with
                // {"123":2} sets mode 2 and posts PARTY_CHANGE. A missing key gives -1, and any
                // value of 0 or less is ignored.
                int requestVoiceMode = modeMap.optInt(String.valueOf(channelId), -1);
                if (requestVoiceMode > 0) {
                    mode = requestVoiceMode;
                    EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.PARTY_CHANGE));
                }
            }
        }
    };

    /**
     * 如果incomingEvent非0、麦序非空，且麦序中第一个麦序item的唯一标识等于incomingEvent，返回true
     * 否则，返回false
     * @param incomingEvent 唯一标识
     * @return 是否第一个麦序item的唯一标识为参数incomingEvent
     */
    private boolean isTopUser(int incomingEvent) {
        // Excluding 0 matters because currentEventId is 0 whenever the user is absent from the
        // queue.
        return incomingEvent != 0 && micList.size() > 0
                && micList.get(0) != null && StringUtils.toInt(micList.get(0).evtid) == incomingEvent;
    }
}
