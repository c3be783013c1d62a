/*
 * ImageView that animates from a rectangle given in screen coordinates by setOriginalInfo to its
 * own laid-out place. transformIn and transformOut each start a 300 ms ValueAnimator. Every frame
 * of it calls apply with a fraction, and its end notifies the listener with the matching state.
 * apply sets the scale and translation about the top-left corner, so setOriginalInfo must be
 * called first.
 */
package com.netease.cc.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that grows from the rectangle the image had on the previous screen
 * (setOriginalInfo) to its own place (transformIn), and shrinks back (transformOut).
 * The listener hears STATE_TRANSFORM_IN (1) or STATE_TRANSFORM_OUT (2) when an animation ends.
 */
public class SmoothImageView extends ImageView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    private static final long DURATION = 300;

    public interface TransformListener {
        void onTransformComplete(int status);
    }

    private int originalWidth;
    private int originalHeight;
    private int originalLocationX;
    private int originalLocationY;
    private TransformListener transformListener;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width and height in pixels, and the top-left corner in screen coordinates as
     * getLocationOnScreen gives them.
     */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalLocationX = locationX;
        originalLocationY = locationY;
    }

    public void setOnTransformListener(TransformListener listener) {
        transformListener = listener;
    }

    public void transformIn() {
        animateTransform(0f, 1f, STATE_TRANSFORM_IN);
    }

    public void transformOut() {
        animateTransform(1f, 0f, STATE_TRANSFORM_OUT);
    }

    private void animateTransform(float from, float to, final int state) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so a listener set while it runs is
                // the one notified.
                if (transformListener != null) {
                    transformListener.onTransformComplete(state);
                }
            }
        });
        animator.start();
    }

    /** fraction 0 = the original rectangle, 1 = this view's own place. */
    private void apply(float fraction) {
        int width = getWidth();
        int height = getHeight();
        // Before layout, or without original info, frames change nothing and the view keeps its
        // current scale and translation.
        if (width == 0 || height == 0 || originalWidth == 0 || originalHeight == 0) {
            return;
        }
        int[] location = new int[2];
        // The screen location includes the current translation. Adding getTranslationX back below
        // gives the offset from the untranslated place.
        getLocationOnScreen(location);
        float startScaleX = (float) originalWidth / width;
        float startScaleY = (float) originalHeight / height;
        // Scaling about the top-left corner keeps that corner where the translation puts it.
        setPivotX(0);
        setPivotY(0);
        // Example: an original of 100x100 at (50, 200) and a view of 1000x1000 at (0, 0). Fraction
        // 0 gives scale 0.1 and translation (50, 200), fraction 0.5 gives 0.55 and (25, 100), and
        // fraction 1 gives scale 1 and no translation.
        setScaleX(startScaleX + (1 - startScaleX) * fraction);
        setScaleY(startScaleY + (1 - startScaleY) * fraction);
        setTranslationX((originalLocationX - location[0] + getTranslationX()) * (1 - fraction));
        setTranslationY((originalLocationY - location[1] + getTranslationY()) * (1 - fraction));
    }
}
