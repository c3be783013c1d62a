/*
 * Stand-in for the network helper of the maker's crash-handler SDK
 * (com.netease.androidcrashhandler), not served on Maven Central. Written from AppDump's calls
 * only: it keeps the default post entity, whose parameters go into each crash record, and the
 * last user information posted. It sends nothing over the network.
 */
package com.netease.androidcrashhandler;

public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    private final MyPostEntity userInfo = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postUserInfo(String uid, String username, String serverName) {
        userInfo.setParam("uid", uid);
        userInfo.setParam("username", username);
        userInfo.setParam("server_name", serverName);
    }
}
