// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the app's
// handle on the Weibo app, made by WBAPIFactory.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {

    void setLoggerEnable(boolean enable);

    boolean isWBAppInstalled();

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean viaClient);

    void doResultIntent(Intent data, WbShareCallback callback);
}
