package com.netease.cc.widget.slidingtab;

/**
 * 标题栏滚动策略
 *
 */

public interface TabScrollPolicy {

    /**
     * 设置标题宽度
     *
     * @param postion 选中标题位置
     * @return 设置标题宽度
     */
    int getTabWidth(int postion);

    /**
     * 是否允许滚动
     */
    boolean isScrollable();
}
