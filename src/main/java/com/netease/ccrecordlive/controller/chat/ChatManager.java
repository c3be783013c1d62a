/*
 * Routes live-room chat traffic between the TCP layer and UI handlers. Creating the singleton
 * subscribes one shared TcpResponseHandler to several named broadcasts. Each response then flows
 * through dispatchBroadcast into a parse or handle method, which builds a MessageModel.
 * sendMessage or sendGiftMessage then posts it to every registered Handler. Outgoing chat leaves
 * through sendChatMessage, whose reply and timeout come back through the same response handler.
 * destroy cancels the subscriptions and clears the singleton, so the next getInstance registers
 * again and re-reads the channel id.
 */
package com.netease.ccrecordlive.controller.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.GiftConfigUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.activity.living.model.chat.GiftMessageModel;
import com.netease.ccrecordlive.activity.living.model.chat.GiftModel;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {

    private static final String TAG = "TAG_LIVING_ROOM_CHAT";

    private static volatile ChatManager instance;

    /**
     * Shared by every subscription in registerReceivers and by sendChatMessage, so every incoming
     * broadcast, send reply and send timeout arrives here and is told apart only by its cmd
     * string.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String cmd, short sid, short cid, JsonData data) {
            dispatchBroadcast(cmd, sid, cid, data);
        }

        @Override
        public void onTimeout(String cmd, short sid, short cid) {
            // The parent's timeout handling runs first; only after that does onSendTimeout decide
            // whether the user sees a toast.
            super.onTimeout(cmd, sid, cid);

            onSendTimeout(cmd, sid, cid);
        }
    };

    /**
     * Receivers of parsed messages; registerHandler keeps it free of duplicates, and destroy
     * empties it.
     */
    private List<Handler> handlers;

    /**
     * Captured once when the singleton is built and compared with the cid of enter-room
     * broadcasts, so a change of room only takes effect after destroy and a fresh getInstance.
     */
    private int channelId;

    /**
     * 私有构造函数
     */
    private ChatManager() {
        // Reads the room's sub-channel id before registering, so handleEnterRoomMsg has a value to
        // compare against as soon as broadcasts arrive.
        this.channelId = RoomInfo.getInstance().getSubcid();
        this.handlers = new ArrayList<>();

        registerReceivers();
    }

    private void dispatchBroadcast(String cmd, short sid, short cid, JsonData data) {

        switch (cmd) {
            case "ChatMessageBC": {
                // sid is a short, so masking with 0xffff logs it unsigned; for example (short)
                // -24553 & 0xffff logs 40983.
                Log.debug(TAG, "receive a chat msg bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);
                JSONObject json = data.mJsonData;
                // A non-zero result only logs a failure; with result 0 each entry of "msg" is
                // parsed, and entries the parser returns null for are skipped.
                if (json.optInt("result") != 0) {
                    Log.debug(TAG, "发言失败~", true);
                } else {
                    JSONArray array = json.optJSONArray("msg");
                    int size = array.length();
                    MessageModel model;
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObj = array.optJSONObject(i);
                        model = MessageModel.parseChatMessage(itemObj);
                        if (model == null) {
                            continue;
                        }
                        sendMessage(1001, model);
                    }
                }
            }
            break;
            case "NobleGuardEnterBC": {
                Log.debug(TAG, "receive a noble guard enter bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);

                // When the high-V enter setting is off, the broadcast is only logged and no
                // handler hears of it.
                if (!UserSettings.isMsgHighVEnter()) {
                    Log.debug("TAG_DEBUG_MSG_NOT_SHOW", "高v 入场消息过滤", false);
                } else {
                    MessageModel model = parseNobleGuardEnter(data.mJsonData);
                    sendMessage(1003, model);
                }
            }
            break;
            case "GiftMsgMerge": {
                Log.debug(TAG, "receive gift msg merge msg bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);
                handleGiftMsgMerge(data.mJsonData);
            }
            break;
            case "GiftMsg": {
                Log.debug(TAG, "receive a gift msg bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);

                // The same root JSON feeds both parseGiftMessage and the GiftMessageModel that
                // sendGiftMessage builds, so both views come from one payload.
                MessageModel model = parseGiftMessage(data.mJsonData);
                sendGiftMessage(data.mJsonData, model);
            }
            break;
            case "SendMsgChat": {
                Log.debug(TAG, "TAG_CHAT_MSG_SEND_BC : " + data.toString(), false);
                if (data == null || data.mJsonData == null) {
                    return;
                }

                final int result = data.mJsonData.optInt("result");
                // Only a non-zero result reaches the user. The error toast is posted to the main
                // thread, whichever thread delivers the response.
                if (result != 0) {

                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSendError(result);
                        }
                    });
                }
            }
            break;
            case "ENTER_ROOM_FROM_RES": {
                Log.debug("TAG_DEBUG_RES_MSG", "receive a TAG_ENTER_ROOM_FROM_RES msg bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);
                handleEnterRoomMsg(data.mJsonData);
            }
            break;
            case "LIVE_GAME_MSG_BC": {
                Log.debug("TAG_DEBUG_GAME_P_MSG", "receive a TAG_LIVE_GAME_MSG_BC msg bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);
                handleLiveGameMsg(data.mJsonData);
            }
            break;
            case "LIVE_GAME_GIFT_MSG_BC":
                Log.debug("TAG_DEBUG_GAME_P_MSG", "receive a TAG_LIVE_GAME_GIFT_MSG_BC msg bc (sid:" + (sid & 0xffff) + ", cid:" + cid + ")" + "==> " + data, false);
                handleLiveGameGiftMsg(data.mJsonData);
                break;
            default:
                break;
        }
    }

    private void onSendTimeout(String cmd, short sid, short cid) {
        switch (cmd) {
            case "SendMsgChat":
                UITools.showToast(AppContext.getInstance(), "聊天消息发送超时，请重试", Toast.LENGTH_SHORT);
                Log.debug(TAG, "聊天消息发送超时，请重试");
                break;
            default:
                break;
        }

    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls build and register
     * only one instance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels the same seven broadcast names that registerReceivers subscribes; nulling instance
     * means the next getInstance builds a new manager and subscribes again.
     */
    public void destroy() {
        Log.debug(TAG, "destroy chat manager...", true);

        TcpHelper.getInstance().cancel("NobleGuardEnterBC");
        TcpHelper.getInstance().cancel("ChatMessageBC");
        TcpHelper.getInstance().cancel("GiftMsgMerge");
        TcpHelper.getInstance().cancel("GiftMsg");
        TcpHelper.getInstance().cancel("ENTER_ROOM_FROM_RES");
        TcpHelper.getInstance().cancel("LIVE_GAME_MSG_BC");
        TcpHelper.getInstance().cancel("LIVE_GAME_GIFT_MSG_BC");

        this.handlers.clear();
        instance = null;
    }

    public void registerHandler(Handler handler) {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }

        // A handler already present is ignored, so registering twice does not deliver each message
        // twice.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
            Log.debug(TAG, "register chat message handler..." + handlers.size(), true);
        }
    }

    public void unregisterHandler(Handler handler) {
        // Removing a handler that was never registered does nothing.
        if (handlers != null && handlers.contains(handler)) {
            handlers.remove(handler);
            Log.debug(TAG, "unregister chat message handler..." + handlers.size(), true);
        }
    }

    /**
     * 发送聊天消息
     *
     * @param message 聊天消息
     */
    public void sendChatMessage(String message) {
        // Fields go in under numeric string keys alongside the user's real-name, VIP-chat and
        // chat-type settings. Any JSONException is logged, and then nothing is sent.
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("4", message);
            data.mJsonData.put("21", "宋体;12;400;0;0;0;30;30;30;0");
            data.mJsonData.put("17", "72");
            data.mJsonData.put("29", String.valueOf(UserSettings.getRealNameStatus()));
            data.mJsonData.put("30", String.valueOf(UserSettings.getVipChatType()));
            data.mJsonData.put("28", String.valueOf(UserSettings.getChatType()));

            Log.debug(TAG, data.toString());
            // Sent with responseHandler, so the reply comes back as the "SendMsgChat" case in
            // dispatchBroadcast and a timeout reaches onSendTimeout.
            TcpHelper.getInstance().send("SendMsgChat", (short) 515, (short) 7, data, true, responseHandler);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), true);
        }
    }

    /**
     * Each name passed here is the cmd that dispatchBroadcast switches on. Adding a broadcast
     * needs a matching case there and a cancel in destroy.
     */
    private void registerReceivers() {
        TcpHelper.getInstance().recvBroadcast("NobleGuardEnterBC", (short) -24553, (short) 149, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("ChatMessageBC", (short) 515, (short) -32751, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("GiftMsgMerge", (short) -24377, (short) 1, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("GiftMsg", (short) -24520, (short) 4, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("ENTER_ROOM_FROM_RES", (short) 0x200, (short) -32752, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("LIVE_GAME_MSG_BC", (short) 535, (short) -32767, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("LIVE_GAME_GIFT_MSG_BC", (short) 535, (short) -32766, true, responseHandler);
    }

    private void handleLiveGameGiftMsg(JSONObject root) {

        if (root == null) {
            return;
        }

        MessageModel model;
        GiftMessageModel giftMsgModel;
        GiftModel giftModel;

        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return;
        }

        JSONArray msgList = data.optJSONArray("msgs");
        if (msgList == null) {
            return;
        }

        int len = msgList.length();

        // Entries that are not JSON objects are skipped; the rest each become one gift message.
        for (int k = 0; k < len; ++k) {

            JSONObject item = msgList.optJSONObject(k);
            if (item == null) {
                continue;
            }
            model = new MessageModel();
            String from_nick = item.optString("from_nick");

            String shortNick = from_nick;
            // Only names longer than 14 characters go through truncate with 13. That shortened
            // name is the model's nickName, while the full from_nick goes into the built gift
            // text.
            if (from_nick.length() > 14) {
                shortNick = StringUtils.truncate(from_nick, 13);
            }
            String from_server = item.optString("from_server");
            String game = item.optString("game");

            giftMsgModel = new GiftMessageModel();
            giftMsgModel.saleId = item.optInt("gift_id");
            giftMsgModel.giftName = item.optString("gift_name");
            giftMsgModel.giftNum = item.optInt("num");

            // The gift picture is looked up by game and sale id joined with an underscore; for
            // game "g" and gift_id 12 the key is "g_12". With no match, giftPic stays unset.
            giftModel = GiftConfigUtil.getGiftByCoopGameId(StringUtils.concat(game, "_", String.valueOf(giftMsgModel.saleId)));
            if (giftModel != null) {
                giftMsgModel.giftPic = giftModel.picUrl;
            }

            model.nickName = shortNick;
            model.type = 1;
            model.giftMsg = giftMsgModel;

            model.gift = ChannelMessageUtils.buildGameGiftMessage(game, from_nick, from_server, giftMsgModel, false);

            // The item itself, not giftMsgModel, is what sendGiftMessage turns into the bundled
            // GiftMessageModel.
            sendGiftMessage(item, model);
        }
    }

    private void handleLiveGameMsg(JSONObject json) {

        if (json == null) {
            return;
        }

        JSONArray data = json.optJSONArray("msgList");
        if (data == null || data.length() == 0) {
            return;
        }

        JSONObject itemObj;
        JSONObject msg7Obj;
        String msg4;
        String msg7;
        for (int i = 0; i < data.length(); i++) {

            itemObj = data.optJSONObject(i);
            if (itemObj == null) {
                continue;
            }

            // Field "7" carries a nested JSON string with the sender's nickname, server and VIP
            // flag. Items with it empty are skipped before any parsing.
            msg7 = itemObj.optString("7");
            if (StringUtils.isEmpty(msg7)) {
                continue;
            }

            try {
                // Any exception while parsing one item drops only that item, and the loop goes on
                // with the next.
                msg4 = itemObj.optString("4", "").replaceAll("\r\n", "");
                msg7Obj = new JSONObject(msg7);
                String nickName = msg7Obj.optString("nickname", "");
                String newSName = msg7Obj.optString("server", "");
                // Only a vip_chat_type of exactly 1 counts as VIP; a missing field reads as 0.
                boolean newIsVip = msg7Obj.optInt("vip_chat_type") == 1;

                MessageModel model = new MessageModel();
                model.type = 1;
                model.gift = ChannelMessageUtils.buildGameNickMessage(nickName, newSName, msg4, newIsVip);

                sendMessage(1001, model);

            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

        }
    }

    private void handleEnterRoomMsg(JSONObject json) {

        if (json == null || json.opt("data") == null) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        int cid = data.optInt("cid");
        // Broadcasts for any other cid than the one captured at construction are ignored entirely.
        if (cid == channelId) {
            JSONArray msgList = data.optJSONArray("msg_list");

            for (int k = 0; k < msgList.length(); ++k) {

                JSONObject item = msgList.optJSONObject(k);
                MessageModel model = new MessageModel();

                int wealth_lv = item.optInt("wealth");
                String nickName = item.optString("motive");
                int vip_level = item.optInt("noble");
                int protector_level = item.optInt("protect");
                int wealthl_lock_level = item.optInt("icon");
                int anchor_mgr = item.optInt("anchor_mgr");
                model.uid = item.optString("uid");
                model.isStealth = (item.optInt("stealth") == 1);
                // Stealth users are shown under the stealth placeholder string; other names are
                // passed to truncate with a limit of 15.
                model.nickName = model.isStealth ? AppResHelper.getString(R.string.text_stealth) : StringUtils.truncate(item.optString("name"), 15);
                // Type 4 when wealth reaches the icon level, otherwise 3; for example wealth 5
                // with icon 3 gives 4, and wealth 2 with icon 3 gives 3.
                model.type = (wealth_lv >= wealthl_lock_level) ? 4 : 3;
                // 关闭普通入场消息时，整批消息都不再处理
                if (!UserSettings.isMsgEnterRoom()) {
                    Log.debug("TAG_DEBUG_MSG_NOT_SHOW", "普通 入场消息过滤", false);
                    return;
                }
                model.gift = ChannelMessageUtils.buildGameEnterRoomMessage(model.nickName, wealth_lv, nickName, vip_level, protector_level, wealthl_lock_level, true, anchor_mgr, model.isStealth);
                sendMessage(1001, model);
            }
        }
    }

    /**
     * 处理礼物批量广播
     */
    private void handleGiftMsgMerge(JSONObject bcObj) {

        // Returns with nothing sent when the payload has no "data" key; an empty or absent bc_list
        // sends nothing either.
        if (bcObj == null || !bcObj.has("data")) {
            return;
        }

        MessageModel model;
        JSONObject data = bcObj.optJSONObject("data");
        JSONArray bc_list = data.optJSONArray("bc_list");
        if (bc_list != null && bc_list.length() > 0) {

            JSONObject itemObj;
            for (int i = 0; i < bc_list.length(); i++) {
                itemObj = bc_list.optJSONObject(i);
                model = parseGiftMessage(itemObj);
                sendGiftMessage(itemObj, model);
            }
        }
    }

    private MessageModel parseGiftMessage(JSONObject root) {
        if (root == null) {
            return null;
        }

        // Reads the gift details from the same root object that is parsed below for the sender's
        // fields.
        GiftMessageModel giftMsgModel = GiftMessageModel.create(root);
        MessageModel model = new MessageModel();
        model.isStealth = (root.optInt("stealth") == 1);
        // Stealth senders get the placeholder name in place of "fromnick", though their uid is
        // still read from "fromid".
        model.nickName = model.isStealth ? AppResHelper.getString(R.string.text_stealth) : root.optString("fromnick");
        model.type = 1;
        model.uid = root.optString("fromid");
        // The arrival time on this device, in milliseconds as a string, because the payload's own
        // time is not read.
        model.time = String.valueOf(System.currentTimeMillis());
        model.role = root.optInt("role");
        model.vip = root.optInt("iself_nobel_level");
        model.protector = root.optInt("iself_guard_level");
        model.wealth = root.optInt("wealth");
        model.nameplateID = root.optInt("lampid");
        // "badge" is a JSON object encoded as a string. Level and name are filled only when it
        // parses and contains "badgeInfo"; otherwise they keep their defaults.
        String badgeStr = root.optString("badge");
        if (StringUtils.isNotEmpty(badgeStr)) {
            JSONObject badgeObj = StringUtils.parseJsonObject(badgeStr);
            if (badgeObj != null) {
                JSONObject badgeInfoObj = badgeObj.optJSONObject("badgeInfo");
                if (badgeInfoObj != null) {
                    model.badgeLevel = badgeInfoObj.optInt("level");
                    model.badgeName = badgeInfoObj.optString("badgename");
                }
            }
        }

        model.gift = ChannelMessageUtils.buildGiftComboMessage(model, giftMsgModel);
        return model;
    }

    private MessageModel parseNobleGuardEnter(JSONObject root) {
        // Returns null when the root or its "data" key is missing, and the caller passes that
        // result on unchanged.
        if (root != null && root.has("data")) {
            JSONObject data = root.optJSONObject("data");
            Log.warn(TAG, "贵客入场CID_40983_149 ==> " + data.toString(), false);
            String nickName = data.optString("nickname");
            MessageModel model = new MessageModel();
            model.nickName = nickName;
            model.uid = data.optString("uid");
            model.protector = data.optInt("p_lv");
            model.vip = data.optInt("v_lv");
            model.wealth = data.optInt("wealth_lv");
            model.type = 0;
            model.isStealth = data.optInt("stealth") == 1;
            model.chat = ChannelMessageUtils.buildEnterRoomMessage(nickName, model.vip, model.protector, model.wealth);

            return model;
        }

        return null;
    }

    /**
     * Types 1011, 1012 and 1013 map to disconnect, reconnect and network-lost texts. The first two
     * are the same ids CountdownNotifier uses for its notifications. Any other type leaves chat
     * null, so nothing is sent.
     */
    public void showSystemNotice(int type) {
        MessageModel model = new MessageModel();
        model.nickName = "系统消息";
        model.type = 0;

        switch (type) {
            case 1011:
                model.chat = ChannelMessageUtils.buildPlainMessage(AppResHelper.getString(R.string.default_msg_sys_nick), AppResHelper.getString(R.string.des_notification_living_disconnect));
                break;
            case 1012:
                model.chat = ChannelMessageUtils.buildPlainMessage(AppResHelper.getString(R.string.default_msg_sys_nick), AppResHelper.getString(R.string.des_notification_living_reconnect));
                break;
            case 1013:
                model.chat = ChannelMessageUtils.buildPlainMessage(AppResHelper.getString(R.string.default_msg_sys_nick), AppResHelper.getString(R.string.tip_error_network_disconnected));
                break;
            default:
                break;
        }

        if (model.chat == null) {
            return;
        }

        sendMessage(1003, model);
    }

    /**
     * Both the GiftMessageModel and the MessageModel travel in a Bundle, so they must be
     * Serializable.
     */
    private void sendGiftMessage(JSONObject object, MessageModel model) {
        if (handlers == null || handlers.size() == 0) {
            return;
        }

        GiftMessageModel giftModel = GiftMessageModel.create(object);

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gift_msg_model", giftModel);
        bundle.putSerializable("gift_message", model);
        message.setData(bundle);
        message.what = 1002;
        for (Handler handler : handlers) {
            // Message.obtain(message) gives each handler its own copy, since one Message can be
            // queued only once. The template itself is never sent.
            handler.sendMessage(Message.obtain(message));
        }
    }

    private void sendMessage(int what, MessageModel model) {
        if (handlers == null || handlers.size() == 0) {
            return;
        }

        // Each handler gets its own Message carrying the same model object, so every receiver sees
        // one shared instance.
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler, what, model);
            msg.sendToTarget();
        }
    }

    private void showSendError(final int result) {
        String message;
        switch (result) {
            // Result 16 has a dedicated text; any other code is formatted into the generic error
            // string so the user sees the number.
            case 16:
                message = AppResHelper.getString(R.string.tip_send_msg_failed);
                break;

            default:
                message = AppResHelper.getString(R.string.tip_room_send_public_chat_unknow_error, result);
                break;
        }

        if (StringUtils.isEmpty(message)) {
            return;
        }

        UITools.showToast(AppContext.getInstance(), message, Toast.LENGTH_LONG);
    }
}
