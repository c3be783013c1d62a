package com.netease.cc.rx;

public class RxSupportFragment extends androidx.fragment.app.b_2 {

    private rx.g.b_2 subscriptions;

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
