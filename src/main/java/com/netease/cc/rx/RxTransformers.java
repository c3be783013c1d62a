/*
 * Ready-made RxJava 1 transformers. One moves subscription work to the io scheduler and delivery
 * to the Android main thread. The other unwraps a JSON reply and parses it into a model.
 */
package com.netease.cc.rx;

import java.io.Serializable;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxTransformers {

    /**
     * Returns one shared raw instance cast to the caller's type. It only changes threads, so the
     * cast holds for any T.
     */
    public static <T> Observable.Transformer<T, T> defaultTransformer() {
        return (Observable.Transformer<T, T>) schedulersTransformer;
    }

    public static <T extends Serializable> Observable.Transformer<JSONObject, T> modelTransformer(final Class<T> jsonClass) {
        return new Observable.Transformer<JSONObject, T>() {
            @Override
            public Observable<T> call(Observable<JSONObject> observable) {
                // Parsing runs on the computation scheduler, and results arrive on the main
                // thread.
                return applyModelTransform(observable, jsonClass).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static Observable.Transformer schedulersTransformer = new Observable.Transformer<Object, Object>() {
        @Override
        public Observable<Object> call(Observable<Object> observable) {
            return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    };

    private static <T extends Serializable> Observable<T> applyModelTransform(Observable<JSONObject> observable,
            Class<T> jsonClass) {
        // jsonObjectTransform drops replies whose result is not 0, so for those the stream
        // completes without emitting anything.
        return observable.flatMap(JsonMapper.jsonObjectTransform()).map(JsonMapper.jsonModelTransform(jsonClass))
                .subscribeOn(Schedulers.computation());
    }


}
