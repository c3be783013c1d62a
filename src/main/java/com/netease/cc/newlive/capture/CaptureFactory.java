/*
 * Creates the capture module for a session. Each call returns a new ScreenCapture tied to the
 * given item, callback, layer manager and listener, and that object starts its own capture thread
 * at once.
 */
package com.netease.cc.newlive.capture;

import android.view.SurfaceView;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.RenderRectMgr;

public class CaptureFactory {

    /**
     * 采集模式在 message 101 之后才写入 item，所以这里只建对象；模式在开播时读取。
     */
    public static ICapture createCapture(SurfaceView surface, LiveItem item, ICapture.CaptureCallback callback,
                                         RenderRectMgr renderRectMgr, InnerCCEngineListener listener) {
        return new ScreenCapture(item, callback, renderRectMgr, listener);
    }
}
