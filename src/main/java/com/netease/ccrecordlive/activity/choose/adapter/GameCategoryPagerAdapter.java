/*
 * Feeds a ViewPager one GameCategoryFragment per LiveTabModel tab, all sharing the category string
 * passed in, and titles each page with the tab's name. Fragments are created on first request and
 * cached by position.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.activity.choose.fragment.GameCategoryFragment;
import com.netease.ccrecordlive.activity.choose.model.LiveTabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<LiveTabModel> tabs = new ArrayList<>();
    private Map<Integer, GameCategoryFragment> fragments = new HashMap<>();
    private String category;

    public GameCategoryPagerAdapter(FragmentManager fm, List<LiveTabModel> tabs, String category) {
        super(fm);
        this.tabs = tabs;
        this.category = category;
    }

    @Override
    public Fragment getItem(int position) {
        // The cache hands back the same fragment for a position on every call, so each position
        // maps to one instance for the adapter's lifetime.
        GameCategoryFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = GameCategoryFragment.newInstance(tabs.get(position), category);
            fragments.put(position, fragment);
        }
        Log.e("GameCategoryAdapter", "getItem(" + position + ")==>" + fragment.toString(), true);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles come straight from the tab list, which must hold a tab at every position
        // below getCount.
        return tabs.get(position).name;
    }
}
