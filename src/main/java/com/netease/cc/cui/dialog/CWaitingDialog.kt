/*
 * A waiting dialog tied to its host's lifecycle when the context is a LifecycleOwner. The active
 * flag gates showing and dismissing. The ON_DESTROY observer dismisses the dialog and clears the
 * flag, so later show calls return without showing. show re-registers the observer because dismiss
 * removes it, and it starts an optional main-thread timer that dismisses the dialog. Builder
 * defaults to non-cancelable and picks a layout with a message line only when the message is not
 * blank.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.cc.cui.R

class CWaitingDialog(context: Context, private val builder: Builder) : StyledDialog(context),
    LifecycleObserver {

    override val animationStyle: Int
        get() = R.style.CFadeInOut

    /**
     * Starts true; only lifecycle events and show's destroyed-state check change it.
     */
    private var active = true

    private val handler = Handler(Looper.getMainLooper())

    private val hostLifecycleOwner = context as? LifecycleOwner

    init {
        if (context is LifecycleOwner) {
            val lifecycleOwner = context as LifecycleOwner
            lifecycleOwner.lifecycle.addObserver(this)
            // 宿主已经销毁时，立即关闭并停用对话框
            if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                this.onDestroy()
            }
        }

        applyBuilder(builder)
    }

    private fun applyBuilder(builder: Builder) {
        // Content is set from the builder before the message view can be looked up below.
        setContentView(builder.getLayoutResId())
        builder.cancelable?.let { setCancelable(it) }
        builder.canceledOnTouchOutside?.let { setCanceledOnTouchOutside(it) }
        builder.cancelListener?.let { setOnCancelListener(it) }
        builder.dismissListener?.let { setOnDismissListener(it) }
        if (!builder.isDimEnabled()) {
            window?.setDimAmount(0f)
        }

        // The safe call means nothing is set when the chosen layout has no waitingMessage view.
        findViewById<TextView>(R.id.waitingMessage)?.apply {
            text = builder.getMessage()
        }
    }

    override fun show() {
        hostLifecycleOwner?.lifecycle?.let {
            // Adding the same observer twice has no effect. A newly added observer is brought up
            // to the current state, so onCreate runs and sets active back to true unless the host
            // is destroyed.
            it.addObserver(this)
            if (it.currentState == Lifecycle.State.DESTROYED) {
                active = false
            }
        }
        if (!active) {
            return
        }

        super.show()
        scheduleAutoDismiss()
    }

    override fun dismiss() {
        // Removes any pending auto-dismiss, so a manual dismiss does not leave a delayed one
        // queued for a later show.
        handler.removeCallbacksAndMessages(null)
        hostLifecycleOwner?.lifecycle?.removeObserver(this)
        // After the host is destroyed, only the first dismiss reaches the superclass; onDestroy
        // dismisses before it clears the flag.
        if (active) {
            super.dismiss()
        }
    }

    private fun scheduleAutoDismiss() {
        // Zero or negative means no timer; a delay of 3000 dismisses about 3000 ms after show.
        if (builder.getAutoDismissDelay() > 0) {
            handler.postDelayed({ dismiss() }, builder.getAutoDismissDelay())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        active = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        dismiss()
        active = false
    }

    class Builder(context: Context) : DialogBuilder<CWaitingDialog, Builder>(context) {
        private var layoutResId: Int = R.layout.c_dialog_waiting

        private var message: String? = ""

        private var autoDismissDelay: Long = 0

        private var dimEnabled: Boolean = true

        init {
            // Waiting dialogs cannot be cancelled by back or outside touch unless the caller
            // overrides these defaults.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }

        override fun createDialog(): CWaitingDialog {
            return build()
        }

        fun getLayoutResId() = layoutResId

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun getMessage() = message

        fun setAutoDismissDelay(delay: Long): Builder {
            this.autoDismissDelay = delay
            return this
        }

        fun getAutoDismissDelay() = this.autoDismissDelay

        fun isDimEnabled() = this.dimEnabled

        fun build(): CWaitingDialog {
            // The default "" and whitespace like " " keep the plain layout; "Loading" switches to
            // the message layout.
            if (!message.isNullOrBlank()) {
                layoutResId = R.layout.c_dialog_waiting_msg
            }
            return CWaitingDialog(context, this)
        }
    }
}
