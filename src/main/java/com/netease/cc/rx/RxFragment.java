/*
 * Fragment base that holds RxJava 1 subscriptions and an optional view binding, and releases both
 * when the view is destroyed, so work started for one view does not outlive it.
 */
package com.netease.cc.rx;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import rx.Subscription;

public class RxFragment extends Fragment {

    private rx.subscriptions.CompositeSubscription subscriptions;

    protected Unbinder unbinder;

    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            // Dropping the composite lets a later addSubscription, for example after the view is
            // recreated, start a fresh one instead of adding to an unsubscribed composite, which
            // would unsubscribe the new item at once.
            subscriptions = null;
        }
    }

    public void removeSubscription(Subscription subscription) {
        if (subscriptions != null) {
            subscriptions.remove(subscription);
        }
        // The given subscription is unsubscribed even when no composite exists.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSubscriptions();
        // Subclasses set unbinder; null means nothing was bound.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // 某些情况下会出现IllegalStateException: Bindings already cleared.
            }
        }
    }
}
