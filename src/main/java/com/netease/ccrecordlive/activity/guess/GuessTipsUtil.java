/*
 * Shows a titled dialog over the app's current activity with the given text and a single confirm
 * button that dismisses it and logs the click.
 */
package com.netease.ccrecordlive.activity.guess;

import android.view.View;

import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.application.AppContext;

public class GuessTipsUtil
{
    public static void showGuessTips(String text)
    {
        NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);

        DialogHelper.showTitledDialog(dialog, null, text, "我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/guess/GuessTipsUtil", "onClick", "20", v);
            }
        }, false);
    }
}
