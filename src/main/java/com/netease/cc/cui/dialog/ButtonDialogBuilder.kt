package com.netease.cc.cui.dialog

import android.content.Context
import androidx.annotation.StringRes

abstract class ButtonDialogBuilder<out T : ActionDialog, M>(context: Context) : CustomDialogBuilder<T, M>(context) {

    val titleStyle = ActionDialog.ButtonAction()
    /**
     * 0xFF0093FB is larger than Int.MAX_VALUE, so it is a Long literal. toInt() keeps the low 32
     * bits, which gives a negative Int.
     */
    val positiveStyle = ActionDialog.ButtonAction(textColor = 0xFF0093FB.toInt())
    val negativeStyle = ActionDialog.ButtonAction()

    /**
     * 设置标题
     */
    fun setTitle(sequence: CharSequence): ButtonDialogBuilder<T, M> {
        // These setters return ButtonDialogBuilder rather than M, so calls that exist only on a
        // subclass can't follow them in a chain.
        this.titleStyle.setText(sequence)
        return this
    }

    /**
     * 设置Dialog标题点击事件监听
     */
    fun applyTitleStyle(listener: ActionDialog.ActionClickListener): ButtonDialogBuilder<T, M> {
        ButtonActionUtils.bindListener(this.titleStyle, listener)
        return this
    }

    /**
     * 设置"确定"按钮的文字
     */
    fun setPositiveText(sequence: CharSequence): ButtonDialogBuilder<T, M> {
        this.positiveStyle.setText(sequence)
        return this
    }

    /**
     * 设置"确定"按钮的文字
     */
    fun setPositiveText(@StringRes textId: Int): ButtonDialogBuilder<T, M> {
        // getText, unlike getString, keeps any styling spans in the string resource.
        this.positiveStyle.setText(context.getText(textId))
        return this
    }

    fun setPositiveFont(handler: ActionDialog.ActionClickHandler): ButtonDialogBuilder<T, M> {
        this.positiveStyle.setClickHandler(handler)
        return this
    }

    /**
     * 设置Dialog"确定"按钮的点击事件监听
     */
    fun applyPositiveStyle(listener: ActionDialog.ActionClickListener): ButtonDialogBuilder<T, M> {
        ButtonActionUtils.bindListener(this.positiveStyle, listener)
        return this
    }

    /**
     * 设置"确定"按钮的文字颜色
     */
    @JvmOverloads
    fun positiveFocus(color: Int = 0xFF0093FB.toInt()): ButtonDialogBuilder<T, M> {
        // Because of @JvmOverloads, Java callers also get a no-argument overload that uses the
        // default color.
        this.positiveStyle.setTextColor(color)
        return this
    }

}
