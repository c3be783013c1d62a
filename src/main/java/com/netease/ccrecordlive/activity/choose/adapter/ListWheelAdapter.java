/*
 * Exposes a list as a ListDataSource, returning an empty string for out-of-range indexes instead
 * of throwing.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import java.util.List;

public class ListWheelAdapter<T> implements ListDataSource {

    private List<T> items;

    public ListWheelAdapter(List<T> items) {
        this(items, 4);
    }

    public ListWheelAdapter(List<T> items, int length) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public int indexOf(Object o) {
        // Returns -1 when no element equals o, as List.indexOf does.
        return items.indexOf(o);
    }
}
