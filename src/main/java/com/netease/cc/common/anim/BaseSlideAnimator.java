/*
 * Runs a subclass-defined entrance animation on a view: animate centers the pivot, lets
 * playAnimation fill the shared AnimatorSet, then starts it. Set the duration before calling
 * animate, because subclasses read it while building animators; the default is 700 ms.
 */
package com.netease.cc.common.anim;

import android.animation.AnimatorSet;
import android.view.View;

abstract public class BaseSlideAnimator {
    protected long duration = 700;
    private AnimatorSet animatorSet;

    public BaseSlideAnimator() {
        animatorSet = new AnimatorSet();
    }

    public void animate(View target) {
        centerPivot(target);
        playAnimation(target);
        animatorSet.start();
    }

    public void centerPivot(View target) {
        target.setPivotX(target.getMeasuredWidth() / 2.0f);
        target.setPivotY(target.getMeasuredHeight() / 2.0f);
    }

    abstract protected void playAnimation(View target);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
