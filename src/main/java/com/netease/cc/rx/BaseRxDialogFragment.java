/*
 * Base dialog fragment that ends its group of Rx subscriptions when the dialog's view is
 * destroyed, via clearSubscriptions.
 */
package com.netease.cc.rx;

import androidx.fragment.app.DialogFragment;

public class BaseRxDialogFragment extends DialogFragment {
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
