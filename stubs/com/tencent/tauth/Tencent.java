// Stand-in for the QQ SDK (com.tencent.tauth, not served by any registry): shares to QQ and
// Qzone. The share Bundle is handed on as an ACTION_SEND Intent to the QQ app's package when it is
// installed; the listener then gets onComplete with that Bundle. Without the app, or when the
// Intent finds no activity, the listener gets onError. No result comes back later: nothing in the
// app forwards onActivityResult to the SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String TAG = "Tencent";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, false);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, true);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, boolean qzone) {
        if (!isInstalled(activity)) {
            listener.onError(new UiError(-1, QQ_PACKAGE + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtras(params);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, join(params.getString("summary"), params.getString("targetUrl")));
        intent.putExtra("appId", appId);
        intent.putExtra("qzone", qzone);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, e.toString()));
            return;
        }
        Log.i(TAG, (qzone ? "shareToQzone " : "shareToQQ ") + params);
        listener.onComplete(params);
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String join(String text, String url) {
        if (text == null || text.isEmpty()) return url;
        if (url == null || url.isEmpty()) return text;
        return text + " " + url;
    }
}
