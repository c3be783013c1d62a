/*
 * Exposes a four-byte array constant; the array is public, so a write to it changes it for every
 * reader.
 */
package com.netease.cc.newlive.utils;

/**
 * 用户数据包（addUserData）的 4 字节包头。
 */
public class FrameHeader {
    public static final byte[] HEADER = new byte[]{'C', 'C', 'U', 'D'};
}
