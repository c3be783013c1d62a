package com.netease.cc.utils.dialog;

import android.content.Context;

/**
 * The {@link NiftyDialogBuilder} dialog under the name the live settings use.
 */
public class CommonDialogBuilder extends NiftyDialogBuilder {
    public CommonDialogBuilder(Context context) {
        super(context);
    }
}
