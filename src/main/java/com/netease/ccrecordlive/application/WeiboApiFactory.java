package com.netease.ccrecordlive.application;

import android.app.Activity;

import com.netease.cc.share.ShareHelper;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/**
 * Makes the Weibo API for a share screen, with the app key from the meta-data "WEIBO_APP_KEY"
 * (as the WeChat, QQ and Yixin ids are read).
 */
public class WeiboApiFactory {

    public static IWBAPI createWeiboApi(Activity activity) {
        return WBAPIFactory.createWBAPI(activity, ShareHelper.getMetaData(activity, "WEIBO_APP_KEY"));
    }
}
