// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the image of a
// post, as JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends MediaObject {

    public byte[] imageData;

    /** Sets imageData to the bitmap as JPEG bytes (null for a null bitmap). */
    public void setImageData(Bitmap bitmap) {
        imageData = toJpeg(bitmap);
    }

    /** The older SDK's name for setImageData. */
    public void setImageObject(Bitmap bitmap) {
        setImageData(bitmap);
    }
}
