// Stand-in for the older Weibo share SDK (com.sina.weibo.sdk.api.share, not served by any registry): the request that shares one post.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;
}
