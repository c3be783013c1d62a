package com.netease.cc.utils.rx;

import com.netease.cc.common.log.Log;

import java.util.concurrent.Callable;

import rx.b.b_2;
import rx.c_2;
import rx.h;
import rx.i;

public class RxUtils {

    /**
     * 执行callable并把结果交给listener；callable抛出异常时只记录日志，之后仍然调用onCompleted。
     * */
    public static <T> i callAsync(final Callable<T> callable, b_2<T> listener) {

        return  c_2.a(new c_2.a_2<T>() {
            @Override
            public void call(h<? super T> subscriber) {
                try {
                    subscriber.onNext(callable.call());
                } catch (Exception e) {
                    Log.warn("RxUtils", "callable error happen:" + e, false);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).b(rx.f.a_2.b())
                .a(rx.a.b.a_2.a()).a(listener);

    }
}
