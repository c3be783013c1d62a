/*
 * Shows, looks up and dismisses DialogFragments by tag through a FragmentManager.
 * showFragmentIfAbsent uses the fragment's simple class name as the tag, so only one instance of
 * each class is added at a time, and the lookup methods find it again by that name.
 */
package com.netease.cc.utils.dialog;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.DeviceUtils;

public class DialogHelper {
    /**
     * A second call with a fragment of the same class does nothing while the first one is still
     * attached under that tag.
     */
    public static void showFragmentIfAbsent(Activity context, FragmentManager fm, DialogFragment bf) {
        if (fm == null || bf == null) {
            return;
        }
        final String name = bf.getClass().getSimpleName();
        DialogFragment existFragment = findFragment(fm, name);
        if (existFragment == null) {
            showFragment(context, fm, bf, name);
        }
    }

    public static DialogFragment findFragment(FragmentManager fm, String name) {
        if (fm == null) {
            return null;
        }
        // Whatever fragment is registered under this tag must be a DialogFragment, or the cast
        // throws.
        DialogFragment existFragment = (DialogFragment) fm.findFragmentByTag(name);
        return existFragment;
    }

    public static void showFragment(Activity context, FragmentManager fm, DialogFragment bf, String name) {
        if (fm != null && bf != null &&
                name != null && !DeviceUtils.isActivityGone(context)) {
            FragmentTransaction ftr = fm.beginTransaction();
            ftr.add(bf, name);
            // The commit is allowed after the state has been saved. executePendingTransactions
            // then runs it at once, on the main thread directly or by posting to the UI thread, so
            // a following lookup by tag can find the fragment.
            ftr.commitAllowingStateLoss();

            if (MainThreadHandler.isMainThread()) {
                fm.executePendingTransactions();
            } else {
                context.runOnUiThread(fm::executePendingTransactions);
            }
        }
    }

    public static boolean isFragmentShowing(FragmentActivity activity, String name) {
        boolean result = false;
        if (activity != null && name != null) {
            DialogFragment fragment = findFragment(activity.getSupportFragmentManager(), name);
            // The fragment counts as showing only while it is attached and the activity is neither
            // destroyed nor finishing.
            result = fragment != null && (!activity.isDestroyed() && !activity.isFinishing());
        }
        return result;
    }

    public static void dismissFragment(FragmentActivity activity, String name) {
        if (!isFragmentShowing(activity, name)) {
            return;
        }

        DialogFragment fragment = findFragment(activity.getSupportFragmentManager(), name);

        // isFragmentShowing has already confirmed this lookup returns a fragment. The state-loss
        // variant lets the dismissal go through after the activity has saved its state.
        fragment.dismissAllowingStateLoss();
    }
}
