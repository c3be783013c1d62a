/*
 * Holds the formatted parts of one chat message: the styled prefix span, a link, the user text,
 * VIP emoji entries and the span's start and end offsets.
 */
package com.netease.ccrecordlive.activity.living.model.chat;

import com.netease.ccrecordlive.activity.living.model.chat.face.EmojiVipChatInfo;
import com.netease.ccrecordlive.activity.living.model.chat.span.SerializableSpannableString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageFormat implements Serializable {
    public SerializableSpannableString spann;  // 用户昵称，爵位、vip、贵族等图片（谨慎修改，聊天处序列化保存状态）
    /**
     * The link and the emoji list start non-null, so callers can use them without null checks.
     */
    public MessageLink link = new MessageLink();
    public String content; // 用户自己设置的聊天内容
    public List<EmojiVipChatInfo> vipEmojiList = new ArrayList<>(); // 用于保存VIP超级表情信息
    public int spanStart; // span在Span文本中的开始位置
    public int spanEnd; // span在Span文本中的结束位置

    public boolean hasCcFaces = false; // 是否包含CC表情
}
