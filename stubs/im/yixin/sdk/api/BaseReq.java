// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): a request between
// the app and the Yixin client.
package im.yixin.sdk.api;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
