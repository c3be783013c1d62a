/*
 * Adds a custom view, a layout resource id and a view listener to the DialogBuilder options;
 * CustomViewDialog.apply reads all three.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.view.View

abstract class CustomDialogBuilder<out T : StyledDialog, M>(context: Context) : DialogBuilder<T, M>(context) {

    var customView: View? = null
        private set
    var customLayoutId: Int? = null
        private set
    var customViewListener: CustomViewDialog.CustomViewListener? = null
        private set
}
