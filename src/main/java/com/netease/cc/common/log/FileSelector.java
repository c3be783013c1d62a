package com.netease.cc.common.log;

/**
 * 文件选择器，用于遍历目录
 */
public interface FileSelector<T> {
    /**
     * 选择文件
     * @return true 选择 / false 不选择
     */
    boolean accept(T t);
}
