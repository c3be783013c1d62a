// Stand-in for the older Weibo share SDK (com.sina.weibo.sdk.api.share, not served by any registry): makes the
// IWeiboShareAPI.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context, appKey);
    }
}
