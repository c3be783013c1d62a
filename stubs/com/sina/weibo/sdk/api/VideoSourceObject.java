// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): a video to
// share (newer API).
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject extends MediaObject {

    public Uri videoPath;
    /** Length in seconds. */
    public int during;
}
