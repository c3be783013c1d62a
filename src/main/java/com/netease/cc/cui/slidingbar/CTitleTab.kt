/*
 * Draws one title whose left part uses the chosen style and whose right part uses the normal
 * style, with the boundary moving as a slide offset changes. Each style setter repaints the view,
 * and updateProgress stores the offset and an optional new status before repainting. onDraw splits
 * the text by drawing the same string twice, each time clipped to one side of the boundary.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class CTitleTab : TextView {

    /**
     * Fraction of the text width at which onDraw places the boundary between the two styles.
     */
    private var slideOffset = 0f

    var textChooseColor: Int = 0xff333333.toInt()
        set(value) {
            field = value

            invalidate()
        }

    var textChooseBold = true
        set(value) {
            field = value

            invalidate()
        }

    var textNormalColor: Int = 0xff666666.toInt()
        set(value) {
            field = value

            invalidate()
        }

    var textNormalSizeInSP: Int = 16
        set(value) {
            field = value

            // The textSize setter reads the number as sp, so the value is passed on unchanged.
            textSize = value.toFloat()
        }

    var textNormalBold: Boolean = false
        set(value) {
            field = value

            invalidate()
        }

    private var tabStatus: CSlidingTabStatus = CSlidingTabStatus.LEFT_CHOOSE_RIGHT_NORMAL

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(android.R.color.transparent)

    }

    fun updateProgress(slideOffset: Float, status: CSlidingTabStatus?) {
        this.slideOffset = slideOffset
        // A null status keeps the previous split direction.
        status?.let {
            this.tabStatus = status
        }

        invalidate()
    }


    /**
     * super.onDraw is not called, so the text appears only through the clipped segments below. It
     * is centred horizontally inside the padding, and its top sits at paddingTop.
     */
    override fun onDraw(canvas: Canvas) {
        val textWidth = paint.measureText(text.toString())

        val contentWidth = measuredWidth - paddingEnd - paddingStart

        val x = paddingStart + (contentWidth - textWidth) / 2
        val y = paddingTop.toFloat()

        // Example: x = 10, textWidth = 100 and slideOffset = 0.3 give splitX = 40, so 10..40 is
        // drawn in the chosen style and 40..110 in the normal style.
        val splitX = x + slideOffset * textWidth

        if (tabStatus == CSlidingTabStatus.LEFT_CHOOSE_RIGHT_NORMAL) {
            drawSegment(x, x, splitX, y, textChooseColor, textChooseBold, canvas)
            drawSegment(x, splitX, x + textWidth, y, textNormalColor, textNormalBold, canvas)

        } else if (tabStatus == CSlidingTabStatus.LEFT_NORMAL_RIGHT_CHOOSE) {
            // The same example mirrored: reverseSplitX = 10 + 0.7 * 100 = 80, giving normal on
            // 10..80 and chosen on 80..110. With any other status, no text is drawn.
            val reverseSplitX = x + (1 - slideOffset) * textWidth
            drawSegment(x, x, reverseSplitX, y, textNormalColor, textNormalBold, canvas)
            drawSegment(x, reverseSplitX, x + textWidth, y, textChooseColor, textChooseBold, canvas)
        }
    }


    private fun drawSegment(x: Float, clipLeft: Float, clipRight: Float, offsetY: Float, color: Int, bold: Boolean, canvas: Canvas) {
        // An empty segment is skipped, for example the chosen part when slideOffset is 0.
        if (x == clipRight) {
            return
        }
        val textPaint = paint

        textPaint.color = color
        textPaint.isFakeBoldText = bold

        canvas.save()

        // Colour and fake bold are set on the view's own paint for each pass. The clip covers the
        // full line height below offsetY, and the baseline at offsetY - top puts the glyph tops at
        // offsetY.
        val bottom = offsetY + textPaint.fontMetrics.bottom
        canvas.clipRect(clipLeft, offsetY, clipRight, bottom - textPaint.fontMetrics.top)
        canvas.drawText(text.toString(), x, offsetY - textPaint.fontMetrics.top, paint)
        canvas.restore()
    }
}
