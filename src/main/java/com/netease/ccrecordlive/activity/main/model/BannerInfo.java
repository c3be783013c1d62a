/*
 * Holds one banner's image, link target, room data and share data as public fields. They are
 * filled either one by one or through the full constructor. Being Serializable, an instance can be
 * put into an Intent or Bundle.
 */
package com.netease.ccrecordlive.activity.main.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    // >>>>>以下是banner信息<<<<<
    // 0--进入直播间 1--浏览网页 2--默认 3--其他
    public final static int BANNER_TYPE_ENTER_ROOM = 0;
    public final static int BANNER_TYPE_BROWSE_WEB = 1;
    public final static int BANNER_TYPE_DEFAULT = 2;
    public final static int BANNER_TYPE_OTHER = 3;
    public String mImageKey;
    // 图片url
    public String mPicUrl;
    // 链接地址
    public String mLinkUrl;
    public String mRoomId;
    public String mChannelId;
    public String mNum;
    public String mId;// banner Id
    /**
     * Kept as a string, while the BANNER_TYPE_ constants above are ints.
     */
    public String mType;// banner类型
    // >>>>>以下是分享信息<<<<<
    public int mShare_enabled;
    public String mSharePicPath;
    public String mShareTitle;
    public String mShareDetail;

    public BannerInfo() {
    }

    /**
     * Sets every field except mImageKey, which stays null unless it is assigned directly.
     */
    public BannerInfo(String picUrl, String linkUrl, String roomId,
                      String channelId, String num, String id, String type, int share_enabled,
                      String sharePicPath, String shareTitle, String shareDetail) {
        super();
        this.mPicUrl = picUrl;
        this.mLinkUrl = linkUrl;
        this.mRoomId = roomId;
        this.mChannelId = channelId;
        this.mNum = num;
        this.mId = id;
        this.mType = type;
        this.mShare_enabled = share_enabled;
        this.mSharePicPath = sharePicPath;
        this.mShareTitle = shareTitle;
        this.mShareDetail = shareDetail;
    }
}
