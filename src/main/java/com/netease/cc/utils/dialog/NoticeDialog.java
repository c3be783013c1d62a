package com.netease.cc.utils.dialog;

import android.content.Context;

/**
 * A notice: the {@link NiftyDialogBuilder} dialog with a title, a message and one button.
 */
public class NoticeDialog extends NiftyDialogBuilder {
    public NoticeDialog(Context context) {
        super(context);
    }
}
