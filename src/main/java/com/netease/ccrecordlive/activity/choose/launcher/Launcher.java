/*
 * Contract for opening a screen without a caller-supplied Context.
 */
package com.netease.ccrecordlive.activity.choose.launcher;

/**
 * 页面启动
 */
public interface Launcher {
    void launch();
}
