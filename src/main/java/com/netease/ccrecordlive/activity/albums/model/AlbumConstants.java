/*
 * Shared values for the photo album picker: image query sort order, a broadcast action string, and
 * selection limits.
 */
package com.netease.ccrecordlive.activity.albums.model;

import android.provider.MediaStore;

public class AlbumConstants {

    /**
     * Expands to the DATE_TAKEN column followed by DESC, so the newest photos come first.
     */
    public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", MediaStore.Images.Media.DATE_TAKEN);

    public static final String ACTION_ALBUM_PHOTO_SELECTED = "com.netease.cc.activity.albums.ACTION_ALBUM_PHOTO_SELECTED";

    // 选择图片最大张数
    public static final int DEFAULT_MAX_PHOTO = 5;
    // 选择图片大小限制,20M
    public static final long MAX_PHOTO_SIZE = 20 * 1024 * 1024;
}
