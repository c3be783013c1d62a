package com.netease.ccrecordlive.activity.albums.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * A picture of the device's media store. Serializable: it travels in intents under
 * "selected_photo". The content uri is kept as a string (Uri is not Serializable).
 */
public class Photo implements Serializable {

    private String path;
    private String uri;
    private long size;
    private long dateTaken;

    public Photo(String path, Uri uri, long size, long dateTaken) {
        this.path = path;
        this.uri = uri == null ? null : uri.toString();
        this.size = size;
        this.dateTaken = dateTaken;
    }

    public String getPath() {
        return path;
    }

    public String getPathWithPrefix() {
        return "file://" + path;
    }

    public long getSize() {
        return size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public Uri getUri() {
        return uri != null ? Uri.parse(uri) : Uri.fromFile(new java.io.File(path));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && path != null && path.equals(((Photo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
