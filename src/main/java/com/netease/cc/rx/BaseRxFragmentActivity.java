/*
 * Collects RxJava 1 subscriptions that the activity adds into one composite and unsubscribes them
 * all when the activity is destroyed, before the base class tears down. The composite is created
 * on the first add, so an activity that never adds one has nothing to clear.
 */
package com.netease.cc.rx;

import com.netease.cc.base.activity.BaseFragmentActivity;

import rx.Subscription;

public class BaseRxFragmentActivity extends BaseFragmentActivity {

    private rx.subscriptions.CompositeSubscription subscriptions;

    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        clearSubscriptions();
        super.onDestroy();
    }
}
