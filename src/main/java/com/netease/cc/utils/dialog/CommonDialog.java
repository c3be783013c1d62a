package com.netease.cc.utils.dialog;

import android.content.Context;

/**
 * The {@link NiftyDialogBuilder} dialog under the name the room controllers use.
 */
public class CommonDialog extends NiftyDialogBuilder {
    public CommonDialog(Context context) {
        super(context);
    }
}
