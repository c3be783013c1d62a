package com.netease.cc.rx;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import rx.i;

public class RxFragment extends Fragment {

    private rx.g.b_2 subscriptions;

    protected Unbinder unbinder;

    public void addSubscription(i subscription) {
        // Created on first add; clear and remove do nothing before that.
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

    /**
     * The given subscription is still unsubscribed even if nothing was ever added.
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
        // Unsubscribe first, then unbind the views.
        clearSubscriptions();
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // 某些情况下会出现IllegalStateException: Bindings already cleared.
            }
        }
    }
}
