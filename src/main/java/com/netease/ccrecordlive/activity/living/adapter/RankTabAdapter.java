/*
 * Backs a two-tab rank pager: position 0 builds a RankListFragment with rank type 1 under the
 * daily title, and position 1 builds one with rank type 2 under the weekly title.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.fragment.RankListFragment;

public class RankTabAdapter extends FragmentPagerAdapter {

    public RankTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = RankListFragment.newInstance(1);
                break;

            case 1:
                fragment = RankListFragment.newInstance(2);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the weekly title.
        return AppResHelper.getString(position == 0 ? R.string.tab_daily_rank : R.string.tab_week_rank);
    }
}
