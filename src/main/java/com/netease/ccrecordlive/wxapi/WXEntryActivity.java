/*
 * Handles WeChat SDK responses. Login-authorisation responses, and any response without a
 * transaction, are turned into event-bus events and then the activity finishes. All other
 * responses go to the parent share handler.
 */
package com.netease.ccrecordlive.wxapi;

import android.widget.Toast;

import com.netease.cc.common.ui.UITools;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.login.event.CodeEvent;
import com.netease.ccrecordlive.controller.login.event.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends com.netease.cc.share.WXEntryActivity{

    @Override  
    public void onResp(BaseResp resp) {
        // A response with a null transaction is also handled here even if it is not a SendAuth
        // response. In that case ERR_OK posts nothing.
        if (resp instanceof SendAuth.Resp || resp.transaction == null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    if (resp instanceof SendAuth.Resp) {
                        SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                        // On success, the authorisation code from WeChat is passed on inside a
                        // MessageEvent.
                        EventBus.getDefault().post(new MessageEvent(sendAuthResp.code));
                    }
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    // The CodeEvent values are 3 for unsupported, 2 for denied, and 1 for both
                    // send failure and user cancel. Listeners therefore cannot tell those last two
                    // apart by code.
                    EventBus.getDefault().post(new CodeEvent(3));
                    UITools.showToastByResId(WXEntryActivity.this, R.string.current_weixin_not_support, Toast.LENGTH_SHORT);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    EventBus.getDefault().post(new CodeEvent(2));
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    EventBus.getDefault().post(new CodeEvent(1));
                    UITools.showToastByResId(WXEntryActivity.this, R.string.access_login_send_failed, Toast.LENGTH_SHORT);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventBus.getDefault().post(new CodeEvent(1));
                    break;
                default:
                    break;

            }
            // The activity finishes after every errCode in this branch, including unknown codes
            // that post nothing.
            finish();
        } else {
            super.onResp(resp);
        }
    }
}
