/*
 * Holds the share URL, link, title and content as static strings that every caller reads.
 * loadShareTexts fills all four, and the getters return whatever was stored at the last load.
 */
package com.netease.cc.share.model;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ShareUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

/**
 * 保存分享是分享到各个平台的文案
 *
 */
public class ShareTexts {

    private static String shareUrl;

    private static String shareLink;

    private static String shareTitle;

    private static String shareContent;

    /**
     * Must run before any getter, because each field stays null until then. Title and content are
     * both formatted with the current user's nickname, so calling again after that nickname
     * changes refreshes them.
     */
    public static void loadShareTexts() {
        // shareLink takes the value returned by saveCoverPhoto, and shareUrl below takes the text
        // from getCuteIdText.
        shareLink = ShareUtils.saveCoverPhoto();
        shareUrl = ShareUtils.getCuteIdText();
        shareTitle = AppResHelper.getString(R.string.text_share_live_title, UInfoController.getInstance().userDetailInfo.nickname);
        shareContent = AppResHelper.getString(R.string.text_share_live_content, UInfoController.getInstance().userDetailInfo.nickname);
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static String getShareTitle() {
        return shareTitle;
    }

    public static String getShareContent() {
        return shareContent;
    }

    public static String getShareLink() {
        return shareLink;
    }
}
