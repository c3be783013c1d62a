package com.netease.cc.rx;

import com.netease.cc.utils.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

import rx.c_2;

public class JsonMapper {

    public static rx.b.f<JSONObject, c_2<JSONObject>> jsonObjectTransform() {
        return new rx.b.f<JSONObject, c_2<JSONObject>>() {
            @Override
            public c_2<JSONObject> a(JSONObject jsonObject) {
                // A missing "result" defaults to -1. Only 0 passes "data" on, which may be null.
                int result = jsonObject.optInt("result", -1);
                if (result == 0) {
                    return c_2.a(jsonObject.optJSONObject("data"));
                }
                // Unlike JsonResultMapper, no ResultErrorException is built, so the result code is
                // dropped here.
                return c_2.a();
            }
        };
    }

    public static <T extends Serializable> rx.b.f<JSONObject, T> jsonModelTransform(final Class<T> jsonClass) {
        return new rx.b.f<JSONObject, T>() {
            @Override
            public T a(JSONObject jsonObject) {
                return JsonModel.parseObject(jsonObject, jsonClass);
            }
        };
    }
}
