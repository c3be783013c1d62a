package com.netease.ccrecordlive.activity.living.model.chat.face;

import java.io.Serializable;

/**
 * One smiley of the chat face table: its hash tag ("#NNN"), its [emts] code and the text a hash
 * tag is replaced with.
 */
public class Emoji implements Serializable {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIP = 5;

    public String tag;
    public String code;
    public String value;
    public int type;

    public Emoji(String tag, String code, int type) {
        this.tag = tag;
        this.code = code;
        this.type = type;
        this.value = "[emts]" + code + "[/emts]";
    }
}
