/*
 * Stand-in for the post entity of the maker's crash-handler SDK (com.netease.androidcrashhandler),
 * not served on Maven Central. Written from AppDump's calls only: a map of the parameters sent
 * with crash reports.
 */
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    private final Map<String, String> params = new LinkedHashMap<>();

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized Map<String, String> getParams() {
        return new LinkedHashMap<>(params);
    }
}
