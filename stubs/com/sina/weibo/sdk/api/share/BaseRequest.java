// Stand-in for the older Weibo share SDK (com.sina.weibo.sdk.api.share, not served by any registry): a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
