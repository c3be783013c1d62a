/*
 * A ConstraintLayout that wraps a CInnerSlidingTabStrip with left and right edge gradients and a
 * "more" button. It reads the CSlidingTabStrip styleable attributes once in init and again in
 * setStyle, and pushes each value into the inner strip. Tab data, the ViewPager, the tab factory
 * and listeners are also handed straight to the inner strip. Most layout setters end with
 * refreshTabs(), so the tabs are rebuilt after each change. The gradients are driven by a scroll
 * listener installed on the inner strip, and the more button by a layout-change listener.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.netease.cc.cui.R

/**
 * 可设置showMore来强制隐藏更多按钮
 */
class CSlidingTabStrip @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyleAttr) {


    /**
     * Holds all tab configuration and state; this class keeps only the decoration views around it.
     */
    private var innerStrip: CInnerSlidingTabStrip
    private var leftGradient: View
    private var rightGradient: View
    private var moreView: ImageView

    /**
     * Read again inside the scroll listener on every scroll, so false hides both gradients even
     * while the listener is still attached.
     */
    private var edgeGradient = true

    /**
     * 显示更多按钮：显示的时候检测控件大小设置显示或隐藏策略
     */
    var showMore: Boolean = false
        set(value) {
            // Each time this is set to true, a new layout listener is added. Each listener checks
            // the current showMore, so setting false later also keeps the button hidden on later
            // layouts.
            field = value
            if (showMore) {
                moreView.visibility = View.VISIBLE
                addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        if (showMore) {
                            val childAt = innerStrip.getChildAt(0)
                            // Compares the inner strip's first child with the width left beside
                            // the button. For example, with a 360px strip and a 40px button,
                            // content of 330px exceeds 320 and shows the button, while 300px hides
                            // it.
                            if (childAt.measuredWidth > this@CSlidingTabStrip.measuredWidth - moreView.measuredWidth) { //如果宽度超出
                                moreView.visibility = View.VISIBLE
                            } else { //宽度未超出
                                moreView.visibility = View.GONE
                            }
                        } else {
                            moreView.visibility = View.GONE
                        }
                    }
                })
            } else {
                moreView.visibility = View.GONE
            }

        }

    init {
        // The views must be inflated and looked up before attributes are read, because
        // setEdgeGradient and the showMore setter touch these views.
        View.inflate(getContext(), R.layout.c_sliding_tab_strip, this)
        innerStrip = findViewById(R.id.baseSlidingTabStrip)
        leftGradient = findViewById(R.id.slidingTabStripLeftGradient)
        rightGradient = findViewById(R.id.slidingTabStripRightGradient)
        moreView = findViewById(R.id.slidingTabStripMore)

        // recycle() runs in finally so the TypedArray is released even if a setter throws.
        context.obtainStyledAttributes(attrs, R.styleable.CSlidingTabStrip).apply {
            try {
                setEdgeGradient(getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_edgeGradient, true))
                showMore = getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_showMore, false)
                innerStrip.tabAlignment = getInt(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabAlignment, 0)
                innerStrip.showIndicator = getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_showIndicator, true)

                // getString gives null when the attribute is absent, and then no branch matches.
                // An absent or unknown name leaves the current tabCreator unchanged.
                when (getString(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabCreator)) {
                    "CTitleTabCreator" -> {
                        // The text colour is read only for this factory. It falls back to opaque
                        // 0xFF666666 when unset.
                        var color = getColor(R.styleable.CSlidingTabStrip_c_slidingTabStrip_textNormalColor, 0xFF666666.toInt());
                        innerStrip.tabCreator = BaseTitleTabFactory(
                                textNormalColor = color
                        )
                    }
                    "CRimTitleTabCreator" -> {
                        innerStrip.tabCreator = LayoutTitleTabFactory()
                    }
                    "CRedPointTitleTabCreator" -> {
                        innerStrip.tabCreator = RedPointTitleTabFactory()
                    }
                    "CTagTitleTabCreator" -> {
                        innerStrip.tabCreator = TagTitleTabFactory()
                    }
                }

                innerStrip.smoothScroll = getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_smoothScroll, false)
                // Each default is the inner strip's current value, so an attribute that is not set
                // keeps what was already there.
                innerStrip.tabFirstPaddingLeft = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabFirstPaddingLeft, innerStrip.tabFirstPaddingLeft)
                // The combined left/right padding is applied first, and the specific left and
                // right attributes then override it. For example, leftRight=8px with left=12px
                // gives left 12 and right 8.
                innerStrip.tabPaddingLeft = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingLeftRight, innerStrip.tabPaddingLeft)
                innerStrip.tabPaddingRight = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingLeftRight, innerStrip.tabPaddingRight)
                innerStrip.tabPaddingLeft = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingLeft, innerStrip.tabPaddingLeft)
                innerStrip.tabPaddingRight = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingRight, innerStrip.tabPaddingRight)
                innerStrip.tabPaddingTop = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingTop, innerStrip.tabPaddingTop)
                innerStrip.tabPaddingBottom = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingBottom, innerStrip.tabPaddingBottom)
                innerStrip.tabScrollOffset = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabScrollOffset, innerStrip.tabScrollOffset)
            } finally {
                recycle()
            }
        }
    }

    /**
     * When enabled, installs a listener that replaces any existing onTabScrollChangeListener. When
     * disabled, hides both gradients and clears that listener.
     */
    private fun setEdgeGradient(enabled: Boolean) {
        edgeGradient = enabled
        if (edgeGradient) {
            innerStrip.onTabScrollChangeListener = object : OnTabScrollChangeListener {
                override fun onTabScroll(cInnerSlidingTabStrip: CInnerSlidingTabStrip, position: Int, offset: Int) {
                    // A position of 0 is the leftmost scroll, where there is nothing to fade on
                    // the left.
                    if (position == 0 || !edgeGradient) {
                        leftGradient.visibility = View.INVISIBLE
                    } else {
                        leftGradient.visibility = View.VISIBLE
                    }
                    val childAt = cInnerSlidingTabStrip.getChildAt(0)
                    // The maximum scroll is the content width minus the visible width. For
                    // example, with 900px content in a 360px strip, only a position of exactly 540
                    // hides the right gradient.
                    if (position == childAt.width - cInnerSlidingTabStrip.width || !edgeGradient) {
                        rightGradient.visibility = View.INVISIBLE
                    } else {
                        rightGradient.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            leftGradient.visibility = View.INVISIBLE
            rightGradient.visibility = View.INVISIBLE
            innerStrip.onTabScrollChangeListener = null
        }
    }

    /**
     * Reads the same attributes as init, but from a style resource, then rebuilds the tabs. The
     * first four fall back to fixed defaults (gradient on, more off, alignment 0, indicator on),
     * not to the current values. The paddings and offset keep their current values when unset.
     */
    fun setStyle(styleRes: Int) {
        context.obtainStyledAttributes(styleRes, R.styleable.CSlidingTabStrip).apply {
            try {
                setEdgeGradient(getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_edgeGradient, true))
                showMore = getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_showMore, false)
                innerStrip.tabAlignment = getInt(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabAlignment, 0)
                innerStrip.showIndicator = getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_showIndicator, true)

                when (getString(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabCreator)) {
                    "CTitleTabCreator" -> {
                        var color = getColor(R.styleable.CSlidingTabStrip_c_slidingTabStrip_textNormalColor, 0xFF666666.toInt());
                        innerStrip.tabCreator = BaseTitleTabFactory(
                                textNormalColor = color
                        )
                    }
                    "CRimTitleTabCreator" -> {
                        innerStrip.tabCreator = LayoutTitleTabFactory()
                    }
                    "CRedPointTitleTabCreator" -> {
                        innerStrip.tabCreator = RedPointTitleTabFactory()
                    }
                    "CTagTitleTabCreator" -> {
                        innerStrip.tabCreator = TagTitleTabFactory()
                    }
                }

                innerStrip.smoothScroll = getBoolean(R.styleable.CSlidingTabStrip_c_slidingTabStrip_smoothScroll, false)
                innerStrip.tabFirstPaddingLeft = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabFirstPaddingLeft, innerStrip.tabFirstPaddingLeft)
                innerStrip.tabPaddingLeft = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingLeftRight, innerStrip.tabPaddingLeft)
                innerStrip.tabPaddingRight = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingLeftRight, innerStrip.tabPaddingRight)
                innerStrip.tabPaddingLeft = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingLeft, innerStrip.tabPaddingLeft)
                innerStrip.tabPaddingRight = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingRight, innerStrip.tabPaddingRight)
                innerStrip.tabPaddingTop = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingTop, innerStrip.tabPaddingTop)
                innerStrip.tabPaddingBottom = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabPaddingBottom, innerStrip.tabPaddingBottom)
                innerStrip.tabScrollOffset = getDimensionPixelSize(R.styleable.CSlidingTabStrip_c_slidingTabStrip_tabScrollOffset, innerStrip.tabScrollOffset)
            } finally {
                recycle()
            }
        }
        refreshTabs()
    }

    /**
     * Unlike the padding setters, this does not call refreshTabs itself.
     */
    fun setTabCreator(tabCreator: TabFactory) {
        innerStrip.tabCreator = tabCreator
    }

    fun setViewPager(viewPager: ViewPager?) {
        innerStrip.viewPager = viewPager
    }

    fun setTabDataAdapter(adapter: TabTitleAdapter?) {
        innerStrip.tabDataAdapter = adapter
    }

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        innerStrip.onTabClickListener = listener
    }

    /**
     * The listener is attached to the more button only. It fires whether or not the button is
     * currently visible through showMore.
     */
    fun setOnShowMoreClickListener(listener: OnClickListener?) {
        moreView.setOnClickListener(listener)
    }

    fun setShowMoreDrawableId(id: Int) {
        moreView.setImageResource(id)
    }

    /**
     * Every layout setter below routes through here, so calling several in a row rebuilds the tabs
     * once per call.
     */
    fun refreshTabs() {
        innerStrip.populateTabs(true)
    }

    fun setSmoothScroll(b: Boolean) {
        innerStrip.smoothScroll = b
    }

    /**
     * Read live from the inner strip on each access; nothing is cached here.
     */
    val currentPosition: Int
        get() = innerStrip.currentPosition

    fun setTabAlignment(alignment: Int) {
        innerStrip.tabAlignment = alignment
        refreshTabs()
    }

    fun setTabFirstPaddingLeft(firstPaddingLeft: Int) {
        innerStrip.tabFirstPaddingLeft = firstPaddingLeft
        refreshTabs()
    }

    fun setTabPaddingLeft(paddingLeft: Int) {
        innerStrip.tabPaddingLeft = paddingLeft
        refreshTabs()
    }

    fun setTabPaddingRight(paddingRight: Int) {
        innerStrip.tabPaddingRight = paddingRight
        refreshTabs()
    }

    /**
     * Sets both sides before a single rebuild, which is cheaper than calling setTabPaddingLeft and
     * setTabPaddingRight separately.
     */
    fun setTabPaddingLeftRight(paddingLeftRight: Int) {
        innerStrip.tabPaddingLeft = paddingLeftRight
        innerStrip.tabPaddingRight = paddingLeftRight
        refreshTabs()
    }

    fun setTabPaddingTop(paddingTop: Int) {
        innerStrip.tabPaddingTop = paddingTop
        refreshTabs()
    }

    fun setTabPaddingBottom(paddingBottom: Int) {
        innerStrip.tabPaddingBottom = paddingBottom
        refreshTabs()
    }

    fun setTabScrollOffset(scrollOffset: Int) {
        innerStrip.tabScrollOffset = scrollOffset
        refreshTabs()
    }

    /**
     * The listener in setEdgeGradient treats position as the horizontal scroll in pixels,
     * comparing it with 0 and with the maximum scroll.
     */
    interface OnTabScrollChangeListener {
        fun onTabScroll(view: CInnerSlidingTabStrip, position: Int, offset: Int)
    }

    /**
     * Handed to the inner strip, which is what invokes it.
     */
    interface OnTabClickListener {
        fun onTabClick(view: View, position: Int, title: String, data: Any?)
    }

}
