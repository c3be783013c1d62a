/*
 * Keeps a per-channel cache of muted user ids and turns chat-ban traffic on service 517 into
 * toasts, listener callbacks and chat-line events. The constructor subscribes one shared response
 * handler to two broadcasts. banChat and removeBan send requests whose replies come back to that
 * same handler. fetchBanList refills the cache from the server, broadcast updates add or remove
 * single ids, and isBanned reads it. Chat lines are posted on the default EventBus as
 * ObjectIntHolder values with code 5.
 */
package com.netease.ccrecordlive.controller.message;

import android.text.Html;
import android.text.TextUtils;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.result.ResultChecker;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBanController {
    /**
     * Created lazily by getInstance; nothing here ever resets it.
     */
    private static ChatBanController instance;
    /**
     * Single listener, replaced by each setBanListener call; it may be null, so every call site
     * checks it first.
     */
    private ChatBanListener banListener;
    /**
     * Shared by the two broadcast subscriptions made in the constructor and by the banChat and
     * removeBan requests, so one switch routes all their replies.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String s, short sid, short cid, JsonData data) {
            // Anything outside service 517 is ignored, since only that service is registered or
            // sent here.
            if (sid != 517) {
                return;
            }
            // Codes 11 and 13 are the replies to banChat and removeBan, and -16382 and -16379 are
            // the two broadcasts subscribed in the constructor.
            switch (cid) {
                case 11:
                    handleBan(data);
                    break;
                case 13:
                    handleRemoveBan(data);
                    break;
                case -16382:
                    handleAllBan(data);
                    break;
                case -16379:
                    handleBanChange(data, "文字");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeout(String name, short sid, short cid) {
            super.onTimeout(name, sid, cid);
            // Only the same four command codes get the timeout toast; posting through
            // MainThreadHandler keeps the toast on the main thread.
            if (sid == 517 && (cid == 11 || cid == 13 || cid == -16382
                    || cid == -16379)) {

                // show failure msg
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tips_time_out), 0);
                    }
                });
            }
        }
    };

    /**
     * Applies one mute-change broadcast: opt 1 lifts a mute, opt 2 imposes one, and both update
     * bannedUids before any chat line is built. Nothing happens unless the result succeeds, opt is
     * non-empty and uid is non-zero; other opt values change nothing.
     */
    private void handleBanChange(JsonData data, String tag) {
        Log.log("TAG_DEBUG_BAN_CHAT", "onBanChange res : " + data.toString(), true);
        try {
            if (ResultChecker.isSuccess(data)) {
                String opt = data.mJsonData.optString("opt");
                int uid = data.mJsonData.optInt("uid");
                if (StringUtils.isNotEmpty(opt) && uid != 0) {
                    int i;
                    i = StringUtils.toInt(opt, 1);
                    String srcNick = data.mJsonData.optString("src_nick");
                    String dstNick = data.mJsonData.optString("dst_nick");
                    JSONObject ext = data.mJsonData.optJSONObject("extra");
                    boolean isKeywordFBan = false;
                    if (ext != null) {
                        // A keyword ban is flagged when the extra object's "10002" field equals
                        // "keywordban"; that switches the message to wording that does not name
                        // the admin.
                        isKeywordFBan = "keywordban".equals(ext.optString("10002"));
                    }
                    // When the affected uid is the logged-in user, the keyword-ban message
                    // addresses the reader instead of showing the nickname.
                    boolean isSelf = uid == StringUtils.toInt(UserSettings.getLoginUid(), -1);
                    if (i == 1) {
                        // 解禁
                        bannedUids.remove(String.valueOf(uid));
                        // The cache is already updated above, so a broadcast missing either
                        // nickname still changes mute state and only skips the chat line.
                        if (StringUtils.isNotEmpty(srcNick) && StringUtils.isNotEmpty(dstNick)) {

                            MessageModel model = new MessageModel();
                            // Nicknames are HTML-encoded before Html.fromHtml, so markup inside a
                            // name is shown as text.
                            model.generalMsg = Html.fromHtml(String.format("<font color='#829099'>管理员 %s 恢复了 %s 的%s聊天</font>", TextUtils.htmlEncode(srcNick), TextUtils.htmlEncode(dstNick), tag));
                            model.type = 5;
                            EventBus.getDefault().post(new ObjectIntHolder(model, 5));
                        }
                    } else if (i == 2) {
                        bannedUids.put(String.valueOf(uid), uid);
                        JSONObject props = data.mJsonData.optJSONObject("props");
                        // Stays empty when props has no entry for this uid, so the message then
                        // ends without a duration.
                        String time = "";
                        if (props != null && props.has(String.valueOf(uid))) {
                            time = props.optString(String.valueOf(uid));
                            // The value is read as seconds. For example, 600 gives 600 / 60 = 10
                            // and the text "10分钟", and 59 gives "0分钟". Exactly 3600 uses the
                            // one-hour string, and anything larger, such as 7200, uses the one-day
                            // string.
                            if (Integer.parseInt(time) < 3600) {
                                time = (Integer.parseInt(time) / 60) + "分钟";
                            } else if (Integer.parseInt(time) == 3600) {
                                time = AppResHelper.getString(R.string.ban_time_one_hour);
                            } else { // 默认就是24小时
                                time = AppResHelper.getString(R.string.ban_time_a_day);
                            }
                        }
                        // 禁言
                        if (StringUtils.isNotEmpty(srcNick) && StringUtils.isNotEmpty(dstNick)) {

                            MessageModel model = new MessageModel();
                            if (isKeywordFBan) {
                                model.generalMsg = Html.fromHtml(String.format("<font color='#829099'>%s因违规发言，被禁止使用%s聊天 %s</font>", (isSelf ? "您" : TextUtils.htmlEncode(dstNick) + " "), tag, time));
                            } else {
                                model.generalMsg = Html.fromHtml(String.format("<font color='#829099'>管理员 %s 禁止 %s 使用%s聊天 %s</font>", TextUtils.htmlEncode(srcNick), TextUtils.htmlEncode(dstNick), tag, time));
                            }
                            model.type = 5;
                            EventBus.getDefault().post(new ObjectIntHolder(model, 5));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the broadcast; on success it only checks modeMap for the current channel id and changes
     * no state.
     */
    private void handleAllBan(JsonData data) {
        Log.log("TAG_DEBUG_BAN_CHAT", "onAllBan res : " + data.toString(), false);
        if (ResultChecker.isSuccess(data)) {
            JSONObject modeMap = data.mJsonData.optJSONObject("modeMap");
            if (modeMap != null) {
                modeMap.has(String.valueOf(AppContext.getInstance().currentChannelId));
            }
        }
    }

    /**
     * Reply to banChat. On success the listener gets onChatBanned(false) plus a success toast, and
     * on failure it gets onChatBanned(true) plus an error toast.
     */
    private void handleBan(JsonData data) {
        Log.log("TAG_DEBUG_BAN_CHAT", "onBan res : " + data.toString(), false);
        if (ResultChecker.isSuccess(data)) {
            if (null != banListener) {
                banListener.onChatBanned(false);
            }

            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tips_ban_chat_ok), 0);
                }
            });

        } else {
            if (null != banListener) {
                banListener.onChatBanned(true);
            }

            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tips_ban_chat_err2), 0);
                }
            });
        }
    }

    /**
     * Reply to removeBan, with the same mapping: false on success, true on failure, each followed
     * by the matching toast.
     */
    private void handleRemoveBan(JsonData data) {
        Log.log("TAG_DEBUG_BAN_CHAT", "onRemoveBan res : " + data.toString(), false);
        if (ResultChecker.isSuccess(data)) {
            if (null != banListener) {
                banListener.onChatUnbanned(false);
            }

            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tips_un_ban_chat_ok), 0);
                }
            });
        } else {
            if (null != banListener) {
                banListener.onChatUnbanned(true);
            }
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tips_un_ban_chat_err), 0);
                }
            });


        }
    }

    /**
     * Creating the instance is what subscribes the broadcasts, so the first call starts listening.
     * The null check has no locking.
     */
    public static ChatBanController getInstance() {
        if (null == instance) {
            instance = new ChatBanController();
        }
        return instance;
    }

    /**
     * Any earlier request under the two names is cancelled before they are subscribed again.
     */
    public ChatBanController() {
        TcpHelper.getInstance().cancel("ALL_BAN_CHAT");
        TcpHelper.getInstance().cancel("CHAT_UNDO_MESSAGE");
        TcpHelper.getInstance().recvBroadcast("ALL_BAN_CHAT", (short) 517, (short) -16382, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("CHAT_UNDO_MESSAGE", (short) 517, (short) -16379, true, responseHandler);

    }

    public void setBanListener(ChatBanListener banListener) {
        this.banListener = banListener;
    }

    /**
     * The boolean passed is false when the server accepted the request and true when it did not,
     * as set in handleBan and handleRemoveBan.
     */
    public interface ChatBanListener {
        void onChatBanned(boolean isBanned);

        void onChatUnbanned(boolean isUnbanned);
    }

    /**
     * Maps the decimal string of a uid to the uid itself. fetchBanList fills it, handleBanChange
     * adds or removes entries, and isBanned reads it.
     */
    public final Map<String, Integer> bannedUids = new HashMap<>();

    /**
     * Requests the muted-uid list with an empty body. On success the cache is cleared before
     * parsing, so a reply without an entry for the current channel leaves it empty. A failed reply
     * keeps the old cache.
     */
    public void fetchBanList() {
        TcpHelper.getInstance().send("fetchChatDisableUidList", (short) 517,
                (short) 87, new JsonData(),
                true, new TcpResponseHandler() {
                    @Override
                    public void onResponse(String name, short sid, short cid, JsonData data) {
                        // The handler is tied to this request, so the name check only guards
                        // against replies under other names.
                        if ("fetchChatDisableUidList".equals(name)) {
                            Log.log("TAG_DEBUG_BAN_CHAT", "fetchChatDisableUidList res : " + data.toString(), false);
                            if (!ResultChecker.isSuccess(data)) {
                                return;
                            }
                            // clear bancache

                            bannedUids.clear();

                            JSONObject modeMap = data.mJsonData.optJSONObject("data");
                            if (modeMap != null) {
                                // The list sits under the string form of AppContext currentChannelId.
                                // optInt turns a non-numeric entry into 0, which is then stored as
                                // "0".
                                JSONArray uidList = modeMap.optJSONArray(String.valueOf(AppContext.getInstance().currentChannelId));
                                if (uidList != null && uidList.length() > 0) {
                                    for (int i = 0; i < uidList.length(); i++) {
                                        int uid = uidList.optInt(i);
                                        bannedUids.put(String.valueOf(uid), uid);
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Only ids loaded by fetchBanList or by a broadcast are seen, so it returns false before the
     * first fetch.
     */
    public boolean isBanned(int uid) {
        return bannedUids.containsKey(String.valueOf(uid));
    }

    /**
     * Sends dstUinfos mapping dstUid to the bantime object serialized as a string. For example,
     * banChat("123", 600) sends {"dstUinfos":{"123":"{\"bantime\":600}"}}. The reply goes to
     * handleBan.
     */
    public void banChat(String dstUid, long timeSeconds) {
        try {
            JsonData requestData = new JsonData();
            JSONObject tempUinfos = new JSONObject();
            JSONObject props = new JSONObject();
            props.put("bantime", timeSeconds);
            tempUinfos.put(dstUid, props.toString());
            requestData.mJsonData.put("dstUinfos", tempUinfos);

            TcpHelper.getInstance().send("banChat", (short) 517,
                    (short) 11, requestData, true, responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike banChat, the timeSeconds string is stored directly as the value for dstUid. The reply
     * goes to handleRemoveBan.
     */
    public void removeBan(String dstUid, String timeSeconds) {
        try {
            JsonData requestData = new JsonData();
            JSONObject tempUinfos = new JSONObject();

            tempUinfos.put(dstUid, timeSeconds);
            requestData.mJsonData.put("dstUinfos", tempUinfos);

            TcpHelper.getInstance().send("removeChatBan", (short) 517,
                    (short) 13, requestData, true, responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
