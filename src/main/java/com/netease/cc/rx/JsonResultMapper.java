/*
 * Unwraps "data" on result 0 in the same way as JsonMapper.jsonObjectTransform, but any other
 * result becomes an error, including a missing one read as -1.
 */
package com.netease.cc.rx;

import com.netease.cc.rx.tcp.ResultErrorException;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class JsonResultMapper {

    public static Func1<JSONObject, Observable<JSONObject>> jsonResultTransform() {
        return new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(JSONObject jsonObject) {
                int result = jsonObject.optInt("result", -1);
                if (result == 0) {
                    return Observable.just(jsonObject.optJSONObject("data"));
                }

                // The exception keeps both the code and the whole reply, so subscribers can read
                // its "reason" field.
                return Observable.error(new ResultErrorException(result, jsonObject));
            }
        };
    }
}
