// Stand-in for the older Weibo share SDK (com.sina.weibo.sdk.api.share, not served by any registry): receivers of the
// Weibo app's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
