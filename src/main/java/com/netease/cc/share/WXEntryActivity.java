/*
 * Activity that WeChat opens after a share. It shows a transparent, full-screen empty view and
 * hands the launching intent to the WeChat SDK. It then turns the SDK's reply into a share
 * callback and a toast before closing. Every result is reported under Channel.WEIXIN.
 */
package com.netease.cc.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享后跳转该activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent root with no children; any touch on it closes the activity through
        // onTouchEvent.
        LinearLayout rootView = new LinearLayout(this);
        rootView.setBackgroundResource(android.R.color.transparent);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);
        initWeiXin();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch ends the activity, so a tap closes it even when no SDK callback has arrived.
        finish();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. api must already exist, which onCreate
        // ensures.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 初始化微信
     */
    private void initWeiXin() {
        // The same app id is used both to create the API and to register the app.
        String WEI_XIN_APP_ID = ShareHelper.getMetaData(this, "WEIXIN_APP_ID");
        Log.info("TAG_SHARE", "WXEntryActivity initWeiXin WEI_XIN_APP_ID = " + WEI_XIN_APP_ID, false);
        api = WXAPIFactory.createWXAPI(this, WEI_XIN_APP_ID);
        // 注册app到微信
        api.registerApp(WEI_XIN_APP_ID);
        // handleIntent dispatches to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        //微信会调用
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The codes sent pair with the toasts: 0 for success, 1 for cancel, 2 for failure. Codes
        // not listed send no callback and no toast, but the activity still closes.
        switch (resp.errCode) {
            case -4: //分享失败
                ShareHelper.sendShareCallback(this, Channel.WEIXIN, 2);
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //取消分享
                ShareHelper.sendShareCallback(this, Channel.WEIXIN, 1);
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK: //分享成功
                ShareHelper.sendShareCallback(this, Channel.WEIXIN, 0);
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
        }
        finish();
    }
}
