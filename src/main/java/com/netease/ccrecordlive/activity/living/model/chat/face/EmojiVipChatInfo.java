package com.netease.ccrecordlive.activity.living.model.chat.face;

import java.io.Serializable;

/**
 * Where a VIP (super) emoji sits in a chat line: its code and the span range of its [emts] block.
 */
public class EmojiVipChatInfo implements Serializable {

    public String tag;
    public int start;
    public int end;

    public EmojiVipChatInfo(String tag, int start, int end) {
        this.tag = tag;
        this.start = start;
        this.end = end;
    }
}
