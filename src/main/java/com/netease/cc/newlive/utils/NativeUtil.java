/*
 * Declares one native method; its library must be loaded before the call, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.netease.cc.newlive.utils;

/**
 * libnewcclivevideo 的全局设置。
 */
public class NativeUtil {
    public static native void setDevMode(boolean devMode);
}
