// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): makes the IYXAPI.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new YXAPI(context, appId);
    }
}
