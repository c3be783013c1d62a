/*
 * Callback base class for TcpHelper. onResponse must be implemented; by default onTimeout only
 * logs and onStart does nothing.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

public abstract class TcpResponseHandler {

    abstract public void onResponse(String tag, short sid, short cid, JsonData tcpData);

    public void onTimeout(String tag, short sid, short cid) {
        Log.debug("TAG_LOADING", tag + "---LoadingTcpResponseHandler onTimeout");
    }

    public void onStart(String tag) {

    }
}
