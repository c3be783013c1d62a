// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): a response from the
// Yixin client, delivered to the app's yxapi.YXEntryActivity. errCode 0 is success, -2 cancel,
// -3 send failed, -1 failure (the codes the app's YXEntryActivity reads).
package im.yixin.sdk.api;

public abstract class BaseResp {

    public int errCode;
    public String transaction;

    public abstract int getType();
}
