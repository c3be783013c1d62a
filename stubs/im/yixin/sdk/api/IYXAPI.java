// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): the app's handle on
// the Yixin client, made by YXAPIFactory.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {

    boolean registerApp();

    boolean sendRequest(BaseReq req);

    /** Turns an Intent that started the entry activity into onResp or onReq on it. */
    void handleIntent(Intent intent, BaseYXEntryActivity handler);
}
