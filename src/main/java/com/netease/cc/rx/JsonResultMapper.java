package com.netease.cc.rx;

import com.netease.cc.rx.tcp.ResultErrorException;

import org.json.JSONObject;

import rx.c_2;

public class JsonResultMapper {

    public static rx.b.f<JSONObject, c_2<JSONObject>> jsonResultTransform() {
        return new rx.b.f<JSONObject, c_2<JSONObject>>() {
            @Override
            public c_2<JSONObject> a(JSONObject jsonObject) {
                // A missing "result" defaults to -1 and counts as failure. Only 0 passes "data"
                // on, which may be null.
                int result = jsonObject.optInt("result", -1);
                if (result == 0) {
                    return c_2.a(jsonObject.optJSONObject("data"));
                }

                return c_2.a(new ResultErrorException(result, jsonObject));
            }
        };
    }
}
