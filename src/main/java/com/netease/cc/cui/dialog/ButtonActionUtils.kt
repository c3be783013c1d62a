/*
 * Adapts an ActionClickListener, which returns nothing, into an ActionClickHandler stored on a
 * ButtonAction. The wrapper always returns false, so ActionDialog dismisses after the listener
 * runs.
 */
@file:JvmName("ButtonActionUtils")

package com.netease.cc.cui.dialog

/**
 * 绑定ButtonDialog的事件响应.
 */
fun bindListener(
    action: ActionDialog.ButtonAction,
    listener: ActionDialog.ActionClickListener?
) {
    wrapListener(action, listener)
}

/**
 * 对 [listener] 进行装饰，使 [ActionDialog.ActionClickHandler] 强制返回false，使 [listener] 的
 * 相关操作完成后，点击悬浮窗消失.
 */
private fun wrapListener(
    action: ActionDialog.ButtonAction,
    listener: ActionDialog.ActionClickListener?
) {
    action.setClickHandler(
        if (listener != null) {
            object : ActionDialog.ActionClickHandler {
                override fun onClick(
                    dialog: ActionDialog,
                    buttonAction: ActionDialog.ButtonAction
                ): Boolean {
                    listener.onClick(dialog, buttonAction)
                    return false
                }
            }
        } else {
            // A null listener clears any earlier handler, after which a click simply dismisses the
            // dialog.
            null
        }
    )
}
