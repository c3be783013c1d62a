package com.netease.cc.widget.slidingtab;

/**
 * 标题栏提供者，自定义标题栏需要实现此接口
 *
 */
public interface TabTitleProvider {
    /**
     * 获取标题
     * @return 标题
     */
    String getTitle();
}
