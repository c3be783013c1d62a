/*
 * An ImageSpan that scales its drawable to the text height, keeping the aspect ratio, and draws it
 * from the ascent line. If the spanned text starts with an ellipsis or two-dot leader, that text
 * is drawn instead of the image. getSize must run first, because it records fontHeight, which
 * prepareDrawable needs before it sizes anything.
 */
package com.netease.cc.dynamicimgspan.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

open class EllipsisImageSpan(d: Drawable, verticalAlignment: Int): ImageSpan(
    d, verticalAlignment
) {
    // 文本省略后显示的文本
    companion object {
        private val ELLIPSIS = charArrayOf('\u2026')
        private val TWO_DOT_LEADER = charArrayOf('\u2025')
    }

    protected var boundsApplied = false // drawable是否已在prepareDrawable方法中重新设置过bounds
    protected var fontHeight = 0 // 当前textsize对应的文本高度
        private set

    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?
    ): Int {
        if (paint.fontMetricsInt != null) {
            val fm = paint.fontMetricsInt
            // For example, an ascent of -40 and a descent of 10 give a fontHeight of 50.
            fontHeight = fm.descent - fm.ascent
        }
        val drawable = prepareDrawable()
        // fmi is left unchanged, so the line keeps the font's own height.
        return drawable.bounds.right
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val textValue = text.toString().substring(start, end)
        if (ELLIPSIS[0] == textValue[0] || TWO_DOT_LEADER[0] == textValue[0]) { // 省略号不需要做下沉操作
            canvas.save()
            canvas.drawText(textValue, x, y.toFloat(), paint)
            canvas.restore()
        } else {
            val b = prepareDrawable()
            canvas.save()
            // The drawable's top sits at the ascent line: y 100 with ascent -40 puts it at 60, and
            // a height of 50 ends it at 110, the descent line.
            var transY = y + paint.fontMetricsInt.ascent

            canvas.translate(x, transY.toFloat())
            b.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * The bounds are set only once. A later change to the text size or the intrinsic size does not
     * resize the drawable, because boundsApplied stays true.
     */
    open fun prepareDrawable(): Drawable {
        val drawable = drawable
        if (fontHeight == 0) {
            return drawable
        }
        if (!boundsApplied) {
            boundsApplied = true
            drawable.bounds = Rect(
                0,
                0,
                (fontHeight * 1f * drawable.intrinsicWidth / drawable.intrinsicHeight).toInt(),
                fontHeight
            )
        }
        return drawable
    }
}
