/*
 * Creates the Renderer used here. Its handler logs the listed message codes and ignores every
 * other code, and its release does nothing.
 */
package com.netease.cc.newlive.renderer;

import android.os.Message;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.utils.Logger;

public class RenderFactory {

    /**
     * 录屏直播不带贴纸/检测能力：这些请求（143-146 贴纸与动画、208 人脸、213 手势）只记录日志。
     */
    public static Renderer createRenderer(InnerCCEngineListener listener, RenderRectMgr renderRectMgr, LiveItem item) {
        return new Renderer() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 143:
                    case 144:
                    case 145:
                    case 146:
                    case 208:
                    case 213:
                        Logger.info("[Renderer]", "unsupported in this capture mode: " + msg.what);
                        break;
                    // Every other message code passes through silently.
                    default:
                        break;
                }
            }

            @Override
            public void release() {
            }
        };
    }
}
