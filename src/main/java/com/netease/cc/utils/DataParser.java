/*
 * Base hook for parsing a downloaded data item; by default it rejects everything by returning
 * false.
 */
package com.netease.cc.utils;

import android.content.Context;

import org.json.JSONObject;

public class DataParser {

    public boolean parseData(Context context, JSONObject jsonObject, String version) {
        return false;
    }
}
