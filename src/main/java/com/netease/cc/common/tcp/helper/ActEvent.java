/*
 * Carries one received TCP message (its sid, cid and JSON payload) as an event object. toString
 * renders the three as a JSON object, or returns an empty string if building it throws.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class ActEvent {
	public short sid;
	public short cid;
	public JsonData mData;
	
	public ActEvent(short sid, short cid, JsonData data) {
		this.sid = sid;
		this.cid = cid;
		mData = data;
	}
	
	@Override
	public String toString() {
		String ret = "";
		try {
			JSONObject json = new JSONObject();
			json.put("sid", sid);
			json.put("cid", cid);
			json.put("data", mData.mJsonData);
			ret = json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
}
