/*
 * Drops a view in from 100 px above its position while fading in; the fade runs 1.5x the slide,
 * 1050 ms at the default.
 */
package com.netease.cc.common.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideFromTopAnimator extends BaseSlideAnimator {
    @Override
    protected void playAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -100, 0).setDuration(duration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((duration * 3) / 2)
        );
    }

}
