package com.netease.cc.utils.dialog;

import com.netease.cc.base.fragment.DismissFragment;

/**
 * The dialog-fragment base with a one-shot dismiss listener, under the name the utility dialogs
 * use.
 */
public class BaseDialogFragment extends DismissFragment {
}
