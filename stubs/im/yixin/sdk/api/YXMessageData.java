// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): the content carried
// by a YXMessage.
package im.yixin.sdk.api;

public abstract class YXMessageData {
}
