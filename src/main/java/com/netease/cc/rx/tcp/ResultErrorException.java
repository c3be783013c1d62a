/*
 * Carries a failed reply's result code, the reply JSON and a reason text through an error stream.
 */
package com.netease.cc.rx.tcp;

import android.util.Pair;

import org.json.JSONObject;

public class ResultErrorException extends Exception {

    public int result = -1;
    public JSONObject data;
    public String reason;

    public ResultErrorException(int result) {
        super("Request result error, result is:" + result);
        this.result = result;
    }

    public ResultErrorException(int result, JSONObject data) {
        super("Request result error, result is:" + result);
        this.result = result;
        this.data = data;
        this.reason = data.optString("reason");
    }

    /**
     * In this constructor result stays -1, and reason holds the given code rather than the reply's
     * text.
     */
    public ResultErrorException(String code, JSONObject data) {
        super("Request result error, code is " + code + ", data:" + data);
        this.reason = code;
        this.data = data;
    }

    /**
     * The reason is read from data's "reason" field, not from the reason field, so it is "" when
     * data is null.
     */
    public Pair<Integer, String> getErrorInfo() {
        return Pair.create(result, data == null ? "" : data.optString("reason"));
    }
}
