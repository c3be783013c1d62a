package com.netease.cc.common.okhttp.callback;

import org.json.JSONObject;

/**
 * A BaseHttpCallback whose result type is fixed to JSONObject.
 */
public abstract class JsonCallback extends BaseHttpCallback<JSONObject> {
}
