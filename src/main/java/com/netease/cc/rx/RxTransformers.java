package com.netease.cc.rx;

import java.io.Serializable;

import org.json.JSONObject;

import rx.c_2;

public class RxTransformers {

    public static <T> c_2.c<T, T> defaultTransformer() {
        // One shared raw-typed instance serves every T; the cast only changes the static type.
        return (c_2.c<T, T>) schedulersTransformer;
    }

    public static <T extends Serializable> c_2.c<JSONObject, T> modelTransformer(final Class<T> jsonClass) {
        return new c_2.c<JSONObject, T>() {
            @Override
            public c_2<T> a(c_2<JSONObject> observable) {
                // Ends with the same call as the shared transformer's last step.
                return applyModelTransform(observable, jsonClass).a(rx.a.b.a_2.a());
            }
        };
    }

    private static c_2.c<c_2, c_2> schedulersTransformer = new c_2.c<c_2, c_2>() {
        @Override
        public c_2<c_2> a(c_2<c_2> observable) {
            return observable.b(rx.f.a_2.b()).a(rx.a.b.a_2.a());
        }
    };

    private static <T extends Serializable> c_2<T> applyModelTransform(c_2<JSONObject> observable,
            Class<T> jsonClass) {
        // The result check runs before parsing, so the model is built from "data" alone.
        return observable.a(JsonMapper.<T>jsonObjectTransform()).b(JsonMapper.jsonModelTransform(jsonClass))
                .b(rx.f.a_2.a());
    }


}
