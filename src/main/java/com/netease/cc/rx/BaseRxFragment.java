/*
 * Base fragment that collects Rx subscriptions in a lazily created composite and, when its view is
 * destroyed, unsubscribes them all and releases its ButterKnife bindings. Subclasses register work
 * with addSubscription, cancel one early with removeSubscription, and may set unbinder after
 * binding views.
 */
package com.netease.cc.rx;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import rx.Subscription;

public class BaseRxFragment extends Fragment {

    private rx.subscriptions.CompositeSubscription subscriptions;
    protected Unbinder unbinder;

    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            // Dropping the unsubscribed composite lets the next addSubscription create a fresh
            // one, because an RxJava composite that has been unsubscribed immediately unsubscribes
            // anything added to it later.
            subscriptions = null;
        }
    }

    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    /**
     * The subscription is unsubscribed even when the group is null or never held it.
     */
    public void removeSubscription(Subscription subscription) {
        if (subscriptions != null) {
            subscriptions.remove(subscription);
        }

        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSubscriptions();
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // bindings were already cleared
            }
        }
    }
}
