// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): a message to share.
package im.yixin.sdk.api;

public class YXMessage {

    public final YXMessageData messageData;
    public String title;
    public String description;
    public byte[] thumbData;

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }
}
