/*
 * Receives the current Wi-Fi SSID, or an empty string when Wi-Fi is not connected.
 */
package com.netease.cclive.projectionscreen.utils;

public interface SsidCallback {
    void onSsid(String ssid);
}
