// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the text of a
// post.
package com.sina.weibo.sdk.api;

public class TextObject extends MediaObject {

    public String text;
}
