/*
 * Builds ordered lists of share targets, where each entry pairs a drawable, a display label and a
 * Channel constant. buildChannelList picks one of two fixed sets by its flag, and
 * getDefaultChannelList returns a third set. Every call allocates a new ArrayList, so a caller may
 * reorder or trim its copy without affecting later calls.
 */
package com.netease.cc.share.model;

import com.netease.cc.share.Channel;
import com.netease.ccrecordlive.R;

import java.util.ArrayList;

//=============================JavaBean for channel=================================================

public class ShareChannel {
    public int         iconRes;
    public String      label   = "";
    public Channel     channel = null;

    /**
     * Private, so entries come only from the two static factories below; the field defaults are
     * always overwritten here.
     */
    private ShareChannel(int icoResId, String text, Channel ch) {
        this.iconRes = icoResId;
        this.label = text;
        this.channel = ch;
    }

    /**
     * A true flag gives seven entries built from the selector_icon_mlive_share drawables, starting
     * with Channel.QQ. A false flag gives eight entries built from plain icons, starting with
     * Channel.WEIXINTL and ending with Channel.CC. The order of the add calls is the order the
     * targets appear in the list.
     */
    public static ArrayList<ShareChannel> buildChannelList(boolean machineLive) {
        ArrayList<ShareChannel> channelList = new ArrayList<ShareChannel>();
        if (machineLive) {

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_qq, "QQ好友", Channel.QQ));

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_wx, "微信", Channel.WEIXIN));

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_weibo, "新浪微博", Channel.WEIBO));

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_wx_circle, "微信朋友圈", Channel.WEIXINTL));

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_qqzome, "QQ空间", Channel.QZONE));

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_yx, "易信", Channel.YIXIN));

            channelList.add(new ShareChannel(R.drawable.selector_icon_mlive_share_yx_circle, "易信朋友圈", Channel.YIXINTL));
        } else {
            channelList.add(new ShareChannel(R.drawable.icon_weixin_timeline, "微信朋友圈", Channel.WEIXINTL));

            channelList.add(new ShareChannel(R.drawable.icon_weibo, "新浪微博", Channel.WEIBO));

            channelList.add(new ShareChannel(R.drawable.icon_qzone, "QQ空间", Channel.QZONE));

            channelList.add(new ShareChannel(R.drawable.icon_qq, "QQ好友", Channel.QQ));

            channelList.add(new ShareChannel(R.drawable.icon_weixin_session, "微信好友", Channel.WEIXIN));

            channelList.add(new ShareChannel(R.drawable.icon_yixin_session, "易信好友", Channel.YIXIN));
            
            channelList.add(new ShareChannel(R.drawable.icon_yixin_timeline, "易信朋友圈", Channel.YIXINTL));
            //添加CC好友分享
            channelList.add(new ShareChannel(R.drawable.icon_share_cc,"CC好友",Channel.CC));
        }

        return channelList;
    }

    /**
     * Eight entries. Channel.COPY_SHARE appears only in this list; neither branch of
     * buildChannelList adds it.
     */
    public static ArrayList<ShareChannel> getDefaultChannelList() {
        ArrayList<ShareChannel> channelList = new ArrayList<ShareChannel>();

        channelList.add(new ShareChannel(R.drawable.icon_qq, "QQ好友", Channel.QQ));
        channelList.add(new ShareChannel(R.drawable.icon_qzone, "QQ空间", Channel.QZONE));
        channelList.add(new ShareChannel(R.drawable.icon_weibo, "新浪微博", Channel.WEIBO));
        channelList.add(new ShareChannel(R.drawable.icon_weixin_session, "微信好友", Channel.WEIXIN));
        channelList.add(new ShareChannel(R.drawable.icon_weixin_timeline, "微信朋友圈", Channel.WEIXINTL));
        channelList.add(new ShareChannel(R.drawable.icon_yixin_session, "易信好友", Channel.YIXIN));
        channelList.add(new ShareChannel(R.drawable.icon_yixin_timeline, "易信朋友圈", Channel.YIXINTL));
        channelList.add(new ShareChannel(R.drawable.icon_copy_share_link, "复制链接", Channel.COPY_SHARE));

        return channelList;
    }
}
