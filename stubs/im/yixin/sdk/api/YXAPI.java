// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): the IYXAPI behind
// YXAPIFactory. sendRequest hands the message on as an ACTION_SEND Intent to the Yixin app's
// package when it is installed; the Yixin app answers by starting <package>.yxapi.YXEntryActivity
// with the extras below. Without the app, the stand-in starts that entry activity itself with
// errCode -3 (send failed).
package im.yixin.sdk.api;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

class YXAPI implements IYXAPI {

    private static final String YIXIN_PACKAGE = "im.yixin";
    private static final String EXTRA_APP_ID = "yx_app_id";
    private static final String EXTRA_TRANSACTION = "yx_transaction";
    private static final String EXTRA_SCENE = "yx_scene";
    private static final String EXTRA_THUMB_DATA = "yx_thumb_data";
    private static final String EXTRA_RESP_TYPE = "yx_resp_type";
    private static final String EXTRA_ERR_CODE = "yx_err_code";
    private static final String TAG = "YXAPI";

    private final Context context;
    private final String appId;

    YXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp() {
        Log.i(TAG, "registerApp " + appId);
        return appId != null && !appId.isEmpty();
    }

    @Override
    public boolean sendRequest(BaseReq req) {
        if (!(req instanceof SendMessageToYX.Req)) {
            return false;
        }
        SendMessageToYX.Req share = (SendMessageToYX.Req) req;
        YXMessage message = share.message;
        String url = message.messageData instanceof YXWebPageMessageData
                ? ((YXWebPageMessageData) message.messageData).webPageUrl : null;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(YIXIN_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
        intent.putExtra(Intent.EXTRA_TEXT, message.description == null ? url
                : url == null ? message.description : message.description + " " + url);
        intent.putExtra(EXTRA_THUMB_DATA, message.thumbData);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_TRANSACTION, share.transaction);
        intent.putExtra(EXTRA_SCENE, share.scene);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.getPackageManager().getPackageInfo(YIXIN_PACKAGE, 0);
            context.startActivity(intent);
            Log.i(TAG, "sendRequest " + share.transaction + " scene " + share.scene + ": " + url);
            return true;
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            Log.w(TAG, "sendRequest " + share.transaction + " not sent: " + e);
            respond(share, -3);
            return false;
        }
    }

    private void respond(BaseReq req, int errCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".yxapi.YXEntryActivity"));
        intent.putExtra(EXTRA_RESP_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no entry activity for the response: " + e);
        }
    }

    @Override
    public void handleIntent(Intent intent, BaseYXEntryActivity handler) {
        if (intent != null && intent.getIntExtra(EXTRA_RESP_TYPE, 0) == SendMessageToYX.TYPE) {
            SendMessageToYX.Resp resp = new SendMessageToYX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
        } else {
            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = intent == null ? null : intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onReq(req);
        }
    }
}
