// Stand-in for the older Weibo share SDK (com.sina.weibo.sdk.api.share, not served by any registry): the
// IWeiboShareAPI behind WeiboShareSDK. sendRequest hands the post on as an ACTION_SEND Intent to
// the Weibo app's package; the Weibo app answers by starting the sending activity again with
// extras "errCode" (and "errMsg", "transaction"), which handleWeiboResponse turns into a
// BaseResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

class WeiboShareAPI implements IWeiboShareAPI {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String TAG = "WeiboShareAPI";

    private final Context context;
    private final String appKey;

    WeiboShareAPI(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        return appKey != null && !appKey.isEmpty();
    }

    @Override
    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the Weibo app has an activity that takes the share Intent. */
    @Override
    public boolean isWeiboAppSupportAPI() {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        if (!(request instanceof SendMultiMessageToWeiboRequest)) {
            return false;
        }
        Intent intent = ((SendMultiMessageToWeiboRequest) request).multiMessage.toShareIntent(WEIBO_PACKAGE, appKey);
        intent.putExtra("transaction", request.transaction);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendRequest " + request.transaction + " not sent: " + e);
            return false;
        }
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra("errCode")) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("errCode", 2);
        response.errMsg = intent.getStringExtra("errMsg");
        response.transaction = intent.getStringExtra("transaction");
        handler.onResponse(response);
        return true;
    }
}
