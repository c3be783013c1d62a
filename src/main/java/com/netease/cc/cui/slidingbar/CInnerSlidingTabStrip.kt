/*
 * Horizontally scrolling tab strip that builds one tab view per title, taking titles from an
 * attached ViewPager's adapter or, when that is missing, from a TabTitleAdapter. A TabFactory
 * makes each tab, and the tabs are placed in an inner LinearLayout. Pager scroll callbacks go
 * through updateScrollOffset to applyPageScroll, which blends the two tabs being crossed, scrolls
 * the strip so the current tab sits tabScrollOffset from its left edge, and invalidates so onDraw
 * can place a rounded indicator. currentPosition, positionOffset and scrollPosition are shared by
 * scrolling and drawing, and populateTabs resets them each time the source of tabs changes.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class CInnerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val tabContainer: LinearLayout

    /**
     * 设置PageView对象
     */
    internal var viewPager: ViewPager? = null
        set(viewPager) {
            // Assigning null is ignored and leaves the current pager attached; a new pager takes
            // the page listener over from the old one and rebuilds the tabs.
            if (viewPager != null) {
                field?.removeOnPageChangeListener(pageChangeListener)
                field = viewPager
                viewPager.addOnPageChangeListener(pageChangeListener)
                populateTabs(false)
            }
        }

    /**
     * 设置Tab创建方式
     */
    internal var tabCreator: TabFactory = BaseTitleTabFactory()
        set(value) {
            field = value
            // Changing the factory rebuilds every tab with it.
            populateTabs(false)
        }
    private var tabCount: Int = 0

    internal var currentPosition: Int = 0
    private var positionOffset: Float = 0.toFloat()
    internal var smoothScroll: Boolean = false
    // 滑块
    internal var showIndicator: Boolean = true
    private val indicatorColor: Int = 0xFF0093FB.toInt()
    /**
     * Given in dp; init converts both this and indicatorWidth to pixels.
     */
    private var indicatorHeight: Int = 4
    private var indicatorWidth: Int = 19
    private val indicatorPaint: Paint
    private var indicatorRect: RectF
    // 滑动
    private var scrollPosition: Int = 0
    /**
     * Pixels kept between the strip's left edge and the current tab's left edge when scrolling
     * follows the pager.
     */
    internal var tabScrollOffset: Int = 0

    private var tabLayoutParams: LinearLayout.LayoutParams
    internal var tabPaddingLeft: Int = 0
    internal var tabPaddingRight: Int = 0
    internal var tabPaddingTop: Int = 0
    internal var tabPaddingBottom: Int = 0
    /**
     * Used for the first tab in place of tabPaddingLeft; getTabLeft also shifts the indicator by
     * it.
     */
    internal var tabFirstPaddingLeft: Int = 0

    /**
     * 设置标题显示对齐方式
     */
    internal var tabAlignment: Int = 0
        set(tabAlignment) {
            field = tabAlignment
            // 0: 靠左, 1: 居中, 2: 平分宽度
            tabLayoutParams.weight = 0f
            when (this.tabAlignment) {
                0 -> tabContainer.gravity = Gravity.START
                1 -> tabContainer.gravity = Gravity.CENTER_HORIZONTAL
                2 -> {
                    tabContainer.gravity = Gravity.CENTER_HORIZONTAL
                    tabLayoutParams.weight = 1f
                }
            }
        }

    internal var tabDataAdapter: TabTitleAdapter? = null
        set(adapter) {
            // Null is ignored, so an adapter once set stays in place.
            if (adapter != null) {
                field = adapter
                populateTabs(false)
            }
        }
    internal var onTabClickListener: CSlidingTabStrip.OnTabClickListener? = null

    /**
     * 滚动监听
     */
    private inner class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Drives the tab blend, strip scroll and indicator from pager movement.
            updateScrollOffset(position, positionOffset)
        }
    }

    private val pageChangeListener = PageChangeListener()

    internal var onTabScrollChangeListener: CSlidingTabStrip.OnTabScrollChangeListener? = null

    init {
        // Fill viewport lets the container stretch to the strip's width, which alignments 1 and 2
        // need, and setWillNotDraw(false) lets onDraw run for this ViewGroup.
        this.isFillViewport = true
        this.setWillNotDraw(false)
        this.overScrollMode = View.OVER_SCROLL_NEVER

        //容器
        tabContainer = LinearLayout(context)
        tabContainer.orientation = LinearLayout.HORIZONTAL
        tabContainer.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(tabContainer)

        val dm = resources.displayMetrics
        this.tabLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Example: at display density 3, the 4 dp height becomes 12 px and the 19 dp width becomes
        // 57 px.
        this.indicatorHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.indicatorHeight.toFloat(), dm).toInt()
        this.indicatorWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.indicatorWidth.toFloat(), dm).toInt()

        this.indicatorPaint = Paint()
        this.indicatorPaint.isAntiAlias = true
        this.indicatorPaint.style = Paint.Style.FILL
        this.indicatorRect = RectF()
    }

    /**
     * With clearTabFocus false the selection goes back to the first tab; with true currentPosition
     * is kept, but updateTabStates still resets it to 0 if it is past the new tab count.
     */
    fun populateTabs(clearTabFocus: Boolean) {
        tabContainer.removeAllViews()
        if (!clearTabFocus) {
            currentPosition = 0
        }
        this.scrollPosition = 0
        this.positionOffset = 0f
        // The pager's adapter takes precedence; tabDataAdapter is read only when there is no pager
        // or the pager has no adapter.
        val adapter = viewPager?.adapter
        if (adapter != null) {
            this.tabCount = adapter.getCount()
            for (idx in 0 until tabCount) {
                //由ViewPager管理Tab
                val pageTitle = adapter.getPageTitle(idx)
                // addTab skips a null title, and then every later index too, since each is past
                // the child count: if title 1 is null, index 2 finds one child and is skipped.
                addTab(idx, pageTitle)
            }
        } else {
            //TabLayout管理Tab
            tabDataAdapter?.let {
                this.tabCount = it.getCount()
                for (idx in 0 until tabCount) {
                    addTab(idx, it.getPageTitle(idx))
                }
            }
        }

        updateTabStates()
        //确保在Tab集合产生之后回调
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (tabContainer.getChildAt(0) != null) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    if (scrollPosition == 0) {
                        onTabScrollChangeListener?.onTabScroll(this@CInnerSlidingTabStrip, 0, 0)
                    }
                }
                return true
            }
        })
    }

    /**
     * 添加一个Tab
     */
    private fun addTab(position: Int, title: CharSequence?) {
        // A position past the child count is rejected because addView at a larger index would
        // throw.
        if (position > tabContainer.childCount || title == null) {
            return
        }
        tabCreator.createTab(context, title)?.let {
            val tabView = it
            tabView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // The click is reported first; with a pager, the pager's scroll callbacks then
                    // move the strip, otherwise selectTab does.
                    onTabClickListener?.onTabClick(v, position, title.toString(), getTabData(position))

                    val pager = viewPager
                    if (pager != null) {
                        pager.setCurrentItem(position, smoothScroll)
                    } else {
                        selectTab(position)
                    }
                }
            })
            // Only the first tab gets tabFirstPaddingLeft on its left side.
            tabView.setPadding(
                    if (position == 0) tabFirstPaddingLeft else tabPaddingLeft,
                    tabPaddingTop,
                    tabPaddingRight,
                    tabPaddingBottom)
            //加入
            tabContainer.addView(tabView, position, tabLayoutParams)
        }
    }

    fun selectTab(position: Int) {
        val pager = viewPager
        if (pager != null) {
            pager.setCurrentItem(position, smoothScroll)
        } else {
            // Without a pager the selection jumps with offset 0, and smoothScroll has no effect.
            tabDataAdapter?.let {
                updateScrollOffset(position, 0f)
            }
        }
    }

    fun updateScrollOffset(position: Int, positionOffset: Float) {
        //Layout还未执行前,动画会失灵,因此Layout方法会在一些场景下延迟
        if (tabContainer.getLeft() == 0 && tabContainer.getRight() == 0 && tabContainer.getTop() == 0 && tabContainer.getBottom() == 0) {
            runAfterLayout { this@CInnerSlidingTabStrip.applyPageScroll(position, positionOffset) }
        } else {
            applyPageScroll(position, positionOffset)
        }
    }

    fun updateTabStatus(index: Int, offset: Float, nextStatus: CSlidingTabStatus?) {
        val tab = getTabView(index)
        if (tab != null) {
            tabCreator.applyScroll(tab, offset, nextStatus)
        }
    }

    fun getTabView(idx: Int): View? {
        return tabContainer.getChildAt(idx)
    }

    internal val contentWidth: Int
        get() {
            // UNSPECIFIED specs give the width the tabs want without the strip's width limit; each
            // read measures the container again.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            tabContainer.measure(widthSpec, heightSpec)
            return tabContainer.measuredWidth
        }

    fun getTabData(position: Int): Any? {
        viewPager?.adapter?.let {
            // The pager's adapter is checked first, and either source gives data only when it also
            // implements TabItemSource.
            if (it is TabItemSource) {
                return it.getItem(position)
            }
        }
        tabDataAdapter?.let {
            if (it is TabItemSource)
                return it.getItem(position)
        }
        return null
    }

    private fun applyPageScroll(position: Int, positionOffset: Float) {
        if (!isValidPosition(position, positionOffset)) {
            return
        }
        this.currentPosition = position
        this.positionOffset = positionOffset

        // Example: position 2 with offset 0.3 gives tab 2 a value of 0.7 and tab 3 a value of 0.3;
        // offset 0 marks only currentPosition as fully selected.
        if (positionOffset > 0) {
            updateTabStatus(position, 1 - positionOffset, CSlidingTabStatus.LEFT_NORMAL_RIGHT_CHOOSE)
            updateTabStatus(position + 1, positionOffset, CSlidingTabStatus.LEFT_CHOOSE_RIGHT_NORMAL)
        } else {
            updateTabStates()
        }

        val selectedTab = getTabView(position)
        if (selectedTab != null) {
            // Example: tab left 300, width 200, offset 0.5 and tabScrollOffset 100 give a scroll
            // of 300; a negative result is clamped to 0.
            var newScrollX = selectedTab.left + (positionOffset * selectedTab.width).toInt() - tabScrollOffset
            if (newScrollX < 0) {
                newScrollX = 0
            }
            if (newScrollX != scrollPosition) {
                this.scrollPosition = newScrollX
                scrollTo(scrollPosition, 0)
            }
            // Invalidates even when the scroll did not change, since the indicator still moves
            // with positionOffset.
            invalidate()
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only horizontal changes are reported.
        if (l != oldl) {
            onTabScrollChangeListener?.onTabScroll(this, l, oldl)
        }
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Also checks the child count, because tabCount can exceed the tabs actually added.
        if (isValidPosition(currentPosition, positionOffset) && currentPosition < tabContainer.childCount && showIndicator) {
            drawIndicator(canvas)
        }
    }

    private fun drawIndicator(canvas: Canvas) {
        var firstLeftScreen = getTabLeft(currentPosition)
        var firstRightScreen = getTabRight(currentPosition)
        //过渡状态动画
        if (positionOffset > 0f && currentPosition < tabContainer.childCount - 1) {
            val targetLeftScreen = getTabLeft(currentPosition + 1)
            val targetRightScreen = getTabRight(currentPosition + 1)
            // Each edge slides across its own tab by the offset: tabs 0–100 and 100–200 at offset
            // 0.5 give edges 50 and 150, so the center moves from 50 to 100 and reaches 150 as the
            // offset nears 1.
            firstLeftScreen += (firstRightScreen - firstLeftScreen) * positionOffset
            firstRightScreen = targetLeftScreen + (targetRightScreen - targetLeftScreen) * positionOffset
        }
        // Only this center is used, and the indicator keeps its fixed width; paddingLeft is added
        // because tab edges are relative to the container, which sits after the strip's left
        // padding.
        val tabCenterX = ((firstRightScreen + firstLeftScreen) / 2).toFloat() + paddingLeft
        val indicatorLeft = tabCenterX - indicatorWidth / 2
        val indicatorRight = tabCenterX + indicatorWidth / 2

        indicatorPaint.color = indicatorColor
        indicatorRect.set(indicatorLeft,
                measuredHeight.toFloat() - paddingBottom - indicatorHeight,
                indicatorRight,
                measuredHeight.toFloat() - paddingBottom)

        // A corner radius of half the height fully rounds both ends.
        canvas.drawRoundRect(indicatorRect, indicatorHeight / 2f, indicatorHeight / 2f, indicatorPaint)
    }

    private fun getTabLeft(position: Int): Float {
        val selectedTab = getTabView(position)
        // The !! relies on callers passing only indexes of existing children, which onDraw and
        // drawIndicator check first.
        var firstLeftScreen = selectedTab!!.left.toFloat()
        if (position == 0) {
            // hack first tab item for the empty margin space
            firstLeftScreen += (tabFirstPaddingLeft - tabPaddingRight).toFloat()
        }
        return firstLeftScreen
    }

    private fun getTabRight(position: Int): Float {
        val selectedTab = getTabView(position)
        return selectedTab!!.right.toFloat()
    }

    private fun updateTabStates() {
        // Resets the selection when it is past the tabs now present.
        if (currentPosition >= tabContainer.childCount) {
            currentPosition = 0
        }
        for (idx in 0 until tabContainer.childCount) {
            // Settled states pass a null status; only applyPageScroll passes a direction.
            updateTabStatus(idx, if (idx == currentPosition) 1.0f else 0.0f, null)
        }
    }

    private fun runAfterLayout(block: Function0<Unit>) {
        // Layout 是异步方法,未完成前无法获取Layout的尺寸
        // 处于这种Layout未执行的状态,FrameLayout、LinearLayout的子View无法被测量坐标
        // 通过在Layout执行之后再执行指定的block Runnable来矫正尺寸
        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed before running, so the block runs once, on the first layout change.
                this@CInnerSlidingTabStrip.removeOnLayoutChangeListener(this)
                block.invoke()
            }
        })
    }

    private fun isValidPosition(position: Int, positionOffset: Float): Boolean {
        // Example: with 3 tabs, position 2 at offset 0.5 passes, while position 3, a negative
        // position or offset 1.0 fails.
        return position in 0..tabCount - 1 && positionOffset >= 0 && positionOffset < 1
    }

}
