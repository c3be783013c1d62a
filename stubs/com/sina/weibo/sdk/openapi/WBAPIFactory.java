// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): makes the
// IWBAPI (named after the factories the app uses for the WeChat and Yixin SDKs).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context, String appKey) {
        return new WBAPI(context, appKey);
    }
}
