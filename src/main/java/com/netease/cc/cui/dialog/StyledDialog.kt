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
        // This is read during construction, so an override backed by an initializer still reads 0
        // here.
        window?.attributes?.windowAnimations = animationStyle
    }
}
