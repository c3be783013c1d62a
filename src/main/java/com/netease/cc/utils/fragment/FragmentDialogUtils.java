/*
 * Adds dialogs and plain fragments to a FragmentManager. Each one is keyed by its class's simple
 * name unless a tag is given, so a dialog is skipped while one with the same tag is still
 * registered. A null manager, activity or dialog makes most calls return without doing anything.
 * Transactions commit with state loss allowed. The showDialogWithDefaults → showDialogOrDismiss →
 * showDialogIfAbsent → showDialogWithTag chain ends in one add-and-commit.
 */
package com.netease.cc.utils.fragment;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentDialogUtils {
    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        String tag = dialog.getClass().getSimpleName();
        // show is called only when no fragment has the tag and a manager is given; a null
        // fragmentManager does nothing.
        if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(fragmentManager, tag);
        }
    }

    /**
     * Unlike showDialog, this commits with state loss allowed, so it does not throw when called
     * after the host has saved its instance state.
     */
    public static void addDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        String tag = dialog.getClass().getSimpleName();
        if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void showDialogWithDefaults(Activity activity, FragmentManager fragmentManager, DialogFragment dialog) {
        showDialogOrDismiss(activity, fragmentManager, false, dialog);
    }

    public static void showDialogOrDismiss(Activity activity, FragmentManager fragmentManager, boolean allowDismiss, DialogFragment dialog) {
        if (dialog == null) {
            return;
        }
        showDialogIfAbsent(activity, fragmentManager, allowDismiss, dialog, dialog.getClass().getSimpleName());
    }

    public static void showDialogIfAbsent(Activity activity, FragmentManager fragmentManager, boolean allowDismiss, DialogFragment dialog, String tag) {
        // With allowDismiss true the duplicate checks are skipped, so a second instance can be
        // added under the same tag. With false, both the tag lookup and isAdded must show that the
        // dialog is absent.
        if (activity != null && fragmentManager != null && (allowDismiss || (fragmentManager.findFragmentByTag(tag) == null && !dialog.isAdded()))) {
            showDialogWithTag(activity, fragmentManager, dialog, tag);
        }
    }

    public static boolean dismissDialog(DialogFragment dialog) {
        // The result is true only when the dialog was attached to a manager, so the caller can
        // tell whether anything was dismissed.
        boolean dismissed = dialog != null && dialog.getFragmentManager() != null;
        if (dismissed) {
            dialog.dismissAllowingStateLoss();
        }
        return dismissed;
    }

    /**
     * Looks up the class's simple name, which is the tag the show methods use by default. The cast
     * is unchecked, so another fragment stored under that tag fails only when the caller uses the
     * result as T.
     */
    public static <T> T findDialog(FragmentManager fragmentManager, Class<T> dialogClass) {
        String tag = dialogClass.getSimpleName();
        if (fragmentManager == null) {
            return null;
        }
        return (T) fragmentManager.findFragmentByTag(tag);
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        if (fragmentManager != null && fragment != null) {
            fragmentManager.beginTransaction().replace(containerViewId, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    public static boolean isFragmentShowing(Fragment fragment) {
        // Counts as showing only when the fragment is attached to an activity and a manager and is
        // not detached. A null fragment gives false.
        return (fragment == null || fragment.isDetached() || fragment.getActivity() == null || fragment.getFragmentManager() == null) ? false : true;
    }

    public static void showDialogWithTag(Activity activity, FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        // Skips the add while the activity is finishing or destroyed, so no transaction is queued
        // for an activity that is going away.
        if (fragmentManager != null && dialog != null && tag != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, tag);
            transaction.commitAllowingStateLoss();
        }
    }
}
