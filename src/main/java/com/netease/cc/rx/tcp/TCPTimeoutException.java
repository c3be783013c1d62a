/*
 * Error for a TCP request that got no reply in time. It keeps the sent parameters and names the
 * sid_cid key.
 */
package com.netease.cc.rx.tcp;

import java.util.Map;

public class TCPTimeoutException extends Exception {

    public Map<Object, Object> mSendParams;

    public TCPTimeoutException(Map<Object, Object> params, short sid, short cid) {
        super("TCPTimeout sid_cid:" + TcpObservables.toSidCidKey(sid, cid) + ", params:" + params);
        mSendParams = params;
    }
}
