package com.netease.glfacedetect.model;

import android.graphics.Color;

/**
 * One step of the colour sequence shown during capture: its colour, how long it is held and how
 * long the change to the next colour takes (both in ms).
 */
public class FaceItem {
    public int red;
    public int green;
    public int blue;
    public long holdDuration;
    public long transitionDuration;

    public FaceItem() {
    }

    public FaceItem(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Opaque, as the background colour is animated between steps.
     */
    public int getColor() {
        return Color.rgb(red, green, blue);
    }
}
