/*
 * Turns alternating key and value arguments into a JSON object string. If a put fails, the whole
 * result becomes "-2".
 */
package com.netease.cc.stats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：构造JSON
 */
public class JsonBuilder {

    /**
     * @param key_value 成对的键值, key为null时返回"-2"
     *                  eg :buildJson("actionType","0","fontSize","14")<br/>
     *                  eg :{"actionType":"0","fontSize":"14"}
     */
    public static String buildJson(String... key_value) {
        JSONObject jsonObject = new JSONObject();

        // Pairs are read two at a time. A repeated key keeps its last value, so
        // buildJson("a","1","a","2") gives {"a":"2"}.
        for (int i = 0, len = key_value.length; i < len; i += 2) {
            try {
                jsonObject.put(key_value[i], key_value[i + 1]);
            } catch (JSONException e) {
                // Returns right away, and any pairs already added are discarded.
                return String.valueOf(-2);
            }
        }

        return jsonObject.toString();
    }
}
