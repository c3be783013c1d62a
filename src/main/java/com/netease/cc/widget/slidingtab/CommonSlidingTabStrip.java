/*
 * A horizontally scrolling tab strip that builds one child view per tab inside an inner
 * LinearLayout. It takes tabs from the pages of a ViewPager or from the items of a
 * SlidingTabAdapter. On top of the tabs it draws a sliding indicator, a full-width underline and
 * vertical dividers. The private PageListener copies pager scroll callbacks into currentPosition
 * and positionOffset; onDraw interpolates the indicator from those two fields, scrollToTab keeps
 * the active tab in view, and updateSelectedTab restyles the tabs once scrolling settles. Tabs
 * exist only after setViewPager, setViewPagerAt or setDataAndScroll has run, because updateTabs
 * reads either the pager or the adapter.
 */
package com.netease.cc.widget.slidingtab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class CommonSlidingTabStrip extends HorizontalScrollView {
    protected         ViewPager              viewPager;
    /**
     * Number of tabs built by the last updateTabs call; scrollToTab and onDraw return early when
     * it is zero.
     */
    protected         int                    tabCount;
    public            ViewPager.OnPageChangeListener pageChangeListener;
    private final     PageListener           pageListener         = new PageListener();
    /**
     * Index of the tab the indicator starts from. It is written by scroll callbacks, page
     * selection, the post-layout pass in updateTabs and state restore.
     */
    private           int                    currentPosition      = 0;
    /**
     * Fraction from 0 up to 1 of the way toward the next page, copied from onPageScrolled; onDraw
     * blends the current and next tab bounds with it.
     */
    private           float                  positionOffset       = 0f;
    /**
     * Starts as a dp count and is converted to pixels in the constructor.
     */
    private           int                    indicatorHeight      = 8;
    /**
     * Zero makes the indicator span the tab minus its horizontal padding; a positive value draws a
     * fixed-width bar centred on the tab.
     */
    private           int                    indicatorWidth       = 0;
    private           int                    indicatorColor       = 0xFF666666;
    private           boolean                shouldExpand         = false;
    // 设置是ture tab 宽度包裹，需要在 shouldExpand = true 状态有效
    private           boolean                needWrapLayout       = false;
    private           boolean                smoothScroll         = true;
    private           int                    underlineColor       = 0x1A000000;
    private           int                    underlineHeight      = 2;
    /**
     * Controls the indicator, not the underline: when true the indicator is drawn as a rounded
     * rect whose corner radius is half of indicatorHeight.
     */
    protected         boolean                underLineCircular    = false;
    /**
     * Applied as an inset on both sides of the indicator, and also as the bound that clamps a
     * fixed-width indicator.
     */
    protected         int                    indicatorOffset      = 0;              // 游标边距
    private           int                    tabPaddingLeftRight  = 24;
    private           int                    tabPaddingTop        = 0;              // 顶部padding
    private           int                    tabPaddingBottom     = 0;
    /**
     * Gap between the bottom of the indicator and the bottom of this view; separate from the
     * View's own padding.
     */
    private           int                    paddingBottom        = 10;
    /**
     * Top and bottom inset of each divider line, so every divider runs from dividerPadding down to
     * height minus dividerPadding.
     */
    private           int                    dividerPadding       = 12;             // 竖线分割
    private           int                    dividerWidth         = 1;
    private           int                    dividerColor         = 0x1A000000;
    protected         int                    compoundDrawablePadding = 0;            // drawable padding
    private           int                    marginTop;
    private           int                    marginBottom;
    private           int                    marginRight;
    private           int                    marginLeft;
    protected         boolean                tabBold              = false;
    /**
     * Passed to TextView.setTextSize(float), which reads it as sp; it is never converted to
     * pixels.
     */
    protected         int                    textSize             = 14;
    protected         int                    textColor            = Color.parseColor("#ffffff");
    protected         boolean                tabTextBold          = false;          // 非选择状体是否加粗
    protected         int                    tabChoseTextSize     = 16;
    protected         int                    tabChoseTextColor    = 0xFF666666;
    protected         boolean                tabChoseTextBold    = false;           // 选择tab是否加粗,默认文本不加粗
    protected         int                    tabBackground        = android.R.color.transparent;
    protected         Typeface               typeface             = null;
    private           LinearLayout.LayoutParams wrapTabParams;
    private           LinearLayout.LayoutParams expandTabParams;
    private           LinearLayout.LayoutParams defaultTabParams;
    protected         int                    indicatorStyle       = 1;
    protected         Boolean                needGradientChange   = true;   // TAB 是否需要渐变 默认支持渐变
    /**
     * -1 means unset. Any value of 0 or more replaces the left padding of tab 0 only, and the
     * indicator math in onDraw shifts to match.
     */
    protected         int firstItemPaddingLeft                    = -1; // 第一个文字左边padding
    private           boolean tabGravityCenter                    = false;
    private           TabViewBinder          tabClickListener      = null;
    private           TabViewFactory         slidingTabCreator    = null;
    private           SlidingTabAdapter      dataSource;
    /**
     * Starts in dp and is converted in the constructor; scrollToTab keeps this gap between the
     * left edge and the active tab.
     */
    private           int                    scrollOffset         = 52;
    /**
     * Last x passed to scrollTo, kept so that repeated scroll requests to the same spot are
     * skipped.
     */
    protected         int                    lastScrollX          = 0;
    /**
     * Index marked as selected while tabs are being created; setViewPagerAt and setDataAndScroll
     * write it.
     */
    protected         int                    currentItem          = 0;
    /**
     * Reused by every rounded-indicator draw so onDraw does not allocate a RectF on each frame.
     */
    RectF indicatorRect = new RectF();

    /**
     * Sole child of this scroll view; child i is the tab for position i.
     */
    protected LinearLayout tabsContainer;
    private   Paint        indicatorPaint;
    private   Paint        dividerPaint;

    public CommonSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the viewport width when the tabs are narrower than it, so the
        // weighted tab params have room to spread out.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this call the indicator, underline and
        // dividers would never be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.tabsContainer);
        // The defaults are dp counts turned into pixels here, once. At density 2, for example,
        // scrollOffset 52 becomes 104 px. indicatorWidth, indicatorOffset, paddingBottom and the
        // vertical tab paddings are not converted, so their defaults stay raw pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dividerPadding, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dividerWidth, dm);

        // Styled attributes override the converted defaults. Each getter returns the current field
        // value when its attribute is absent, and the integer is the attribute's index in the
        // styleable array.
        TypedArray indicatorType = context.obtainStyledAttributes(attrs, R.styleable.CommonSlidingTabStrip);
        try {
            scrollOffset = indicatorType.getDimensionPixelSize(11, scrollOffset);
            // Both text sizes are read as plain integers, not dimensions, so they stay sp numbers
            // for setTextSize.
            textSize = indicatorType.getInt(23, textSize);
            tabChoseTextSize = indicatorType.getInt(21, tabChoseTextSize);
            textColor = indicatorType.getColor(22, textColor);
            tabChoseTextColor = indicatorType.getColor(20, tabChoseTextColor);
            tabChoseTextBold = indicatorType.getBoolean(19, tabChoseTextBold);
            indicatorHeight = indicatorType.getDimensionPixelSize(4, indicatorHeight);
            indicatorWidth = indicatorType.getDimensionPixelSize(6, indicatorWidth);
            indicatorOffset = indicatorType.getDimensionPixelSize(5, indicatorOffset);
            indicatorColor = indicatorType.getColor(3, indicatorColor);
            underlineHeight = indicatorType.getDimensionPixelSize(25, underlineHeight);
            underlineColor = indicatorType.getColor(24, underlineColor);
            dividerPadding = indicatorType.getDimensionPixelSize(1, dividerPadding);
            dividerColor = indicatorType.getColor(0, dividerColor);
            tabPaddingLeftRight = indicatorType.getDimensionPixelSize(15, tabPaddingLeftRight);
            tabPaddingTop = indicatorType.getDimensionPixelSize(17, tabPaddingTop);
            tabPaddingBottom = indicatorType.getDimensionPixelSize(16, tabPaddingBottom);
            paddingBottom = indicatorType.getDimensionPixelSize(10, paddingBottom);
            tabBold = indicatorType.getBoolean(18, tabBold);
            // 置顶index 0 的item 左边距
            firstItemPaddingLeft = indicatorType.getDimensionPixelSize(2, -1);
            shouldExpand = indicatorType.getBoolean(12, shouldExpand);
            needWrapLayout = indicatorType.getBoolean(9, needWrapLayout);
            smoothScroll = indicatorType.getBoolean(13, smoothScroll);
            tabBackground = indicatorType.getResourceId(14, tabBackground);
            needGradientChange = indicatorType.getBoolean(7, needGradientChange);
            underLineCircular = indicatorType.getBoolean(8, underLineCircular);
        } finally {
            // Recycled in finally so the TypedArray is released even when one of the reads throws.
            indicatorType.recycle();
        }

        this.indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        this.dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
        // Three reusable param sets. The default wraps each tab. The expand set gives every tab
        // zero width and weight 1, so tabs split the width evenly. The wrap set keeps content
        // width and weight 1, so only the spare space is shared out.
        this.defaultTabParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.expandTabParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1.0f);
        this.wrapTabParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
    }

    /**
     * Registers pageListener and rebuilds the tabs; the pager must already have an adapter,
     * otherwise IllegalStateException is thrown.
     */
    public void setViewPager(ViewPager pager) throws IllegalStateException {
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        updateTabs();
    }

    public ViewPager getViewPager(){
        return viewPager;
    }

    // viewPager指定current情况
    public void setViewPagerAt(ViewPager pager, int position) throws IllegalStateException {
        this.viewPager = pager;
        this.currentItem = position;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        // Moves the pager before updateTabs, so the post-layout callback reads this page from
        // getCurrentItem.
        pager.setCurrentItem(position, smoothScroll);
        updateTabs();
    }

    private void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Adapter-driven mode used when there is no pager; a null adapter is ignored.
     */
    public void setDataAndScroll(SlidingTabAdapter adapter){
        if (adapter == null){
            return;
        }
        this.dataSource = adapter;
        // Read before updateTabs so the newly built tabs mark this index as selected.
        currentItem = adapter.getSelectedIndex();
        updateTabs();
        // 设置标标当前选中Item
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        scrollToTab(currentItem, 0);
                    }
                });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void updateTabs() {
        if (tabsContainer == null){
            return;
        }
        // Every rebuild starts from an empty container, so any per-tab state set earlier (offsets,
        // sizes, clickability) is lost.
        this.tabsContainer.removeAllViews();
        // With no adapter set, the pager's adapter supplies the tab count and titles, which means
        // viewPager must already be set.
        if (dataSource == null){
            this.tabCount = viewPager.getAdapter().getCount();
            for (int i = 0; i < tabCount; ++i) {
                // A TabScrollPolicy adapter gets image tabs when it is not scrollable, with
                // getTabWidth(i) passed as the drawable resource, and icon-plus-text tabs when it
                // is. Other adapters get text tabs from getPageTitle; a null title throws in
                // toString.
                if (viewPager.getAdapter() instanceof TabScrollPolicy){
                    TabScrollPolicy policy = (TabScrollPolicy) viewPager.getAdapter();
                    if (!policy.isScrollable()){
                        final View v = createImageTab(i, policy.getTabWidth(i));
                        addTabView(i, v);
                    } else {
                        final View v = createIconTextTab(i, viewPager.getAdapter().getPageTitle(i).toString(), ((TabScrollPolicy) viewPager.getAdapter()).getTabWidth(i));
                        addTabView(i, v);
                    }
                } else {
                    final View v = createTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
                    addTabView(i, v);
                }
            }
        } else {
            this.tabCount = dataSource.getCount();
            for (int i = 0; i < tabCount; ++i) {
                // In adapter mode, isScrollable decides the tab kind for every position: image
                // tabs from getTabWidth, otherwise text tabs from getTitle.
                if (this.dataSource.isScrollable()){
                    final View v = createImageTab(i, dataSource.getTabWidth(i));
                    addTabView(i, v);
                } else {
                    final View v = createTextTab(i, dataSource.getTitle(i));
                    addTabView(i, v);
                }
            }
        }
        // 同步tabs的样式
        refreshTabStyles();
        // 设置标标当前选中Item
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (viewPager != null) {
                            setCurrentPosition(viewPager.getCurrentItem());
                        } else {
                            setCurrentPosition(dataSource.getSelectedIndex());
                        }
                        scrollToTab(currentPosition, 0);
                    }
                });
    }

    // 支持文字样式
    protected View createTextTab(final int position, String text) {
        // The built-in tab is a GradientRedPointTextView. The selected one gets offset 1, the
        // chosen size and the selected state. Its colours and boldness are applied afterwards by
        // refreshTabStyles.
        if (slidingTabCreator == null){
            GradientRedPointTextView v = new GradientRedPointTextView(getContext());
            v.setText(text);
            if (tabBold){
                v.setTypeface(null, Typeface.BOLD);
            }
            if (position == currentItem){
                v.setOffset(1f);
                v.setTextSize(tabChoseTextSize);
                v.setSelected(true);
            } else {
                v.setTextSize(textSize);
                v.setSelected(false);
            }
            return v;
        } else{
            // A factory-made view skips all built-in styling, and refreshTabStyles later only sets
            // its background unless it is a GradientRedPointTextView.
            return slidingTabCreator.createView(position, text);
        }
    }

    // 支持图片样式
    protected View createImageTab(final int position, int picView) {
        // picView is a drawable resource id and is used as the image of a plain ImageButton.
        if (slidingTabCreator == null){
            ImageButton v = new ImageButton(getContext());
            v.setImageResource(picView);
            return v;
        } else{
            return slidingTabCreator.createView((position), picView);
        }
    }

    // 支持 图片文字样式
    protected View createIconTextTab(final int position, String text, int picView) {
        // android 4.2之后Api 方法
        if (slidingTabCreator == null){
            // Styling goes on the wrapper's inner textView, but the wrapper is the view that gets
            // added. The icon sits in the top slot of the relative compound drawables. Colours are
            // set here directly because refreshTabStyles does not restyle this type.
            IconTabTextView iconTabTextView = new IconTabTextView(getContext());
            TextView v = iconTabTextView.textView;
            v.setText(text);
            v.setCompoundDrawablePadding(compoundDrawablePadding);
            v.setCompoundDrawablesRelativeWithIntrinsicBounds(0, picView, 0, 0);
            v.setSingleLine();
            if (tabBold){
                v.setTypeface(null, Typeface.BOLD);
            }
            if (position == currentItem){
                v.setTextSize(tabChoseTextSize);
                if (tabChoseTextBold){
                    v.setTypeface(null,Typeface.BOLD);
                }
                v.setSelected(true);
                v.setTextColor(tabChoseTextColor);
            } else {
                if (tabTextBold){
                    v.setTypeface(null,Typeface.BOLD);
                }
                v.setTextSize(textSize);
                v.setSelected(false);
                v.setTextColor(textColor);
            }
            return iconTabTextView;
        } else {
            return slidingTabCreator.createView(position, text, picView);
        }

    }

    private void addTabView(final int position, View tabView) {
        if (tabsContainer == null){
            return;
        }
        tabView.setFocusable(true);
        // The listener captures position. The binder runs first, then the pager moves if one is
        // set; in adapter-only mode a click reaches only the binder and BehaviorLog.logClick.
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabClickListener != null) {
                    tabClickListener.bindView(view, position);
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, smoothScroll);
                }
                BehaviorLog.logClick("com/netease/cc/widget/slidingtab/CommonSlidingTabStrip", "onClick", "468", view);
            }
        });
        // Each tab gets tabPaddingLeftRight on both sides. Tab 0 uses firstItemPaddingLeft on its
        // left when that is 0 or more; for example, with 48 and 16 tab 0 gets padding (16, top,
        // 48, bottom).
        if (position != 0) {
            tabView.setPadding(tabPaddingLeftRight, tabPaddingTop, tabPaddingLeftRight, tabPaddingBottom);
        } else {
            if (firstItemPaddingLeft >= 0) {
                tabView.setPadding(firstItemPaddingLeft, tabPaddingTop, tabPaddingLeftRight, tabPaddingBottom);
            } else {
                tabView.setPadding(tabPaddingLeftRight, tabPaddingTop, tabPaddingLeftRight, tabPaddingBottom);
            }
        }

        // 若是需要将 tab 需要设置到中间，使用tabsContainer
        LinearLayout.LayoutParams params = getTabParams();
        // Set on the container while tabs are added; turning the flag off later does not reset the
        // gravity that was already applied.
        if (tabGravityCenter) {
            tabsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The container was just cleared and positions arrive in order 0..n-1, so inserting at
        // position appends; every tab shares the same params instance.
        tabsContainer.addView(tabView, position, params);
    }

    // tab 样式展示
    protected void refreshTabStyles(){
        // Every child gets tabBackground. Colours and boldness are pushed only into
        // GradientRedPointTextView tabs, and text size is not reapplied here; updateSelectedTab or
        // the next tab creation applies size changes.
        if (tabsContainer == null){
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v != null) {
                // 设置tab的背景
                v.setBackgroundResource(tabBackground);
                // Tab 公开属性设置，命名都以 TextView 为准则
                if (v instanceof GradientRedPointTextView){
                    GradientRedPointTextView g = (GradientRedPointTextView) v;
                    g.setTextChooseColor(tabChoseTextColor);
                    g.setTextNormalColor(textColor);
                    g.setTextChooseBold(tabChoseTextBold);

                    // 非选择 tab 是否加粗
                    g.setTextNormalBold(tabTextBold);
                }
            }
        }
    }

    private void scrollToTab(int tabPosition, int positionOffset) {
        // Both guards return without scrolling when there are no tabs or when the index has no
        // child, for example before tabs are built.
        if (tabCount == 0){
            return;
        }
        if (tabsContainer == null || tabsContainer.getChildAt(tabPosition) == null){
            return;
        }
        // Target is the tab's left edge plus the drag offset, minus scrollOffset. Tab 0 at rest is
        // the exception and stays at 0. For example, tab 2 with left 300, offset 0 and
        // scrollOffset 104 gives scrollTo(196), which HorizontalScrollView clamps to its range.
        int newScrollX = tabsContainer.getChildAt(tabPosition).getLeft()
                + positionOffset;
        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }
        // Skips scrollTo when the target has not changed, which happens often because
        // onPageScrolled fires every frame.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || tabsContainer == null) {
            return;
        }

        // Measured height of the strip; the indicator band ends paddingBottom above the bottom
        // edge.
        final int height = getMeasuredHeight();
        indicatorPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null){
            return;
        }
        // lineRight includes the view's left padding and lineLeft does not; the span-mode drawRect
        // adds getPaddingLeft to the left side itself.
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight() + this.getPaddingLeft();

        // if there is an offset, start interpolating left and right coordinates
        // between current and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            if (nextTab != null) {
                float nextTabLeft = nextTab.getLeft();
                float nextTabRight = nextTab.getRight() + this.getPaddingLeft();
                // When tab 0 has its own left padding, the next tab's right edge is shifted by
                // tabPaddingLeftRight minus firstItemPaddingLeft during the blend.
                if(firstItemPaddingLeft >= 0 && currentPosition == 0){
                    nextTabRight = nextTab.getRight() + this.getPaddingLeft() + tabPaddingLeftRight - firstItemPaddingLeft;
                }
                lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset)
                        * lineLeft);
                lineRight = (positionOffset * nextTabRight + (1f - positionOffset)
                        * lineRight);
            }
        }
        // Span mode insets the bar by tabPaddingLeftRight plus indicatorOffset on each side.
        // Vertically it covers height-indicatorHeight-paddingBottom to height-paddingBottom, so
        // height 100, indicatorHeight 16 and paddingBottom 10 give 74..90.
        if (indicatorWidth == 0) {
            if (!underLineCircular) {
                canvas.drawRect(lineLeft + tabPaddingLeftRight + getPaddingLeft() + indicatorOffset, height - indicatorHeight - paddingBottom,
                        lineRight - tabPaddingLeftRight - indicatorOffset, height - paddingBottom, indicatorPaint);
            } else {
                indicatorRect.set(lineLeft + tabPaddingLeftRight + getPaddingLeft() + indicatorOffset, height - indicatorHeight - paddingBottom,
                        lineRight - tabPaddingLeftRight - indicatorOffset, height - paddingBottom);
                // Radius uses integer division, so an odd indicatorHeight rounds down: 9 gives
                // radius 4.
                canvas.drawRoundRect(indicatorRect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint);
            }
        } else {
            // Fixed-width mode centres the bar on the blended span. On tab 0 with its own left
            // padding, the centre moves by -(tabPaddingLeftRight/2) + firstItemPaddingLeft/2; for
            // 48 and 16 that is -24 + 8 = -16 px.
            float x = lineLeft + ((lineRight - lineLeft) / 2.0f);
            if (firstItemPaddingLeft >= 0 && currentPosition == 0) {
                x = x - (tabPaddingLeftRight / 2) + (firstItemPaddingLeft / 2);
            }
            float l = x - (indicatorWidth / 2);
            float r = x + (indicatorWidth / 2);
            // If the fixed bar would stick out past the inset span, it falls back to the whole
            // inset span. For example, span 0..60, offset 0, width 80 and centre 30 give l = -10,
            // so the bar becomes 0..60.
            if (l < lineLeft + indicatorOffset || r > lineRight - indicatorOffset) {
                l = lineLeft + indicatorOffset;
                r = lineRight - indicatorOffset;
            }
            if (!underLineCircular) {
                canvas.drawRect(l, height - indicatorHeight - paddingBottom, r, height - paddingBottom, indicatorPaint);
            } else {
                indicatorRect.set(l, height - indicatorHeight - paddingBottom, r, height - paddingBottom);
                canvas.drawRoundRect(indicatorRect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint);
            }
        }

        // Drawn after the indicator, so it paints over any overlap. Its width is the larger of the
        // view and the container, so it also covers the scrolled-off part of the tabs.
        if (underlineHeight > 0) {
            indicatorPaint.setColor(underlineColor);
            canvas.drawRect(0, height - underlineHeight, Math.max(getMeasuredWidth(), tabsContainer.getWidth()), height, indicatorPaint);
        }

        // draw dividerline
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of every tab except the last; dividerWidth was set as the
        // stroke width in the constructor.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab != null){
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(),
                        height - dividerPadding, dividerPaint);
            }
        }
    }

    public void updateSelectedTab() {
        // Styling branches on the type of the current tab. Every other child must be the same
        // type, because each one is cast to it.
        View v = tabsContainer.getChildAt(currentPosition);
        if (v == null) {
            return;
        }
        if (v instanceof  GradientRedPointTextView){
            GradientRedPointTextView selectedTab = (GradientRedPointTextView) v;
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                GradientRedPointTextView tab = (GradientRedPointTextView)tabsContainer.getChildAt(i);
                if (selectedTab!=tab){
                    // Offset 0 clears the gradient colour and offset 1 fully applies it, matching
                    // the end values set during scrolling in onPageScrolled.
                    tab.setOffset(0f);
                    tab.setTextSize(textSize);
                    tab.setSelected(false);
                } else {
                    tab.setOffset(1f);
                    tab.setTextSize(tabChoseTextSize);
                    tab.setSelected(true);
                }
            }
        } else if (v instanceof IconTabTextView){
            IconTabTextView selectedTab = (IconTabTextView) v;
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                IconTabTextView tab = (IconTabTextView)tabsContainer.getChildAt(i);
                if (selectedTab!=tab){
                    // Boldness is the per-state flag or the global tabBold; the typeface is reset
                    // to NORMAL otherwise, so earlier bold styling does not linger.
                    tab.textView.setTypeface(null, (tabTextBold || tabBold) ? Typeface.BOLD : Typeface.NORMAL);
                    tab.textView.setTextSize(textSize);
                    tab.textView.setTextColor(textColor);
                    tab.setSelected(false);
                } else {
                    tab.textView.setTypeface(null, (tabChoseTextBold || tabBold) ? Typeface.BOLD : Typeface.NORMAL);
                    tab.textView.setTextSize(tabChoseTextSize);
                    tab.textView.setTextColor(tabChoseTextColor);
                    tab.setSelected(true);
                }
            }
        }
    }

    public void setSmoothScroll(boolean smoothScroll){
        this.smoothScroll = smoothScroll;
    }

    /**
     * Padding is applied only in addTabView, so existing tabs keep their old top padding until
     * updateTabs rebuilds them; invalidate only redraws.
     */
    public void setTabPaddingTop(int pixel) {
        this.tabPaddingTop = pixel;
        invalidate();
    }

    /**
     * Changes only the indicator's bottom gap, which onDraw reads on the redraw that invalidate
     * schedules.
     */
    public void setPaddingBottom(int pixel) {
        this.paddingBottom = pixel;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        // Resources.getColor(int) resolves the colour without a theme.
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public void setIndicatorHeight(int pixel) {
        this.indicatorHeight = pixel;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorWidth(int pixel) {
        this.indicatorWidth = pixel;
        invalidate();
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setUnderlineHeight(int pixel) {
        this.underlineHeight = pixel;
        invalidate();
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public void setDividerPadding(int pixel) {
        this.dividerPadding = pixel;
        invalidate();
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    /**
     * Read at the next scrollToTab call; the invalidate here does not move the current scroll
     * position.
     */
    public void setScrollOffset(int pixel) {
        this.scrollOffset = pixel;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Tab params are chosen in addTabView, so tabs already added keep their old params until the
     * next updateTabs.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    /**
     * Only takes effect together with shouldExpand, and only for tabs added after the change.
     */
    public void setNeedWrapLayout(boolean wrapLayout) {
        this.needWrapLayout = wrapLayout;
    }

    public int getFirstItemPaddingLeft() {
        return firstItemPaddingLeft;
    }

    /**
     * Read by addTabView for padding and by onDraw for the indicator shift; no redraw or relayout
     * is triggered here.
     */
    public void setFirstItemPaddingLeft(int firstItemPaddingLeft) {
        this.firstItemPaddingLeft = firstItemPaddingLeft;
    }

    /**
     * An sp value. refreshTabStyles does not resize text, so the new size appears at the next
     * updateSelectedTab, page scroll or tab rebuild.
     */
    public void setTextSizeInSP(int fontSize) {
        this.textSize = fontSize;
        refreshTabStyles();
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getTabChoseTextSizeInSP() {
        return this.tabChoseTextSize;
    }

    public void setTabChoseTextSizeInSP(int fontSize) {
        this.tabChoseTextSize = fontSize;
        refreshTabStyles();
    }

    public boolean getTabBold() {
        return this.tabBold;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        refreshTabStyles();
    }

    // 选中Tab 颜色
    public void setTabChoseTextColor(int color) {
        this.tabChoseTextColor = color;
        refreshTabStyles();
    }

    public void setTabChoseTextColorResource(int resId) {
        this.tabChoseTextColor = getResources().getColor(resId);
        refreshTabStyles();
    }

    // 选中 Tab 字体是否加粗
    public void setTabChoseTextBold(boolean bold) {
        this.tabChoseTextBold = bold;
        refreshTabStyles();
    }

    // 非选中 Tab 字体是否加粗
    public void setTabTextBold(boolean bold) {
        this.tabTextBold = bold;
        refreshTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        refreshTabStyles();
    }

    public int getTextColor() {
        return this.textColor;
    }

    public Boolean getNeedGradientChange() {
        return needGradientChange;
    }

    /**
     * When false, onPageScrolled skips the colour and size blend, and onPageSelected restyles the
     * tabs immediately instead.
     */
    public void setNeedGradientChange(Boolean needGradientChange) {
        this.needGradientChange = needGradientChange;
    }

    /**
     * No invalidate here; the new shape appears on the next draw.
     */
    public void setUnderLineCircular(boolean underLineCircular) {
        this.underLineCircular = underLineCircular;
    }

    /**
     * Read only by refreshTabStyles, so the background changes once tabs are refreshed or rebuilt.
     */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public int getIndicatorOffset() {
        return indicatorOffset;
    }

    public void setIndicatorOffset(int indicatorOffset) {
        this.indicatorOffset = indicatorOffset;
    }

    public int getTabBackground() {
        return this.tabBackground;
    }

    public void setTabPaddingLeftRight(int pixel) {
        this.tabPaddingLeftRight = pixel;
        refreshTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return this.tabPaddingLeftRight;
    }

    /**
     * Read in addTabView, so it affects only tabs added afterwards.
     */
    public void setTabGravityCenter(boolean tabGravityCenter) {
        this.tabGravityCenter = tabGravityCenter;
    }

    /**
     * Only used when icon-plus-text tabs are created; the invalidate does not change tabs that
     * already exist.
     */
    public void setCompoundDrawablePadding(int padding) {
        this.compoundDrawablePadding = padding;
        invalidate();
    }

    public int getCurrentItem(){
        return currentItem;
    }

    public int getTabCount(){
        return tabCount;
    }

    public TabViewFactory getSlidingTabCreator() {
        return slidingTabCreator;
    }

    public void setSlidingTabCreator(TabViewFactory slidingTabCreator) {
        this.slidingTabCreator = slidingTabCreator;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setCurrentPosition(savedState.savedPosition);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedPosition = currentPosition;
        return savedState;
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public TabViewBinder getOnTabClickListener() {
        return tabClickListener;
    }

    public void setOnTabClickListener(TabViewBinder onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    /**
     * Affects only existing tabs. Tabs built later become clickable again because
     * setOnClickListener in addTabView sets them clickable.
     */
    public void setTabClickable(boolean clickable){
        if (tabsContainer == null){
            return;
        }
        int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v != null) {
                v.setClickable(clickable);
            }
        }
    }

    /**
     * Adds the tab position to the parent saved state; the Parcel constructor must read fields in
     * the same order that writeToParcel writes them.
     */
    public static class SavedState  extends BaseSavedState{
        public int savedPosition;

        public SavedState(Parcelable superState){
            super(superState);
        }

        private SavedState(Parcel in){
            super(in);
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPosition);
        }
        /**
         * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in){
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last reported scroll state; onPageSelected reads it to ignore selections made while
         * settling.
         */
        private int scrollState;
        @Override
        public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
            // The gradient runs only with a positive offset, the feature enabled and built-in text
            // tabs. The current tab fades from 1 toward 0 and the next from 0 toward 1; with sizes
            // 14 and 16 and offset 0.25, the current tab gets 15.5 sp and the next 14.5 sp.
            if (positionOffset>0 && needGradientChange && tabsContainer.getChildAt(0) instanceof GradientRedPointTextView){
                GradientRedPointTextView curTab = (GradientRedPointTextView)tabsContainer.getChildAt(position);
                GradientRedPointTextView nextTab = (GradientRedPointTextView)tabsContainer.getChildAt(position+1);
                if (curTab!=null){
                    curTab.setDirection(1);
                    curTab.setOffset(1-positionOffset); //for example,offset 1 to 0
                    curTab.setTextSize(textSize + (tabChoseTextSize - textSize) * (1- positionOffset));
                }
                if (nextTab!=null){
                    nextTab.setDirection(0);
                    nextTab.setOffset(positionOffset); //for example,current 0 to 1
                    nextTab.setTextSize(textSize + (tabChoseTextSize - textSize) * positionOffset);
                }
            }
            // Stored for onDraw. The strip then scrolls by the same fraction of the current tab's
            // width; for example, width 200 and offset 0.5 call scrollToTab(position, 100).
            currentPosition = position;
            CommonSlidingTabStrip.this.positionOffset = positionOffset;
            if (tabsContainer.getChildAt(position) != null) {
                scrollToTab(position,
                        (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws the indicator on every scroll frame, then forwards the callback unchanged to
            // the external listener.
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            // At idle the strip snaps to the pager's current item and restyles every tab, which
            // finalizes sizes and colours after any gradient blend.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager.getCurrentItem(), 0);
                // scrollState 为 0 时都要更新 tab 样式
                updateSelectedTab();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selections reported while settling are ignored here, and the idle handler restyles
            // instead. Otherwise the tabs restyle at once only when no gradient animation will do
            // it: no smooth scroll, a TabScrollPolicy adapter, or gradient off.
            if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
                setCurrentPosition(position);
                if (!smoothScroll || viewPager.getAdapter() instanceof TabScrollPolicy || !needGradientChange)
                    updateSelectedTab();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
            // The external listener and BehaviorLog.logPageSelected receive every selection,
            // including those skipped above.
            BehaviorLog.logPageSelected("com/netease/cc/widget/slidingtab/CommonSlidingTabStrip$PageListener", "onPageSelected", "678", this, position);
        }

    }

    /**
     * Returns one of three shared instances, not a copy, so the margins set here apply to every
     * tab that uses the same instance.
     */
    protected LinearLayout.LayoutParams getTabParams() {
        LinearLayout.LayoutParams params;
        if (!shouldExpand) {
            params = defaultTabParams;
        } else {
            params = needWrapLayout ? wrapTabParams : expandTabParams;
        }
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return params;
    }

}
