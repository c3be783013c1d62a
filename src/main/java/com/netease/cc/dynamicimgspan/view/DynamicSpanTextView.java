/*
 * A text view that pauses and resumes animated image spans as the view comes and goes. Window
 * attach and detach, and changes in visibility, all call setDynamicSpanVisible, which finds every
 * BottomAlignedImageSpan in the text and toggles its drawable. A no-copy spannable factory keeps a
 * DynamicSpanWatcher attached to the text. When enabled, measuring also publishes the line count
 * through LiveData.
 */
package com.netease.cc.dynamicimgspan.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.MutableLiveData;

import com.netease.cc.common.log.Logger;
import com.netease.cc.dynamicimgspan.span.BottomAlignedImageSpan;
import com.netease.cc.dynamicimgspan.watcher.DynamicSpanWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：
 * 支持动态图spanable，当view不可见或离开窗口时，通知动态图span不可见，以及重新可见时恢复
 */
public class DynamicSpanTextView extends AppCompatTextView {

    // 上次记录的view可见性
    private int lastVisibility;

    /**
     * Set this only after getLineCountObserver has been called, because onMeasure writes to
     * lineCountLiveData and expects it to exist.
     */
    public boolean observeLineCount = false;
    private int cachedLineCount = 0;
    /**
     * Created lazily by getLineCountObserver. onMeasure posts a value only when the count differs
     * from cachedLineCount.
     */
    MutableLiveData<Integer> lineCountLiveData;

    public DynamicSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DynamicSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Seeds the last-seen visibility, so the first onVisibilityChanged only fires the span
        // toggle on a real change.
        lastVisibility = getVisibility();

        initSpanFactory();
    }

    private void initSpanFactory(){
        final List spans = new ArrayList<>();
        spans.add(new DynamicSpanWatcher(this));
        // Every text set on this view now passes through this factory, which carries the watcher
        // list into the spannable.
        setSpannableFactory(new NoCopySpannableFactory(spans));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setDynamicSpanVisible(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setDynamicSpanVisible(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Repeated calls with the same visibility are ignored, which keeps span toggling and the
        // debug log from repeating.
        if (lastVisibility != visibility) {
            lastVisibility = visibility;
            setDynamicSpanVisible(visibility == VISIBLE);
        }
    }

    public void setDynamicSpanVisible(boolean visible){
        // Only SpannableStringBuilder text is scanned; text of any other type leaves the spans
        // untouched.
        if (getText() instanceof SpannableStringBuilder) {
            SpannableStringBuilder ssb = (SpannableStringBuilder) getText();
            BottomAlignedImageSpan[] spans =
                ssb.getSpans(0, ssb.length(), BottomAlignedImageSpan.class);
            if (spans == null || spans.length == 0) {
                return;
            }
            for (BottomAlignedImageSpan span : spans) {
                Logger.debug("DynamicSpanTextView",
                    "%s(DynamicSpanTextView:%s) is visible:%s", span,
                    DynamicSpanTextView.this.hashCode(), visible);
                span.setDrawableVisible(visible);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, with cachedLineCount 2 and a new layout of 3 lines, the cache becomes 3 and
        // observers receive 3 once; a later measure that still gives 3 posts nothing.
        if (observeLineCount && getLineCount() != cachedLineCount) {
            cachedLineCount = getLineCount();
            // setValue must run on the main thread, which holds here because onMeasure runs there.
            lineCountLiveData.setValue(getLineCount());
        }
    }

    public MutableLiveData<Integer> getLineCountObserver(){
        if (lineCountLiveData == null){
            lineCountLiveData = new MutableLiveData<>();
        }
        return lineCountLiveData;
    }

    /**
     * Resets the cached count so the next measure either reposts or suppresses a value. Setting it
     * to the current count stops the next measure from posting that count again.
     */
    public void setCacheLineCount(int count){
        cachedLineCount = count;
    }
}
