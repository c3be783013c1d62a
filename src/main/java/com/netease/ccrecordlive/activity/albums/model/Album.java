/*
 * Serializable album model holding a name and a list of photos. The list may stay null until
 * setPhotoList or addPhoto supplies one, and the count and cover methods treat null as empty.
 */
package com.netease.ccrecordlive.activity.albums.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable {

    private static final long serialVersionUID = 4763830567780194562L;

    private String name;
    private ArrayList<Photo> mPhotoList;

    public Album() {
    }

    public Album(String name, ArrayList<Photo> photoList) {
        super();
        this.name = name;
        this.mPhotoList = photoList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the album's own list object, so changes made by the caller show up in this album;
     * may be null.
     */
    public ArrayList<Photo> getPhotoList() {
        return mPhotoList;
    }

    public void setPhotoList(ArrayList<Photo> photoList) {
        this.mPhotoList = photoList;
    }

    public int getPhotoCount() {
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    public void addPhoto(Photo photo) {
        // The list is created lazily, so the first addPhoto on an album without a list starts a
        // new one.
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<Photo>();
        }
        mPhotoList.add(photo);
    }

    public Photo getCoverPhoto() {
        // The cover is the first photo in the list, or null when there are no photos.
        return mPhotoList == null || mPhotoList.isEmpty() ? null : mPhotoList.get(0);
    }

    @Override
    public String toString() {
        // Example: name "Camera" with 3 photos gives "Camera[3]"; a null list gives "[0]".
        return name + "[" + getPhotoCount() + "]";
    }

}
