/*
 * Single-method callback that hands the chosen item's name to its listener.
 */
package com.netease.ccrecordlive.activity.living.widget;

/**
 * 选择回调
 */
public interface SelectListener {
    void onSelected(String name);
}
