/*
 * Shows a fixed-width, centred alert after a failed face check. It has a button that only closes
 * the dialog and a retry button that runs the caller's again callback and then closes it. Back
 * press and outside touches cannot cancel it, so one of the two buttons must close it.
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
import com.netease.cc.utils.AbsDebounceOnClickListener
import com.netease.cc.utils.DisplayUtils
import com.netease.cc.widget.cornerclip.CornerClipTextView
import com.netease.ccrecordlive.R

class FaceDetectFailedAlertDialog(
    context: Context,
    message: String?,
    again: () -> Unit
) : StyledDialog(context) {

    init {
        setCanceledOnTouchOutside(false)

        // The window is 300 dp wide, wraps its height, and its background is fully transparent so
        // the layout's own shape shows.
        window!!.setLayout(
            DisplayUtils.dp2px(300f),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_face_detect_failed_alert)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        this.findViewById<CornerClipTextView>(R.id.tv_know).setOnClickListener(object : AbsDebounceOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                dismiss()
            }
        })
        this.findViewById<CornerClipTextView>(R.id.tv_again_detect)
            .setOnClickListener(object : AbsDebounceOnClickListener() {
                override fun onDebouncedClick(v: View?) {
                    // again() runs before dismiss(), so the retry launch happens while this dialog
                    // is still showing.
                    again()
                    dismiss()
                }
            })
        // A null or empty message leaves the text view at its layout visibility. Otherwise the
        // message is shown with an asterisk prefix, so "timeout" becomes "*timeout".
        if (!message.isNullOrEmpty()) {
            val tvMsg = this.findViewById<TextView>(R.id.tv_failed_msg)
            tvMsg.text = "*$message"
            tvMsg.visibility = View.VISIBLE
        }
    }
}
