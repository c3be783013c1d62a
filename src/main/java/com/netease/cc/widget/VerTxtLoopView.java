package com.netease.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One line of text that scrolls up into view, stays, and then tells its listener that the loop
 * step ended, so that the next line can be shown (a vertical news ticker).
 */
public class VerTxtLoopView extends FrameLayout {

    private static final long SCROLL_MILLIS = 500;
    private static final long STAY_MILLIS = 3000;

    public interface OnLoopListener {
        void onLoopEnd();
    }

    private final TextView textView;
    private OnLoopListener listener;
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLoopEnd();
            }
        }
    };

    public VerTxtLoopView(Context context) {
        this(context, null);
    }

    public VerTxtLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextSize(int sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setGiftMagLandListener(OnLoopListener listener) {
        this.listener = listener;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Shows text; with animate it scrolls in from below and the loop step ends after it has
     * stayed a while, else it is shown at once and no loop step follows.
     */
    public void showText(String text, boolean animate) {
        removeCallbacks(loopEnd);
        textView.clearAnimation();
        textView.setText(text);
        if (!animate) {
            return;
        }
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(SCROLL_MILLIS);
        textView.startAnimation(in);
        postDelayed(loopEnd, SCROLL_MILLIS + STAY_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopEnd);
        super.onDetachedFromWindow();
    }
}
