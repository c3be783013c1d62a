package com.netease.cc.utils.bitmap;

import com.netease.cc.utils.ImageLoadingListenerAdapter;

/**
 * An image loading listener whose callbacks do nothing unless overridden.
 */
public class BitmapLoadListener extends ImageLoadingListenerAdapter {
}
