/*
 * Pairs a byte array with a length; both fields are public and can be reassigned.
 */
package com.netease.cc.newlive.frame;

/**
 * 等待随下一帧视频发出的用户帧。
 */
public class UserFrame {
    public byte[] data;
    public int length;

    public UserFrame(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
