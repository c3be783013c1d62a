// Stand-in for the older Weibo share SDK (com.sina.weibo.sdk.api.share, not served by any registry): the Weibo app's
// answer; errCode 0 is success, 1 cancel, 2 failure (the codes the app's WBShareActivity reads).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
