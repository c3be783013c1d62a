package com.netease.cc.utils.dialog;

/**
 * The dialog-fragment helpers of {@link DialogHelper} under the name the room controllers use.
 */
public class DialogFragmentHelper extends DialogHelper {
}
