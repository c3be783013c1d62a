/*
 * Draws a solid divider line sized by XML attributes. The init block reads orientation, colour and
 * thickness from the styled attributes and paints the colour as the view background. Any
 * orientation other than 1 or 2 is rejected. onMeasure then keeps the length the superclass
 * measured and forces the thickness to lineWidth.
 */
package com.netease.cc.cui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat

class CDivider @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 1：水平，2：竖直
    private val orientation: Int
    private val isHorizontal: Boolean
        get() = orientation == 1

    private val dividerColor: Int
    private val lineWidth: Int

    init {
        // Requires a non-null context; a null one fails here with a NullPointerException before
        // any attribute is read.
        val array = context!!.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CDivider,
            0, 0
        )

        // Defaults to 1 (horizontal) when the attribute is absent.
        orientation = array.getInt(
            R.styleable.CDivider_cDividerOrientation,
            1
        )

        // Inflation throws for any other value, for example 3, so bad XML fails at construction
        // rather than drawing nothing.
        if (orientation != 1 && orientation != 2) {
            throw IllegalArgumentException("方向不正确")
        }

        dividerColor = array.getColor(
            R.styleable.CDivider_cDivideLineColor,
            ResourcesCompat.getColor(resources, R.color.c_divider, null)
        )

        val lineWidthDefault = resources.getDimension(R.dimen.c_divide_line_width)
        // The dimension comes back in pixels as a float and is truncated, so 1.5px becomes 1.
        lineWidth = array.getDimension(
            R.styleable.CDivider_cDivideLineWidth,
            lineWidthDefault
        ).toInt()

        setBackgroundColor(dividerColor)
        // All values are already copied into fields, so the typed array can be recycled here.
        array.recycle()
    }

    /**
     * The horizontal case keeps the measured width and sets the height to lineWidth. The vertical
     * case keeps the measured height and sets the width to lineWidth.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isHorizontal) {
            setMeasuredDimension(measuredWidth, lineWidth)
        } else {
            setMeasuredDimension(lineWidth, measuredHeight)
        }
    }
}
