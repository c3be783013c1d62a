/*
 * Carries a result code in a public field; TcpClient posts it after registration replies.
 */
package com.netease.cc.tcp;

/**
 * TCP 连接状态
 */

public class ConnectStatusEvent {

    public int result;

    public ConnectStatusEvent(int result){
        this.result = result;
    }
}
