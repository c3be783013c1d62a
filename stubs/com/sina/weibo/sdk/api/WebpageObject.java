// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): a web page to
// share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends MediaObject {

    public String defaultText;
}
