package com.netease.cc.widget.slidingtab;

import android.view.View;

/**
 * 自定义标题栏view
 */
public interface TabViewFactory {

    /**
     * 默认的标题view
     *
     * @param title    标题
     * @param position 标题位置
     */
    View createView(int position, String title);

    /**
     * 默认的标题 view
     *
     * @param title     标题
     * @param position  标题位置
     * @param imgResRID 图片资源ID
     */
    View createView(int position, String title, int imgResRID);

    /**
     * 自定义创建标题view
     */
    View createView(int pos, int imgResRID);
}
