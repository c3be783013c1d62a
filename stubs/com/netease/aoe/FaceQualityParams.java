/*
 * Stand-in for the face SDK: the action and image count the caller keeps for a detection.
 */
package com.netease.aoe;

public class FaceQualityParams {

    public int currentFaceAction;
    public int sendImageTopK;

    public FaceQualityParams() {
    }
}
