package com.netease.cc.cui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import com.netease.cc.cui.R

open class StyledDialog(context: Context) : Dialog(context) {

    protected open val animationStyle: Int = R.style.CDialog_Animation

    init {
        //透明背景
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun show() {
        // Read at show time, after subclass properties have been initialized.
        window?.attributes?.windowAnimations = animationStyle
        super.show()
    }
}
