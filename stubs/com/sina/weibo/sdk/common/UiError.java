// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the error a
// Weibo share reports through WbShareCallback.onError.
package com.sina.weibo.sdk.common;

public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
