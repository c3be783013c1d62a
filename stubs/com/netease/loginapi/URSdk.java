/*
 * Stand-in for the login SDK (URS): the entry point. customize(product, callback) starts a request
 * (see URSClient); getConfig(product) holds the session the last successful login of that product
 * left (token, id, key), empty before any login.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class URSdk {

    private static final Map<String, NEConfig> configs = new ConcurrentHashMap<>();

    public static URSAPIBuilder customize(String product, URSAPICallback callback) {
        return new URSAPIBuilder(product, callback);
    }

    public static NEConfig getConfig(String product) {
        return configs.computeIfAbsent(product, p -> new NEConfig());
    }
}
