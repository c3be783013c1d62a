// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): one post
// (text, image, and a web page or video), and the ACTION_SEND Intent that hands it to the Weibo
// app.
package com.sina.weibo.sdk.api;

import android.content.Intent;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    /** The post as an ACTION_SEND Intent to the given package. */
    public Intent toShareIntent(String packageName, String appKey) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType(imageObject != null && imageObject.imageData != null ? "image/jpeg" : "text/plain");
        intent.putExtra("appKey", appKey);
        if (textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, textObject.text);
        }
        if (imageObject != null) {
            intent.putExtra("imageData", imageObject.imageData);
        }
        if (mediaObject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mediaObject.title);
            intent.putExtra("identify", mediaObject.identify);
            intent.putExtra("actionUrl", mediaObject.actionUrl);
            intent.putExtra("thumbData", mediaObject.thumbData);
        }
        return intent;
    }
}
