/*
 * Stand-in for the face SDK: what AIFaceSuite.faceDetectStatus found in one frame (see there for
 * the status codes and how each field is measured).
 */
package com.netease.aoe;

public class FaceStatus {

    public int current_face_status;
    public float face_score;
    public float speed;
    public float[] headpose;
    public float[] face_landmarks;
}
