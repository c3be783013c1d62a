/*
 * Fills SwitchStateHelper's four view lists from a source view and clears them again on unbind.
 * ButterKnife.bind finds this class from the target's class name.
 */
package com.netease.cc.zhimaauth;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;

@SuppressWarnings("ALL")
public class SwitchStateHelper_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private SwitchStateHelper target;

    @UiThread
    public SwitchStateHelper_ViewBinding(SwitchStateHelper target, View source) {
        this.target = target;

        // Each list is built marker first and label second, matching the index order styleStep
        // relies on. findRequiredViewAsType throws an exception naming the field if a view is
        // missing or is not a TextView.
        target.mBindPhoneViews = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.tv_bind_phone_step,
                "field 'mBindPhoneViews'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_bind_phone,
                "field 'mBindPhoneViews'", TextView.class));
        target.mSignAgreementViews = Utils.listOf(Utils.findRequiredViewAsType(source,
                R.id.tv_sign_agreement_step, "field 'mSignAgreementViews'",
                TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_sign_agreement_info,
                "field 'mSignAgreementViews'", TextView.class));
        target.mFillInfoViews = Utils.listOf(Utils.findRequiredViewAsType(source,
                R.id.tv_fill_user_info_step, "field 'mFillInfoViews'",
                TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_fill_user_info,
                "field 'mFillInfoViews'", TextView.class));
        target.mCheckIdentityViews = Utils.listOf(Utils.findRequiredViewAsType(source,
                R.id.tv_check_identity_step, "field 'mCheckIdentityViews'",
                TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_check_identity,
                "field 'mCheckIdentityViews'", TextView.class));
    }

    @CallSuper
    @Override
    public void unbind() {
        SwitchStateHelper target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the lists drops the helper's references to the activity's views, so they are not
        // kept after unbinding.
        target.mBindPhoneViews = null;
        target.mSignAgreementViews = null;
        target.mFillInfoViews = null;
        target.mCheckIdentityViews = null;
    }
}
