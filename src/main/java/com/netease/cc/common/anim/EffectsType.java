package com.netease.cc.common.anim;

/**
 * The entrance animations a dialog can play; each call of getAnimator gives a fresh animator.
 */
public enum EffectsType {
    SlideBottom(SlideUpFadeAnimator.class),
    SlideTop(SlideFromTopAnimator.class),
    SlideLeft(SlideFromLeftAnimator.class),
    SlideRight(SlideFromRightAnimator.class);

    private final Class<? extends BaseSlideAnimator> animatorClass;

    EffectsType(Class<? extends BaseSlideAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    public BaseSlideAnimator getAnimator() {
        try {
            return animatorClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
