/*
 * Mutable event holding the sid, cid and payload of a timed-out request; toString prints the inner
 * JSON or "null".
 */
package com.netease.cc.tcp;

import com.netease.cc.common.tcp.JsonData;

/**
 * TCP request timeout event
 */

public class TimeoutEvent {
	public int cid;
	public int sid;
	public JsonData jsonData;

	@Override
	public String toString() {
		return "TCPTimeoutEvent{" +
				"cid=" + cid +
				", sid=" + sid +
				", jsonData=" + (jsonData != null ? jsonData.mJsonData : "null") +
				'}';
	}
}
