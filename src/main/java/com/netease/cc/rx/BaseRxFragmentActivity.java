package com.netease.cc.rx;

import com.netease.cc.base.activity.BaseFragmentActivity;

import rx.i;

public class BaseRxFragmentActivity extends BaseFragmentActivity {

    private rx.g.b_2 subscriptions;

    public void addSubscription(i subscription) {
        // Created on first add, so clearing or destroying before any add does nothing.
        if (subscriptions == null) {
            subscriptions = new rx.g.b_2();
        }
        subscriptions.a(subscription);
    }

    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the base class teardown.
        clearSubscriptions();
        super.onDestroy();
    }
}
