// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): a video to
// share (older API).
package com.sina.weibo.sdk.api;

public class VideoObject extends MediaObject {

    public String dataUrl;
    public String dataHdUrl;
    /** Length in seconds. */
    public int duration;
    public String defaultText;
}
