/*
 * Carries a network change to EventBus subscribers: the status alone on disconnect, or the status
 * with the current and previous network types on connect.
 */
package com.netease.cc.common.broadcast;

public class NetworkEvent {
    public int status;
    public int networkType;
    public int previousNetworkType;

    public NetworkEvent(int status){
        this.status = status;
    }

    public NetworkEvent(int status, int networkType, int previousNetworkType){
        this.status = status;
        this.networkType = networkType;
        this.previousNetworkType = previousNetworkType;
    }
}
