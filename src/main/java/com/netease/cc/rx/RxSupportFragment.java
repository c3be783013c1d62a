/*
 * DialogFragment base that unsubscribes its RxJava 1 composite when the view is destroyed. While
 * no composite is set, clearing does nothing.
 */
package com.netease.cc.rx;

public class RxSupportFragment extends androidx.fragment.app.DialogFragment {

    private rx.subscriptions.CompositeSubscription subscriptions;

    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSubscriptions();
    }
}
