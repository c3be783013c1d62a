/*
 * Tracks the anchor uid and the set of room manager uids for the current room and keeps them in
 * sync with TCP traffic. One shared TcpResponseHandler routes sid 9 replies to set and cancel
 * requests, and sid 514 broadcasts and the list reply, by cid to handlers. Those handlers update
 * managerUids and anchorUid, show toasts through MainThreadHandler, or post chat messages and
 * StateEvent on EventBus. The constructor registers the broadcast listeners and subscribes to
 * EventBus, where an ActEvent for sid 9 cid 10 updates state without a toast. isAnchor and
 * isManager answer from this cached state.
 */
package com.netease.ccrecordlive.controller.message;

import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.ActEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.living.dialog.SetManagerFailDialog;
import com.netease.ccrecordlive.activity.living.event.StateEvent;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.result.ResultChecker;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.cc.utils.fragment.FragmentDialogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomManager {

    private static final String TAG = "TAG_DEBUG_ROOM_MANAGER";
    /**
     * Used as a set: the key and the value are both the uid as a decimal string, for example 12345
     * is stored as "12345" -> "12345".
     */
    public HashMap<String, String> managerUids = new HashMap<String, String>();
    /**
     * Remains 0 until a list reply or an anchor-change broadcast sets it.
     */
    public int anchorUid;

    /**
     * Shared by the set, cancel and list requests and the three broadcasts; sid and cid alone
     * choose the branch, and the tag is not checked.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData mData) {
            // 请求房管操作
            if (sid == 9) {
                switch (cid) {
                    case 9: { // 设置房管
                        Log.debug(TAG, "set manager res = " + mData.toString(), false);
                        handleSetManagerResult(mData);
                        // Posted after managerUids has been updated, so subscribers see the new
                        // state; it is posted for both success and failure replies.
                        EventBus.getDefault().post(StateEvent.createRange(-1, -1));
                        break;
                    }
                    case 10: {
                        Log.debug(TAG, "cancel manager res = " + mData.toString(), false);
                        handleCancelManagerResult(mData, true);
                        EventBus.getDefault().post(StateEvent.createRange(-1, -1));
                    }
                }
            }
            // 房管变化服务器广播处理
            else if (514 == sid) {
                switch (cid) {
                    case -16378: { // 主播房管变化
                        Log.debug(TAG, "room manager change res = " + mData.toString(), false);
                        handleManagerChange(mData);
                        break;
                    }
                    // Only logged; this broadcast changes no state.
                    case -16379: { // 观众或房管进入房间房管相关信息
                        Log.debug(TAG, "welcome room manager res = " + mData.toString(), false);
                        break;
                    }
                    case -16377:{  //锚点变化
                        Log.debug(TAG, "first miq change res = " + mData.toString(), false);
                        handleMiqChange(mData);
                        break;
                    }

                    // Reply to requestManagerList, which sends on sid 514 cid 24.
                    case 24:{ //初始化请求房管列表
                        Log.debug(TAG, "cur manager list res = " + mData.toString(), false);
                        handleManagerList(mData);
                        break;
                    }
                }
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            // Only set and cancel timeouts show a toast; timeouts for broadcasts and the list
            // request are only logged.
            super.onTimeout(tag, sid, cid);
            if (sid == 9) {
                if (9 == cid || 10 == cid) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UITools.showToast(AppContext.getInstance(), "网络异常，请重试",Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
            Log.debug(TAG, "time out sid = " + sid + "-->cid = " + cid, false);
        }
    };

    public RoomManager() {
        // Before registering this instance's handler, any listener already registered under the
        // same tag is cancelled.
        TcpHelper.getInstance().cancel("TAG_WELCOME_ROOM_MANAGER");
        // 房管变化的广播
        TcpHelper.getInstance().cancel("TAG_ROOM_MANAGER_CHANGE");
        TcpHelper.getInstance().cancel("TAG_FIRST_MIQ_CHANGE");
        TcpHelper.getInstance().recvBroadcast("TAG_FIRST_MIQ_CHANGE", (short) 514,
                (short) -16377, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_ROOM_MANAGER_CHANGE", (short) 514,
                (short) -16378, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_WELCOME_ROOM_MANAGER", (short) 514,
                (short) -16379, true, responseHandler);
        // Needed for onEvent to receive ActEvent; without it, cancel replies delivered as events
        // would leave managerUids stale.
        EventBusHelper.register(this);
    }
    /**
     * Exact int comparison; while anchorUid is still 0, isAnchor(0) returns true.
     */
    public boolean isAnchor(int uid) {
        if (anchorUid == uid) {
            return true;
        }
        return false;
    }

    /**
     * The uid must be in the same decimal string form used for the keys, for example "12345".
     */
    public boolean isManager(String uid) {
        if (managerUids.containsKey(uid)) {
            return true;
        }
        return false;
    }

    //处理锚点变化
    private void handleMiqChange(JsonData tcpJsonData) {
        try{
            if(ResultChecker.isSuccess(tcpJsonData)){
                managerUids.clear();
                JSONObject json=tcpJsonData.mJsonData.optJSONObject("data");
                this.anchorUid=json.optInt("new_anchor_uid");
                JSONArray mgr_uids=json.optJSONArray("new_mgr_uids");
                if(mgr_uids!=null&&mgr_uids.length()>0){
                    for(int i=0;i<mgr_uids.length();++i){
                        // Example: new_mgr_uids [11, 22] produces keys "11" and "22"; repeated
                        // uids collapse into one entry.
                        managerUids.put(String.valueOf(mgr_uids.get(i)),String.valueOf(mgr_uids.get(i)));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Applies an incremental add or delete for the users in mgr_users and posts one chat message
     * per distinct nickname; an empty or missing list returns before anything changes.
     */
    private void handleManagerChange(JsonData tcpJsonData) {
        try{
            if(ResultChecker.isSuccess(tcpJsonData)){
                JSONObject json = tcpJsonData.mJsonData.optJSONObject("data");
                JSONArray managerUi=json.optJSONArray("mgr_users");
                if(managerUi==null||managerUi.length()==0){
                    return;
                }
                // Keyed by nickname, so two users with the same nickname keep only the later uid,
                // and messages follow HashMap order rather than array order.
                HashMap<String ,Integer> managerName=new HashMap<>();
                JSONObject obj;
                for (int i = 0; i < managerUi.length(); i++) {
                    obj = (JSONObject) managerUi.get(i);
                    managerName.put(obj.optString("nickname"),obj.optInt("uid"));
                }
                String op=json.optString("op");
                // If anchor_user is missing, this throws before the loop and the catch leaves
                // managerUids untouched.
                String anchorName=json.optJSONObject("anchor_user").optString("nickname");
                Iterator iterator=managerName.entrySet().iterator();
                // Op values other than "add" and "del" pass through without effect.
                switch (op){
                    case "add":
                    case "del":
                       while (iterator.hasNext()){
                           MessageModel messageModel = new MessageModel();
                           Map.Entry entry=(Map.Entry)iterator.next();
                           if("add".equals(op)){
                               // An add stores the uid and posts a type 6 message; a delete,
                               // below, removes it and posts a type 5 message; both are wrapped in
                               // ObjectIntHolder with code 5.
                               managerUids.put(String.valueOf(entry.getValue()),String.valueOf(entry.getValue()));
                               messageModel.type = 6;
                               messageModel.generalMsg = Html.fromHtml(String.format("<font color='#FFB857'>恭喜</font><font color='#4EB5FF'> %s </font><font color='#FFB857'>成为</font></font><font color='#4EB5FF'> %s </font><font color='#FFB857'>的房管</font>",
                                       entry.getKey(), anchorName));
                               EventBus.getDefault().post(new ObjectIntHolder(messageModel, 5));
                           }else{
                               messageModel.type = 5;
                               managerUids.remove(String.valueOf(entry.getValue()));
                               messageModel.generalMsg = Html.fromHtml(String.format("<font color='#829099'>%s 被撤销房管身份</font>",
                                       entry.getKey()));
                               EventBus.getDefault().post(new ObjectIntHolder(messageModel, 5));
                           }
                       }

                       default:
                           break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Same replacement as handleMiqChange but reads the anchor from "topmic" and the list from
     * "mgr_uids".
     */
    private void handleManagerList(JsonData tcpJsonData){
        try {
            if(ResultChecker.isSuccess(tcpJsonData)){
                managerUids.clear();
                JSONObject json=tcpJsonData.mJsonData.optJSONObject("data");
                this.anchorUid=json.optInt("topmic");
                JSONArray mgr_uids=json.optJSONArray("mgr_uids");
                if(mgr_uids!=null&&mgr_uids.length()>0){
                    for(int i=0;i<mgr_uids.length();++i){
                        managerUids.put(String.valueOf(mgr_uids.get(i)),String.valueOf(mgr_uids.get(i)));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * On success it adds the uid from "data" and shows a toast; on failure it shows either a
     * dialog or a toast carrying the reason.
     */
    private void handleSetManagerResult(JsonData tcpJsonData) {
        try {
            if (ResultChecker.isSuccess(tcpJsonData)) {
                JSONObject dataJson = tcpJsonData.mJsonData.optJSONObject("data");
                if (dataJson != null) {
                    int iuid = dataJson.optInt("uid");
                    String uid = String.valueOf(iuid);
                    managerUids.put(uid, uid);
                }
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UITools.showToast(AppContext.getInstance(), "房管设置成功", Toast.LENGTH_SHORT);
                    }
                });
            } else {
                if(tcpJsonData.mJsonData==null){
                    return;
                }
                // The dialog is used only for result 2 with at least one known manager; for
                // example, with 3 entries and an empty reason, the text is room_manager_fail_text
                // formatted with 3.
                if (2 == tcpJsonData.mJsonData.optInt("result") && managerUids != null && managerUids.size() > 0) {
                    // If the current activity is of another type, the cast throws, the outer catch
                    // swallows it, and nothing is shown.
                    LivingRoomActivity activity = (LivingRoomActivity) AppContext.getInstance().currentActivity;

                    if(activity != null) {
                        // optString yields an empty string when "reason" is absent, so the count
                        // fallback applies to both a missing and an empty reason.
                        String reason = tcpJsonData.mJsonData.optString("reason");
                        if (TextUtils.isEmpty(reason)) {
                            int setNum=managerUids.size();
                            reason=AppResHelper.getString(R.string.room_manager_fail_text,setNum);
                        }
                        SetManagerFailDialog dialog = SetManagerFailDialog.newInstance(reason);

                        FragmentDialogUtils.showDialog(activity.getSupportFragmentManager(), dialog);
                    }
                } else {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UITools.showToast(AppContext.getInstance(), tcpJsonData.mJsonData.optString("reason"), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * flag decides whether toasts are shown; the EventBus path passes false, so only managerUids
     * is updated.
     */
    private void handleCancelManagerResult(JsonData tcpJsonData, final boolean flag) {
        try {
            if (ResultChecker.isSuccess(tcpJsonData)) {
                JSONObject dataJson = tcpJsonData.mJsonData.optJSONObject("data");
                if (dataJson != null) {
                    int icUid = dataJson.optInt("uid");
                    String cuid = String.valueOf(icUid);
                    managerUids.remove(cuid);
                }
                if (flag) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UITools.showToast(AppContext.getInstance(), "房管权限已撤销", Toast.LENGTH_SHORT);
                        }
                    });
                }
            } else {
                if (flag) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UITools.showToast(AppContext.getInstance(), tcpJsonData.mJsonData.optString("reason"), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static RoomManager roomManager;

    /**
     * Creates the instance on first call; construction registers the broadcast listeners and the
     * EventBus subscription.
     */
    public static RoomManager getInstance() {
        if (roomManager == null) {
            roomManager = new RoomManager();
        }
        return roomManager;
    }

    /**
     * The reply arrives in responseHandler as sid 9 cid 9; if putting the uid throws, it is
     * printed and no request is sent.
     */
    public void setRoomManager(int uid) {
        JsonData mData = new JsonData();
        try {
            mData.mJsonData.put("uid", uid);
            TcpHelper.getInstance().send("setRoomManager", (short) 9, (short) 9, mData, true, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply arrives in responseHandler as sid 9 cid 10 and removes the uid on success.
     */
    public void cancelRoomManager(int uid) {
        JsonData mData = new JsonData();
        try {
            mData.mJsonData.put("uid", uid);
            TcpHelper.getInstance().send("cancelRoomManager", (short) 9, (short) 10, mData, true, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty body; the reply is handled under sid 514 cid 24 and replaces the cached list
     * and anchor.
     */
    public void requestManagerList(){
        JsonData jsonData=new JsonData();
        TcpHelper.getInstance().send("getRoomManagerListWhenJoin", (short) 514, (short) 24, jsonData, true, responseHandler);
    }

    /**
     * Runs on the main thread and handles only sid 9 cid 10, passing false so no toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActEvent event) {
        switch (event.sid) {
            case 9:
                switch (event.cid) {
                    case 10: {
                        handleCancelManagerResult(event.mData, false);
                        break;
                    }
                }
        }
    }
}
