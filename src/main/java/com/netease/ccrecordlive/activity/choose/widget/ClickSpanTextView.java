/*
 * Turns part of the text inflated from XML into a tappable span when the view's styled attributes
 * enable it. The constructor reads the flag, the colour resource and the character range once.
 * onFinishInflate then wraps the existing text and attaches the span. Taps go to the
 * OnSpanClickListener set through setClickSpan, if there is one.
 */
package com.netease.ccrecordlive.activity.choose.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

public class ClickSpanTextView extends TextView {

    private boolean clickEnabled = false;

    private OnSpanClickListener clickListener;

    private int spanColorRes;
    private int  spanStart;
    private int  spanEnd;

    public ClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void setClickSpan(OnSpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Index 2 gives the enable flag (default false), index 0 the span colour resource, index 3 the
     * start offset (default 0) and index 1 the end offset (default 1), so by default only the
     * first character is covered.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickSpanTextView);

        clickEnabled = typedArray.getBoolean(2, false);
        spanColorRes = typedArray.getResourceId(0, R.color.color_999999);
        spanStart = typedArray.getInt(3, 0);
        spanEnd = typedArray.getInt(1, 1);

        typedArray.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!clickEnabled) {
            return;
        }
        // This runs once, on the text present at inflation, so text set later through setText gets
        // no span. The range must lie inside that text, since setSpan rejects offsets past its
        // length.
        SpannableStringBuilder builder = new SpannableStringBuilder(getText());
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Every tap is logged, but the listener is only called when one has been set.
                if (clickListener == null) {
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/ClickSpanTextView", "onClick", "61",
                            widget);
                    return;
                }
                clickListener.onSpanClick();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/ClickSpanTextView", "onClick", "61",
                        widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(AppResHelper.getColor(spanColorRes));
                ds.setUnderlineText(false);
            }
        }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
        // Without LinkMovementMethod the ClickableSpan never receives touches, and highlight
        // colour 0 stops the pressed span from being tinted.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(0);
    }

    public interface OnSpanClickListener {
        void onSpanClick();
    }
}
