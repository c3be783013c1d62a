/*
 * A constant holder read statically, with no state or behaviour.
 */
package com.netease.cc.newlive.config;

public class EncoderConfig {
    /** 关键帧间隔（秒） */
    public static final int I_FRAME_INTERVAL = 2;
}
