/*
 * An image span that sizes its drawable to the text height and, for vertical alignment 5, centers
 * it on the text instead. With any other alignment, getSize and draw defer to EllipsisImageSpan,
 * which records fontHeight and then calls this class's prepareDrawable to set the bounds.
 */
package com.netease.cc.dynamicimgspan.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.netease.cc.dynamicimgspan.drawable.InvalidatableDrawable
import com.netease.cc.dynamicimgspan.drawable.Playable

class BottomAlignedImageSpan(d: Drawable, verticalAlignment: Int) :
    ProxyImageSpan(d, verticalAlignment), DrawableProvider {

    companion object

    private var boundsEnabled = true //是否开启drawable的bounds设置

    /**
     * Until a font height is recorded the drawable is returned untouched. After that its bounds
     * are set once, except for a playing Playable, whose bounds are recomputed on every call.
     */
    override fun prepareDrawable(): Drawable {
        if (!boundsEnabled) {
            return drawable
        }
        val drawable = drawable
        if (fontHeight == 0) {
            return drawable
        }
        if (drawable is Playable) {
            if (drawable.isPlaying() || !boundsApplied) {
                applyBounds(drawable)
            }
        } else {
            if (!boundsApplied) {
                applyBounds(drawable)
            }
        }
        return drawable
    }

    /**
     * The height is the font height and the width keeps the intrinsic aspect ratio: fontHeight 40
     * with an intrinsic 60x30 gives bounds 0,0,80,40.
     */
    private fun applyBounds(drawable: Drawable) {
        boundsApplied = true
        drawable.bounds = Rect(
            0,
            0,
            (fontHeight * 1f * drawable.intrinsicWidth / drawable.intrinsicHeight).toInt(),
            fontHeight
        )
    }


    /**
     * 设置span中的drawable是否可见
     */
    fun setDrawableVisible(isVisible: Boolean) {
        // Visibility is passed on only to an InvalidatableDrawable's inner drawable (a GIF or SVGA
        // drawable pauses while invisible). Other drawables are left alone.
        val proxyDrawable = drawable
        if (proxyDrawable is InvalidatableDrawable) {
            proxyDrawable.drawable.setVisible(isVisible, false)
        }
    }

    /**
     * Alignment 5 uses the drawable's current bounds without calling prepareDrawable and rewrites
     * the line metrics around the drawable's middle.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // 对齐方式5：drawable相对文字垂直居中
        if (verticalAlignment != 5) {
            return super.getSize(paint, text, start, end, fm)
        }
        val drawable = drawable
        if (drawable != null) {
            val rect = drawable.bounds

            if (fm != null) {
                val fmPaint = paint.fontMetricsInt
                val fontHeight = fmPaint.bottom - fmPaint.top
                val drHeight = rect.bottom - rect.top
                val centerY: Int = drHeight / 2
                val fontAscent: Int = fontHeight / 4
                val fontDescent: Int = fontHeight / 4

                // With font top -50, font bottom 10 and a drawable 40 high, centerY is 20 and a
                // quarter of the font height is 15, so ascent and top become -35 and descent and
                // bottom become 5.
                fm.ascent = -(centerY + fontAscent)
                fm.descent = centerY - fontDescent
                fm.top = fm.ascent
                fm.bottom = centerY - fontDescent
            }

            // The advance width is the drawable's right bound; with no drawable the span takes no
            // space.
            return rect.right
        }

        return 0
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (verticalAlignment != 5) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            return
        }
        val b = drawable
        if (b != null) {
            canvas.save()

            val fmPaint = paint.fontMetricsInt

            // With y 100, ascent -40 and descent 10 the text middle is 85, so a drawable 30 high
            // is moved down to 70 and has its middle at 85.
            val textHalfHeight = (fmPaint.descent + y + y + fmPaint.ascent) / 2

            val drawableHalfHeight = b.bounds.bottom / 2

            val drHeightNew: Int = textHalfHeight - drawableHalfHeight

            canvas.translate(x, drHeightNew.toFloat())

            b.draw(canvas)
            canvas.restore()
        }
    }
}
