/*
 * Holds the tab items and the selected index, and supplies the tab count and titles. getCount
 * treats a null list as zero, while getTitle needs a non-null list and an in-range position.
 */
package com.netease.cc.widget.slidingtab;

import java.util.List;

public class SlidingTabAdapter<T extends TabTitleProvider> {

    public List<T> items;
    public int selectedIndex;

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getTitle(int position) {
        return items.get(position).getTitle();
    }

    public int getTabWidth(int index) {
        return 0;
    }

    public boolean isScrollable() {
        return false;
    }
}
