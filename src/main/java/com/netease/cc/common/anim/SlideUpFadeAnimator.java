/*
 * Moves a view up from 300 px below its position; with the default 700 ms slide, the fade lasts
 * (700 * 3) / 2 = 1050 ms.
 */
package com.netease.cc.common.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideUpFadeAnimator extends BaseSlideAnimator {
    @Override
    protected void playAnimation(View target) {
        // slide up and fade in
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 300, 0).setDuration(duration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((duration * 3) / 2)
        );
    }

}
