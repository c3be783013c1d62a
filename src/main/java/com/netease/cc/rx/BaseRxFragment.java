package com.netease.cc.rx;

import android.support.v4.app.Fragment;

import butterknife.Unbinder;

import rx.i;

public class BaseRxFragment extends Fragment {

    private rx.g.b subscriptions;
    protected Unbinder unbinder;

    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * The container is created lazily on the first add, so a fragment that never subscribes
     * allocates none.
     */
    public void addSubscription(i subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.g.b();
        }
        subscriptions.a(subscription);
    }

    /**
     * Detaches the subscription from the container if there is one, and unsubscribes it even when
     * there is no container.
     */
    public void removeSubscription(i subscription) {
        if (subscriptions != null) {
            subscriptions.b(subscription);
        }

        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSubscriptions();
        // A second unbind throws IllegalStateException, and it is swallowed so teardown always
        // finishes.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // bindings were already cleared
            }
        }
    }
}
