/*
 * Runs a Callable on the RxJava io scheduler and delivers its value to a listener on the Android
 * main thread. It returns the Subscription so callers can unsubscribe and drop a pending result.
 */
package com.netease.cc.utils.rx;

import com.netease.cc.common.log.Log;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RxUtils {

    /**
     * 执行callable并把结果交给listener；callable抛出异常时只记录日志，之后仍然调用onCompleted。
     * */
    public static <T> Subscription callAsync(final Callable<T> callable, Action1<T> listener) {

        return  Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    // The listener runs only when call returns. An exception skips onNext, so the
                    // listener is not invoked.
                    subscriber.onNext(callable.call());
                } catch (Exception e) {
                    Log.warn("RxUtils", "callable error happen:" + e, false);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(listener);

    }
}
