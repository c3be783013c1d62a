/*
 * Shows a DialogFragment under a tag taken from its class name. It uses DialogFragment.show
 * normally and a commit that allows state loss once state is saved.
 */
package com.netease.cclive.projectionscreen.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogUtils {

    /**
     * 以类名为 tag 显示；同一个对话框已添加时不再显示，状态已保存时允许状态丢失。
     */
    public static void showDialog(FragmentManager fm, DialogFragment dialog, int flags) {
        if (fm == null || dialog == null || dialog.isAdded()) {
            return;
        }
        // Two instances of the same class share a tag; only an instance that is already added is
        // refused.
        String tag = dialog.getClass().getSimpleName();
        if (fm.isStateSaved()) {
            fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        } else {
            dialog.show(fm, tag);
        }
    }
}
