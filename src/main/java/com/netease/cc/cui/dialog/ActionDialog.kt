/*
 * A dialog with up to three text buttons: negative, positive and neutral. onInit finds the button
 * views. applyBuilder then copies each builder ButtonAction onto its view: a null text hides the
 * button, and a set text shows it with an optional colour and a click listener. On click, the
 * action's handler decides whether the dialog stays open; with no handler the dialog dismisses.
 * applyBuilder relies on the lateinit views, so it must run after onInit.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.netease.cc.cui.R
import com.netease.cc.instrument.BehaviorLog

open class ActionDialog(context: Context) : CustomViewDialog(context) {

    override val layoutId: Int?
        get() = R.layout.c_dialog_action

    override val customViewContainerId: Int
        get() = R.id.customViewContainer

    open fun applyBuilder(builder: ButtonDialogBuilder<*, *>) {
        apply(builder)
        // Each view captures its action object. Changing text or colour later does not update the
        // view, but a handler set later is used, because the handler is read at click time.
        setupButton(builder.neutralStyle, neutralButton)
        setupButton(builder.positiveStyle, positiveButton)
        setupButton(builder.negativeStyle, negativeButton)

        negativeAction = builder.negativeStyle
        positiveAction = builder.positiveStyle
        neutralAction = builder.neutralStyle

    }

    private fun setupButton(action: ButtonAction, view: TextView) {
        // A null text is the only thing that hides a button; an empty string still shows it.
        if (action.getText() == null) {
            view.visibility = View.GONE
            return
        }

        view.visibility = View.VISIBLE
        view.text = action.getText()
        action.getTextColor()?.let { view.setTextColor(it) }
        view.setOnClickListener {
            var shouldDismiss = true
            // The handler returns true to keep the dialog, so shouldDismiss is its negation. No
            // handler means dismiss.
            if (action.getClickHandler() != null) {
                shouldDismiss = !action.getClickHandler()!!.onClick(this@ActionDialog, action)
            }
            if (shouldDismiss) {
                dismiss()
            }
            // Runs on every click after the dismiss decision, whether or not the dialog closed.
            BehaviorLog.logClick("com/netease/cc/cui/dialog/CActionDialog\$setUpActionView", "onClick", "110", it)
        }
    }

    protected lateinit var negativeButton: TextView
    protected lateinit var positiveButton: TextView
    protected lateinit var neutralButton: TextView

    override fun onInit() {
        super.onInit()
        // These lookups fill the lateinit fields that setupButton reads. Accessing them before
        // onInit throws UninitializedPropertyAccessException.
        negativeButton = findViewById(R.id.actionNegative)
        positiveButton = findViewById(R.id.actionPositive)
        neutralButton = findViewById(R.id.actionNeutral)
    }

    private var neutralAction: ButtonAction = ButtonAction()
    private var positiveAction: ButtonAction = ButtonAction()
    private var negativeAction: ButtonAction = ButtonAction()

    /**
     * A mutable holder for a button's text, optional colour and handler. A null text means the
     * button is hidden.
     */
    class ButtonAction(
        private var text: CharSequence? = null,
        private var textColor: Int? = null,
        private var clickHandler: ActionClickHandler? = null
    ) {

        fun getText() = this.text

        fun setText(text: CharSequence?) {
            this.text = text
        }

        fun setTextColor(color: Int?) {
            this.textColor = color
        }

        fun getTextColor() = textColor

        fun setClickHandler(clickHandler: ActionClickHandler?) {
            this.clickHandler = clickHandler
        }

        fun getClickHandler() = this.clickHandler

    }

    /**
     * 响应点击事件，返回是否要保持Dialog.
     * false - 按钮click方法执行完成后，对话框消失.
     * true - 悬浮窗仍然显示.
     */
    interface ActionClickHandler {
        fun onClick(dialog: ActionDialog, buttonAction: ButtonAction): Boolean
    }

    interface ActionClickListener {
        fun onClick(dialog: ActionDialog, buttonAction: ButtonAction)
    }
}
