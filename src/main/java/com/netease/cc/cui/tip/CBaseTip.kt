/*
 * Shows a bubble in a PopupWindow next to the builder's anchor. show() has the subclass fill a
 * FrameLayout and stacks it with an optional ArrowView in a vertical LinearLayout. It measures
 * that layout, places it with showAsDropDown and, when auto-dismiss is on, arms a main-thread
 * timer. dismiss() cancels the timer and drops the window reference, so a later show() can build a
 * new window.
 */
package com.netease.cc.cui.tip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.netease.cc.cui.R

/**
 * A bubble in a PopupWindow beside the builder's anchor: below it, or above it with isAbove, moved
 * by offsetX/offsetY. The optional arrow points at the anchor's centre.
 */
abstract class CBaseTip<B : BaseTipBuilder<B>>(context: Context?, val builder: B) {

    /**
     * Falls back to the anchor's context when none is passed; if both are null, show() returns
     * without showing anything.
     */
    val context: Context? = context ?: builder.anchor?.context

    private var popupWindow: PopupWindow? = null

    private val handler = Handler(Looper.getMainLooper())

    protected abstract fun createContentView(contentFrameLayout: FrameLayout)

    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    @SuppressLint("ClickableViewAccessibility")
    fun show() {
        // Needs an anchor, a context, no window already up, and an anchor attached to a window
        // (non-null windowToken); otherwise nothing is shown.
        val anchor = builder.anchor ?: return
        val ctx = context ?: return
        if (isShowing || anchor.windowToken == null) {
            return
        }
        val content = FrameLayout(ctx)
        createContentView(content)
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        val arrowSize = ctx.resources.getDimensionPixelSize(R.dimen.c_tip_arrow_size)
        val arrow = ArrowView(ctx, ContextCompat.getColor(ctx, R.color.c_tip_background), builder.isAbove)
        // The arrow sits under the bubble when the tip is above the anchor, over it otherwise.
        if (builder.isAbove) root.addView(content)
        if (builder.isShowArrow) {
            root.addView(arrow, LinearLayout.LayoutParams(arrowSize * 2, arrowSize))
        }
        if (!builder.isAbove) root.addView(content)

        // UNSPECIFIED specs give the natural size before any window exists; the arrow margin and
        // the above-anchor offset both need it.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val tipWidth = root.measuredWidth
        val tipHeight = root.measuredHeight
        if (builder.isShowArrow) {
            val params = arrow.layoutParams as LinearLayout.LayoutParams
            // Centres the arrow on the anchor. Anchor width 200, offsetX 40 and arrowSize 10 give
            // margin 50, so the arrow centre is 60 px into a tip shifted 40 px, which is anchor x
            // 100. The clamp keeps the arrow within the tip.
            params.leftMargin = (anchor.width / 2 - builder.offsetX - arrowSize)
                .coerceIn(0, (tipWidth - arrowSize * 2).coerceAtLeast(0))
        }

        val window = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(ColorDrawable(0))
        window.isOutsideTouchable = builder.isCancelOnTouchOutside
        // Not focusable, so the window below keeps focus; the interceptor returns false, so
        // touches still reach the bubble.
        window.isFocusable = false
        window.setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE && builder.isCancelOnTouchOutside) {
                dismiss()
            } else if (event.action == MotionEvent.ACTION_DOWN && builder.isDismissOnTouch) {
                dismiss()
            }
            false
        }
        popupWindow = window
        // showAsDropDown places the window below the anchor, so going above subtracts both
        // heights: anchor 48, tip 80 and offsetY 0 give -128.
        val y = if (builder.isAbove) builder.offsetY - anchor.height - tipHeight else builder.offsetY
        window.showAsDropDown(anchor, builder.offsetX, y)

        if (builder.isAutoDismiss && builder.duration > 0) {
            handler.postDelayed({ dismiss() }, builder.duration)
        }
    }

    fun dismiss() {
        // Cancels a pending auto-dismiss. The field is cleared before dismissing, so isShowing
        // turns false and a repeated call does nothing.
        handler.removeCallbacksAndMessages(null)
        popupWindow?.let {
            popupWindow = null
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Filled triangle in the tip background colour; pointDown is set when the tip sits above the
     * anchor.
     */
    private class ArrowView(context: Context, color: Int, private val pointDown: Boolean) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val path = Path()

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat()
            val h = height.toFloat()
            path.reset()
            if (pointDown) {
                path.moveTo(0f, 0f); path.lineTo(w, 0f); path.lineTo(w / 2, h)
            } else {
                path.moveTo(0f, h); path.lineTo(w, h); path.lineTo(w / 2, 0f)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }
}
