/*
 * A callback for a tap on a shown photo; AlbumPhotoBrowserActivity uses it to close itself.
 */
package com.netease.ccrecordlive.activity.albums.listener;

public interface PhotoTapListener {
    void onTap();
}
