/*
 * Plays one-off view animations: fade-in, slide in from above or below, and slide out up or down.
 * Each public method builds an Animation and hands it to startAnimation, which makes the view
 * visible first, or to startAnimationAndHide, which sets the view to GONE when the animation ends.
 * Null views are ignored, and every slide is measured against the parent's size.
 */
package com.netease.cc.common.anim;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    /**
     * Maps codes 0 to 7 to an interpolator; any other code leaves the animation's current
     * interpolator in place.
     */
    private static void applyAnimationParams(Animation animation, int interpolatorName, long duration, long startOffset) {
        switch (interpolatorName) {
            case 0:
                animation.setInterpolator(new LinearInterpolator());
                break;
            case 1:
                animation.setInterpolator(new AccelerateInterpolator());
                break;
            case 2:
                animation.setInterpolator(new DecelerateInterpolator());
                break;
            case 3:
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            case 4:
                animation.setInterpolator(new BounceInterpolator());
                break;
            case 5:
                animation.setInterpolator(new OvershootInterpolator());
                break;
            case 6:
                animation.setInterpolator(new AnticipateInterpolator());
                break;
            case 7:
                animation.setInterpolator(new AnticipateOvershootInterpolator());
                break;
        }
        // The start offset delays the start by that many milliseconds after startAnimation is
        // called.
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
    }

    /**
     * Both helpers pass -1, which matches no case, so only duration and offset change.
     */
    private static void startAnimation(View view, Animation animation, long duration, long offset) {
        if (view != null) {
            applyAnimationParams(animation, -1, duration, offset);
            // Visibility is set before starting so a hidden view appears for the whole entrance.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    private static void startAnimationAndHide(View view, Animation animation, long duration, long offset) {
        if (view != null) {
            applyAnimationParams(animation, -1, duration, offset);
            // The view stays visible during the exit and is hidden only at the end, so it no
            // longer takes layout space afterwards.
            animation.setAnimationListener(new HideOnAnimationEnd(view));
            view.startAnimation(animation);
        }
    }

    public static void fadeIn(View view, long duration, long offset) {
        startAnimation(view, new AlphaAnimation(0.0F, 1.0F), duration, offset);
    }

    public static void slideInFromTop(View view, long duration, long offset) {
        // Y moves from one parent height above the resting place (-1.0) to 0 while X is unchanged;
        // the bottom variant starts at +1.0.
        startAnimation(view, new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F), duration, offset);
    }

    public static void slideInFromBottom(View view, long duration, long offset) {
        startAnimation(view, new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F), duration, offset);
    }

    public static void slideOutToTop(View view, long duration, long offset) {
        // Y goes from 0 to -1.0 parent heights, ending above the parent's top; the bottom variant
        // ends at +1.0.
        startAnimationAndHide(view, new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F), duration, offset);
    }

    public static void slideOutToBottom(View view, long duration, long offset) {
        startAnimationAndHide(view, new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F), duration, offset);
    }

    /**
     * Listener that hides its view once the exit animation ends; start and repeat do nothing.
     */
    private static class HideOnAnimationEnd implements Animation.AnimationListener {
        private View view;

        public HideOnAnimationEnd(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            ;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            ;
        }
    }
}
