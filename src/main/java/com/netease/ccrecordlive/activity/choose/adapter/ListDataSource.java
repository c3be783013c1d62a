/*
 * Read-only indexed access to a list of items, by position or by value.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

/**
 * 数据源
 */
public interface ListDataSource<T> {
    int size();

    T get(int index);

    int indexOf(T object);
}
