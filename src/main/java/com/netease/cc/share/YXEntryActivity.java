/*
 * Activity the Yixin SDK opens after a share. It extends the SDK's BaseYXEntryActivity and
 * supplies an API built from the app id. Each reply becomes a share callback and a toast, and the
 * activity then closes.
 */
package com.netease.cc.share;

import android.view.MotionEvent;
import android.widget.Toast;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YXEntryActivity extends BaseYXEntryActivity {

    @Override
    protected IYXAPI getIYXAPI() {
        // Creates a new API on each call, keyed by the YIXIN_APP_ID meta-data value.
        return YXAPIFactory.createYXAPI(this, ShareHelper.getMetaData(this, "YIXIN_APP_ID"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the activity.
        finish();
        return true;
    }

    @Override
    public void onResp(BaseResp resp) {
        // 易信分享渠道
        Channel resultChannel = ShareHelper.yixinScene == 0 ? Channel.YIXIN : Channel.YIXINTL;
        // ShareHelper.yixinScene 0 maps to YIXIN and any other value to YIXINTL. Only type 1
        // replies, cast to SendMessageToYX.Resp, produce a callback; other types just close.
        switch (resp.getType()) {
            case 1:
                // Both -3 and -1 report failure (2), each with its own toast. Unlisted codes send
                // nothing.
                switch (((SendMessageToYX.Resp) resp).errCode) {
                    case 0:
                        //分享成功
                        ShareHelper.sendShareCallback(this, resultChannel, 0);
                        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                        //取消分享
                        ShareHelper.sendShareCallback(this, resultChannel, 1);
                        Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                        break;
                    case -3:
                        //发送失败
                        ShareHelper.sendShareCallback(this, resultChannel, 2);
                        Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        //分享失败
                        ShareHelper.sendShareCallback(this, resultChannel, 2);
                        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // 易信会调用
        finish();
    }
}
