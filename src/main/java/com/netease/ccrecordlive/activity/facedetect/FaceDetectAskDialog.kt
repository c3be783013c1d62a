/*
 * Shows a centred consent dialog with a transparent background that neither back nor an outside
 * tap can close, so the user must press one of its two buttons. Each button, through a debounced
 * listener, runs its callback and then dismisses the dialog.
 */
package com.netease.ccrecordlive.activity.facedetect

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.netease.cc.cui.dialog.StyledDialog
import com.netease.cc.utils.AbsDebounceOnClickListener
import com.netease.cc.widget.cornerclip.CornerClipTextView
import com.netease.ccrecordlive.R

class FaceDetectAskDialog(context: Context, agree: () -> Unit, disagree: () -> Unit) : StyledDialog(context) {

    init {
        setCanceledOnTouchOutside(false)
        window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_face_detect_ask)
        setCancelable(false)         // 不可取消
        setCanceledOnTouchOutside(false) // 外部点击无效

        findViewById<CornerClipTextView>(R.id.tv_agree).setOnClickListener(object : AbsDebounceOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                // The callback runs before dismiss, so the caller's request starts while the
                // dialog is still showing.
                agree()
                dismiss()
            }
        })
        findViewById<CornerClipTextView>(R.id.tv_disagree).setOnClickListener(object : AbsDebounceOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                disagree()
                dismiss()
            }
        })
    }
}
