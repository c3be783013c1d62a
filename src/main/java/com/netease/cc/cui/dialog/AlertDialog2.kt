/*
 * An alert dialog built on ActionDialog that adds a title and a message above the buttons. onInit
 * first lets ActionDialog find its buttons, then loads the alert layout into the custom view
 * container and finds the title and message views. Builder stores title and message, creates the
 * dialog and applies itself. The dialog's applyBuilder runs the button setup and then, only for
 * this Builder type, sets the title and message. A null title or message hides its view.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.netease.cc.cui.R

open class AlertDialog2(context: Context) : ActionDialog(context) {

    override fun applyBuilder(builder: ButtonDialogBuilder<*, *>) {
        super.applyBuilder(builder)
        // Other ButtonDialogBuilder types configure only the buttons; title and message keep their
        // layout defaults.
        if (builder is Builder) {
            setTitle(builder.getTitle())
            setMessage(builder.getMessage())
        }
    }

    fun setMessage(message: CharSequence?) {
        if (message == null) {
            messageView.visibility = View.GONE
        } else {
            messageView.visibility = View.VISIBLE
            messageView.text = message
        }
    }

    /**
     * Overrides the dialog's own setTitle, so the title goes into the layout view instead of the
     * window title.
     */
    override fun setTitle(title: CharSequence?) {
        if (title == null) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }
    }

    protected lateinit var titleView: TextView
    protected lateinit var messageView: TextView

    override fun onInit() {
        super.onInit()
        // Must come after super.onInit so the container exists. Title and message are found only
        // after this layout is in place.
        setCustomViewLayout(R.layout.c_dialog_alert)
        titleView = findViewById(R.id.title)
        messageView = findViewById(R.id.message)
    }

    class Builder(context: Context) : ButtonDialogBuilder<AlertDialog2, Builder>(context) {

        override fun createDialog(): AlertDialog2 {
            // A new dialog is created and configured on each call, so one builder can produce
            // several dialogs.
            return createDialog2()
        }

        protected fun createDialog2(): AlertDialog2 {
            val dialog = AlertDialog2(context)
            dialog.applyBuilder(this)
            return dialog
        }

        private var title: CharSequence? = null

        private var message: CharSequence? = null

        fun getTitle() = title

        fun getMessage() = message

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: CharSequence?): Builder {
            this.message = message
            return this
        }

        fun setMessageRes(@StringRes resId: Int): Builder {
            // getText keeps any styling in the string resource, unlike getString.
            return setMessage(context.getText(resId))
        }

    }
}
