/*
 * Wraps an upload latency in milliseconds and turns it into a tip color and a formatted tip text.
 */
package com.netease.ccrecordlive.activity.living.model;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

public class DelayData {

    public static final int DELAY_GOOD_MAX = 200;  //200ms以内，延迟良好可接受
    public static final int DELAY_BAD_MIN = 800;   //800ms以上，延迟严重

    /**
     * ARGB ints with a fully opaque alpha byte.
     */
    public static final int TIPS_RED = 0xFFEB2B33;
    public static final int TIPS_YELLOW = 0xFFED9D3D;
    public static final int TIPS_GREEN = 0xFF5CEA99;

    public int delay = 0;

    public DelayData(int delay) {
        this.delay = delay;
    }

    /**
     * Green up to 200 inclusive, yellow from 201 to 800 inclusive, red above 800. For example, 200
     * is green, 800 is yellow and 801 is red. Zero and negative values fall into green.
     */
    public int getPromptColor() {
        if (this.delay <= DELAY_GOOD_MAX) {
            return TIPS_GREEN;
        } else if (this.delay > DELAY_GOOD_MAX && this.delay <= DELAY_BAD_MIN) {
            return TIPS_YELLOW;
        } else {
            return TIPS_RED;
        }
    }

    public String getPromptText() {
        return AppResHelper.getString(R.string.txt_upload_latency, delay);
    }


}
