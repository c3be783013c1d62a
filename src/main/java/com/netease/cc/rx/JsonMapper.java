/*
 * Supplies two RxJava 1 steps that turn a server JSON reply into a model. The first unwraps the
 * "data" object of a successful reply, and the second parses an object into a given Serializable
 * class.
 */
package com.netease.cc.rx;

import com.netease.cc.utils.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class JsonMapper {

    public static Func1<JSONObject, Observable<JSONObject>> jsonObjectTransform() {
        return new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(JSONObject jsonObject) {
                // A missing "result" reads as -1. Any non-zero result yields an empty stream, so
                // the item is dropped and downstream sees only completion, with no error.
                int result = jsonObject.optInt("result", -1);
                if (result == 0) {
                    return Observable.just(jsonObject.optJSONObject("data"));
                }
                return Observable.empty();
            }
        };
    }

    public static <T extends Serializable> Func1<JSONObject, T> jsonModelTransform(final Class<T> jsonClass) {
        return new Func1<JSONObject, T>() {
            @Override
            public T call(JSONObject jsonObject) {
                return JsonModel.parseObject(jsonObject, jsonClass);
            }
        };
    }
}
