/*
 * Holds one chat message row: sender, parsed content, send and upload state, and share-card fields
 * such as room ids and picture size. compareTo sorts rows oldest first by comparing the time
 * strings as text, then by chatMsgID, and treats a row whose time or id is missing as equal. The
 * static remove builds a new JSONArray that leaves out one position.
 */
package com.netease.ccrecordlive.activity.living.model.fans;

import android.graphics.Rect;

import com.netease.cc.utils.chat.ParseResult;
import com.netease.cc.utils.upload.FileUploadTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatAdapterBean implements Comparable<ChatAdapterBean> {
    /**
     * Values for sendState; each new bean starts at NOT_STARTED.
     */
    public static final int NOT_STARTED = 10001;
    public static final int UPLOADING = 10002;
    public static final int UPLOAD_ERROR = 10003;
    public static final int SENDING = 10004;
    public static final int SEND_ERROR = 10005;
    public static final int SEND_SUCC = 10006;

    public String recordTotalTime;
    public Long _id;
    public String uid;
    public String nickname;
    public String purl;
    public int ptype;
    public String chatMsgID;
    public String time;
    public ParseResult message;
    public String sendContent;
    public String receiveID;
    public String uuid;
    public int sendState = NOT_STARTED;
    public int messageType;
    public int viewType = 0;
    public String filePath;
    public int progress;
    public FileUploadTask mFileUploadTask;
    public int recordState = 0;
    public long recordFileSize;
    public boolean isDividingLine = false;
    public int retry = 0;
    public String jsonInfo = "";
    public int type = 1;
    public int new_chat = 1;
    public String subcid = "";
    public String roomid = "";
    public String desc = "";
    public String imgurl = "";
    public int pic_w = 0;
    public int pic_h = 0;
    public String title;
    public String pic_type = null;
    public boolean isShare = false;
    public Rect locationRect = new Rect();

    @Override
    public int compareTo(ChatAdapterBean another) {
        if (this == another) {
            return 0;
        } else if (another == null) {
            // A null argument returns -1, so this non-null row sorts before it.
            return -1;
        } else if (null == this.time || null == another.time) {
            return 0;
        } else {
            // Times are compared as text, not as numbers: with this "100" and another "200", i is
            // positive and the result is -1, so this row comes first.
            int i = another.time.compareTo(this.time);
            if (i == 0) {
                if (!(null != chatMsgID && null != another.chatMsgID)) {
                    return 0;
                }
                // Equal times fall back to chatMsgID, again smaller first, with the result reduced
                // to exactly -1, 0 or 1.
                int t = another.chatMsgID.compareTo(chatMsgID);
                if (t > 0) {
                    i = -1;
                } else if (t < 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                return i;
            }
            if (i <= 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public static JSONArray remove(JSONArray sourceJsonArray, int index) {
        JSONArray newJsonArray = new JSONArray();
        // An index past the end returns an empty array, while an index equal to length() copies
        // every element because the second loop never runs.
        if (index < 0 || index > sourceJsonArray.length()) {
            return newJsonArray;
        }
        for (int i = 0; i < index; i++) {
            try {
                // getJSONObject throws for elements that are not objects, so such elements are
                // logged and left out of the result.
                newJsonArray.put(sourceJsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = index + 1; i < sourceJsonArray.length(); i++) {
            try {
                newJsonArray.put(sourceJsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newJsonArray;
    }

}
