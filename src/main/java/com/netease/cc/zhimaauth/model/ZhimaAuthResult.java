/*
 * Holds the result of a Zhima authentication, which Gson fills from JSON keys named by the
 * @SerializedName values. It is Serializable. parseFromResult extracts that JSON from the
 * "biz_content" query parameter of a callback string.
 */
package com.netease.cc.zhimaauth.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.io.Serializable;

public class ZhimaAuthResult implements Serializable{
    public boolean passed;

    @SerializedName("failed_reason")
    public String failedReason;

    @SerializedName("biz_no")
    public String bizNo;

    @SerializedName("failed_too_much")
    public boolean failedTooMuch = false;

    /**
     * Reads the "biz_content" query parameter of the result string and parses it as JSON.
     * Returns null if anything fails.
     */
    public static ZhimaAuthResult parseFromResult(String result) {
        try {
            // Adding a scheme and "://" makes Uri parse the result as a hierarchical URI, which
            // getQueryParameter needs to read the query; that call also URL-decodes the value.
            Uri uri = Uri.parse("ccrecord" + "://" + result);
            String queryUrlParam = uri.getQueryParameter("biz_content");
            return JsonModel.parseObject(queryUrlParam, ZhimaAuthResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ZhimaAuthResult{" +
                "passed=" + passed +
                ", failedReason='" + failedReason + '\'' +
                ", bizNo='" + bizNo + '\'' +
                ", failedTooMuch=" + failedTooMuch +
                '}';
    }
}
