/*
 * Holds the text, click listener and text color settings of three dialog buttons, negative,
 * positive and neutral, each kept in its own ActionDialog.ButtonAction object. Every setter writes
 * into one of these objects and returns the builder cast to M, so calls can be chained.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import androidx.annotation.StringRes

/**
 * The setters return M, the concrete builder, so Java chains keep the subclass's own calls.
 */
@Suppress("UNCHECKED_CAST")
abstract class ButtonDialogBuilder<out T : ActionDialog, M>(context: Context) : CustomDialogBuilder<T, M>(context) {

    val negativeStyle = ActionDialog.ButtonAction()
    /**
     * Starts with the same color value that setDefaultPositiveColor uses as its default, so
     * calling that setter with no argument leaves the color as it was.
     */
    val positiveStyle = ActionDialog.ButtonAction(textColor = 0xFF0093FB.toInt())
    val neutralStyle = ActionDialog.ButtonAction()

    /**
     * 设置"取消"按钮的文字
     */
    fun setNegativeText(sequence: CharSequence): M {
        this.negativeStyle.setText(sequence)
        // The unchecked cast only holds when M is the concrete builder's own type; every setter
        // here returns the same way.
        return this as M
    }

    /**
     * 设置"取消"按钮的点击事件监听
     */
    fun setOnNegativeClickListener(listener: ActionDialog.ActionClickListener): M {
        bindListener(this.negativeStyle, listener)
        return this as M
    }

    /**
     * 设置"确定"按钮的文字
     */
    fun setPositiveText(sequence: CharSequence): M {
        this.positiveStyle.setText(sequence)
        return this as M
    }

    /**
     * 设置"确定"按钮的文字
     */
    fun setPositiveText(@StringRes textId: Int): M {
        this.positiveStyle.setText(context.getText(textId))
        return this as M
    }

    fun setPositiveClickHandler(handler: ActionDialog.ActionClickHandler): M {
        this.positiveStyle.setClickHandler(handler)
        return this as M
    }

    /**
     * 设置Dialog"确定"按钮的点击事件监听
     */
    fun setOnPositiveClickListener(listener: ActionDialog.ActionClickListener): M {
        bindListener(this.positiveStyle, listener)
        return this as M
    }

    /**
     * 设置"确定"按钮的文字颜色
     */
    @JvmOverloads
    fun setDefaultPositiveColor(color: Int = 0xFF0093FB.toInt()): M {
        // @JvmOverloads gives Java callers a no-argument overload that restores the default color.
        this.positiveStyle.setTextColor(color)
        return this as M
    }

    /**
     * 设置第三个按钮的文字
     */
    fun setNeutralText(sequence: CharSequence): M {
        this.neutralStyle.setText(sequence)
        return this as M
    }

    fun setOnNeutralClickListener(listener: ActionDialog.ActionClickListener): M {
        bindListener(this.neutralStyle, listener)
        return this as M
    }

}
