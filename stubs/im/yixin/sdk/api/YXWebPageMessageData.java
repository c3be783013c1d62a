// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): a web page to share.
package im.yixin.sdk.api;

public class YXWebPageMessageData extends YXMessageData {

    public String webPageUrl;
}
