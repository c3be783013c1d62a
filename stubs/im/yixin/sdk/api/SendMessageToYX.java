// Stand-in for the Yixin SDK (im.yixin.sdk.api, not served by any registry): the share request
// and its response. Type 1 is the type the app's YXEntryActivity reads as this response.
package im.yixin.sdk.api;

public class SendMessageToYX {

    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public YXMessage message;
        /** 0 sends to a chat, 1 to the timeline. */
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
