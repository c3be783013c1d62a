package com.netease.cc.rx;

import rx.h;

/**
 * Subclasses implement only onNext; completion and errors are silently ignored.
 */
public abstract class SimpleSubscriber<T> extends h<T> {

    @Override
    public void onCompleted() {}

    @Override
    public void onError(Throwable e) {}
}
