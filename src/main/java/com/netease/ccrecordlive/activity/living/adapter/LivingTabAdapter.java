/*
 * Backs a two-tab pager: the first tab is a viewer list whose user actions follow a flag set on
 * this adapter, and the second is a mic queue management page.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.netease.ccrecordlive.activity.living.fragment.MicQueueMgrFragment;
import com.netease.ccrecordlive.activity.living.fragment.ViewerListFragment;

public class LivingTabAdapter extends FragmentPagerAdapter {

    /**
     * Read only when the first fragment is created, so a change affects only a ViewerListFragment
     * built after the call, since FragmentPagerAdapter reuses fragments it already holds.
     */
    private boolean firstTabEnabled = true;

    public LivingTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ViewerListFragment();
                ((ViewerListFragment)fragment).setShowUserActions(firstTabEnabled);
                break;

            case 1:
                fragment = new MicQueueMgrFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public void setFirstTabEnabled(boolean enabled) {
        this.firstTabEnabled = enabled;
    }
}
