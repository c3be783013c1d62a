/*
 * Callback that fills a tab view with the data at a position.
 */
package com.netease.cc.widget.slidingtab;

import android.view.View;

public interface TabViewBinder {

    /**
     * 绑定数据，由新提供的 TabView 抽象成数据
     */
    void bindView(View view, int position);
}
