/*
 * Reminder dialog with one action button and an optional countdown. With a countdown, a
 * once-per-second RxJava interval updates the remaining seconds on the main thread; at zero it
 * runs disAgree and closes the dialog. Pressing the button runs agree and closes the dialog.
 * dismissAndCancel disposes the interval before dismissing, so disAgree cannot fire after the
 * dialog has been closed that way.
 */
package com.netease.ccrecordlive.activity.facedetect.prompt

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.netease.cc.cui.dialog.StyledDialog
import com.netease.cc.common.log.Logger
import com.netease.cc.utils.AbsDebounceOnClickListener
import com.netease.cc.utils.DisplayUtils
import com.netease.cc.widget.cornerclip.CornerClipTextView
import com.netease.ccrecordlive.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class FaceDetectRemindDialog(
    context: Context,
    agreeStr: String,
    countdown: Int?,
    agree: () -> Unit,
    disAgree: () -> Unit
) : StyledDialog(context) {

    private val tag = this.javaClass.simpleName

    /**
     * Set only when a countdown is given. It stays null otherwise, and dismissAndCancel handles
     * that with a safe call.
     */
    private var countdownDisposable: Disposable? = null

    init {
        setCanceledOnTouchOutside(false)

        window!!.setLayout(
            DisplayUtils.dp2px(300f),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_face_detect_remind)
        setCancelable(false)
        setCanceledOnTouchOutside(false)


        this.findViewById<CornerClipTextView>(R.id.tv_agree).apply {
            text = agreeStr
            setOnClickListener(object : AbsDebounceOnClickListener() {
                override fun onDebouncedClick(v: View?) {
                    agree.invoke()
                    dismissAndCancel()
                }
            })
        }

        // A null countdown hides the countdown text and starts no timer, so disAgree is never
        // invoked.
        if (countdown != null) {
            val tvCountdown = this.findViewById<TextView>(R.id.tv_countdown_msg)
            tvCountdown.visibility = View.VISIBLE
            tvCountdown.text = "*直播将在${countdown}s后断开"
            // interval emits 0 one second after subscribing and then counts up. Errors are only
            // logged and do not close the dialog.
            countdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CountdownConsumer(tvCountdown, this, countdown, disAgree), Consumer<Throwable> {
                    Logger.warn(tag, it.toString())
                })
        }
    }

    /**
     * Disposing first keeps a pending tick from running disAgree on a dialog that is already gone.
     */
    fun dismissAndCancel() {
        countdownDisposable?.dispose()
        dismiss()
    }

    private class CountdownConsumer(
        private val textView: TextView,
        private val dialog: FaceDetectRemindDialog,
        private val countdown: Int,
        private val disAgree: () -> Unit
    ) : Consumer<Long> {
        override fun accept(t: Long?) {
            t?.let {
                onTick(it)
            }
        }

        fun onTick(time: Long) {
            // Tick t means t+1 seconds have passed. Example: with countdown 300, the text shows
            // 300s at once and 299s on tick 0. At tick 299 left is 0, so disAgree runs and the
            // dialog closes. A countdown of 0 or less triggers on the first tick.
            val left = countdown - (time + 1)
            if (left <= 0) {
                disAgree.invoke()
                dialog.dismissAndCancel()
            } else {
                textView.text = "*直播将在${left}s后断开"
            }
        }
    }
}
