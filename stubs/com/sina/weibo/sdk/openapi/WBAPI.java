// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the IWBAPI
// behind WBAPIFactory. shareMessage hands the post on as an ACTION_SEND Intent, started for a
// result, to the Weibo app's package. The app's onActivityResult passes the result Intent to
// doResultIntent: extra "errCode" 0 is success, 1 cancel, anything else failure (with "errMsg");
// no Intent at all is a cancel. When the Weibo app cannot be started, the activity, if it is the
// WbShareCallback, gets onError at once.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

class WBAPI implements IWBAPI {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final int REQUEST_SHARE = 0x5742;
    private static final String TAG = "WBAPI";

    private final Context context;
    private final String appKey;
    private boolean loggerEnable;

    WBAPI(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    @Override
    public boolean isWBAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean viaClient) {
        try {
            if (!isWBAppInstalled()) {
                throw new ActivityNotFoundException(WEIBO_PACKAGE + " is not installed");
            }
            activity.startActivityForResult(message.toShareIntent(WEIBO_PACKAGE, appKey), REQUEST_SHARE);
            if (loggerEnable) {
                Log.i(TAG, "shareMessage to " + WEIBO_PACKAGE);
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "shareMessage not sent: " + e.getMessage());
            if (activity instanceof WbShareCallback) {
                ((WbShareCallback) activity).onError(new UiError(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) {
            callback.onCancel();
            return;
        }
        int errCode = data.getIntExtra("errCode", -1);
        if (loggerEnable) {
            Log.i(TAG, "doResultIntent errCode " + errCode);
        }
        if (errCode == 0) {
            callback.onComplete();
        } else if (errCode == 1) {
            callback.onCancel();
        } else {
            String errMsg = data.getStringExtra("errMsg");
            callback.onError(new UiError(errCode, errMsg != null ? errMsg : "no result from " + WEIBO_PACKAGE));
        }
    }
}
