/*
 * Records an image to place in chat text: its start and end positions, its URL and one of the
 * TYPE_ kinds.
 */
package com.netease.ccrecordlive.activity.living.model.chat;

import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.application.AppContext;

import java.io.Serializable;

public class UrlImage implements Serializable {

    /**
     * Computed once when the class loads, so AppContext must be ready by then. It is twice the
     * pixel size of 20dp; for example, 80 if 20dp is 40px.
     */
    public static final int CHAT_IMAGE_SIZE = DisplayUtils.dpToPx(AppContext.getInstance(), 20.0F) * 2;

    public static final int TYPE_GIFT = 0;
    public static final int TYPE_NAMEPLATE = 1;
    public static final int TYPE_PCORNER = 2;
    public static final int TYPE_MGIFT = 3;
    public static final int TYPE_CHAT_IMAGE = 4;    //聊天中普通的表情
    public static final int TYPE_CUSTOM_FACE = 5;   //聊天中自定义的表情
    public static final int TYPE_NAMEPLATE_UPPER = 6;   // 在chat_plus处理后的名牌

    public UrlImage(int start, int end, String url, int type) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.type = type;
    }

    public int start;
    public int end;
    public String url = "";
    public int type;
}
