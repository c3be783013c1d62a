/*
 * Maps a gravity and an open or close flag to a slide animation resource; only Gravity.BOTTOM has
 * animations.
 */
package com.netease.ccrecordlive.activity.choose.tips;

import android.view.Gravity;

import com.netease.ccrecordlive.R;

/**
 * @comment 选房间里面的动画
 */

public class AnimationResolver {

    public static int getSlideAnimRes(int gravity, boolean open) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return open ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
        }
        // Any other gravity gives -1, meaning no animation resource matched.
        return -1;
    }

}
