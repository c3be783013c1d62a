/*
 * Stand-in for the login SDK (URS): what URSdk.customize returns; build() gives the client that
 * sends the requests.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.URSClient;

public class URSAPIBuilder {

    private final String product;
    private final URSAPICallback callback;
    private Progress progress;

    public URSAPIBuilder(String product, URSAPICallback callback) {
        this.product = product;
        this.callback = callback;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public URSClient build() {
        return new URSClient(product, callback, progress);
    }
}
