/*
 * Holds the token and server parameters a caller passes to startVerify, built through Builder from
 * a token and a JSONObject. copyFrom replaces this object's contents with another's.
 */
package com.netease.glfacedetect.model;

import com.netease.glfacedetect.http.result.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkInitParam {
    // 必须传入的token
    public String token;
    // 服务器交互时所需要传入的参数
    public Map<String, Object> params = new HashMap<String, Object>();

    /**
     * A null source resets token to null and empties params instead of leaving the old values.
     */
    public void copyFrom(SdkInitParam param) {
        if (param == null) {
            this.token = null;
            if (this.params != null) {
                this.params.clear();
            }
            return;
        }

        this.token = param.token;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Clearing first means keys from an earlier copy do not linger; putAll copies the entries
        // but shares their values with the source map.
        this.params.clear();
        if (param.params != null) {
            try {
                this.params.putAll(param.params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class Builder {
        private SdkInitParam param = new SdkInitParam();

        public Builder setToken(String token) {
            param.token = token;
            return this;
        }

        /**
         * A null jsonParams keeps the existing params; otherwise params is replaced by the map
         * JsonUtils.toMap gives, and stays empty if that returns null or throws.
         */
        public Builder setParams(JSONObject jsonParams) {
            if (jsonParams == null) {
                return this;
            }

            if (param.params == null) {
                param.params = new HashMap<>();
            }
            param.params.clear();
            try {
                Map<String, Object> map = JsonUtils.toMap(jsonParams);
                if (map != null) {
                    param.params.putAll(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after build change objects
         * already returned.
         */
        public SdkInitParam build() {
            return param;
        }
    }
}
