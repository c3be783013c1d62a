// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): the activity the
// Yixin client starts (as <package>.yxapi.YXEntryActivity) to deliver a response or a request; the
// Intent is handed to the subclass's onResp or onReq.
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

    protected abstract IYXAPI getIYXAPI();

    public abstract void onResp(BaseResp resp);

    public abstract void onReq(BaseReq req);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIYXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getIYXAPI().handleIntent(intent, this);
    }
}
