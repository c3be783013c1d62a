/*
 * RxJava 1 subscriber base that silently ignores completion and errors; subclasses implement
 * onNext.
 */
package com.netease.cc.rx;

import rx.Subscriber;

public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {}

    @Override
    public void onError(Throwable e) {}
}
