package com.netease.cc.utils.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts a fragment into an empty container, as {@link FragmentDialogUtils#replaceFragment} does.
 */
public class FragmentUtils {

    public static void addFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        FragmentDialogUtils.replaceFragment(fragmentManager, containerViewId, fragment);
    }
}
