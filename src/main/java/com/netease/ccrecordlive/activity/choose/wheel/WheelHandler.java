/*
 * Runs WheelView3D work on the thread that created the handler, driven by message codes from the
 * wheel's timer tasks: 1000 redraws, 3000 fires item selection, and 2000 starts a smooth scroll
 * with the FLING action.
 */
package com.netease.ccrecordlive.activity.choose.wheel;

import android.os.Handler;
import android.os.Message;

import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView3D;

public final class WheelHandler extends Handler {
    final WheelView3D wheel;

    public WheelHandler(final WheelView3D wheelView3D) {
        super();
        this.wheel = wheelView3D;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1000:
                wheel.invalidate();
                break;

            case 3000:
                wheel.onItemSelected();
                break;

            // 2000 comes from WheelFlingTask once the fling has slowed down; unknown codes are
            // ignored.
            case 2000:
                wheel.smoothScroll(WheelView3D.ACTION.FLING);
            default:
        }
    }
}
