package com.netease.ccrecordlive.controller.publicaccount;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.controller.message.MessageListManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public accounts (system message senders, such as the game assistant) of the logged-in user.
 * Their messages come over TCP (sid 6144, cid 150): as the reply to the request sent after each
 * login, and as pushes at any time. Each one is written to the message centre as a type-15 row
 * "PA" + account id, which counts as unread.
 */
public class PublicAccountController {

    private static final short SID = 6144;
    private static final short CID_MESSAGES = 150;
    private static final int MESSAGE_TYPE_PUBLIC_ACCOUNT = 15;

    private static final PublicAccountController instance = new PublicAccountController();

    private final TcpResponseHandler messageHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData tcpData) {
            saveMessages(tcpData.mJsonData.optJSONArray("msgs"));
        }
    };

    public static PublicAccountController getInstance() {
        return instance;
    }

    /** Listens for the pushes and asks for the messages not yet delivered. */
    public void reload() {
        TcpHelper.getInstance().cancel("PUBLIC_ACCOUNT_MSG");
        TcpHelper.getInstance().recvBroadcast("PUBLIC_ACCOUNT_MSG", SID, CID_MESSAGES, true, messageHandler);
        TcpHelper.getInstance().send("fetchPublicAccountMsg", SID, CID_MESSAGES, new JsonData(), true, null);
    }

    private void saveMessages(JSONArray msgs) {
        if (msgs == null) {
            return;
        }
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.optJSONObject(i);
            if (msg == null) {
                continue;
            }
            String accountId = msg.optString("account_id");
            String name = msg.optString("name");
            MessageListManager.getInstance().saveMessage("PA" + accountId, MESSAGE_TYPE_PUBLIC_ACCOUNT,
                    msg.optString("content"), msg.optLong("time", System.currentTimeMillis()), name, name, accountId, true);
        }
    }
}
