/*
 * Binds the views of a phone-login layout onto the fields of a BasePhoneLoginFragment, and clears
 * them again on unbind. The constructor does every lookup against the given root view. Required
 * lookups throw when the id is absent. Optional lookups and plain findViewById calls leave the
 * field null instead. unbind() may run only once, and subclass bindings such as
 * PhonePasswordLoginFragment_ViewBinding call it after clearing their own fields.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;

/**
 * Viewbinding class for Base phone login page
 */
public class BasePhoneLoginFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind; null afterwards marks the binding as cleared.
     */
    private BasePhoneLoginFragment target;

    public BasePhoneLoginFragment_ViewBinding(BasePhoneLoginFragment target, View source) {
        this.target = target;

        // Required lookups throw at bind time if the id is missing from source, and the message
        // names the field.
        target.mEtPhoneNum = Utils.findRequiredViewAsType(source, R.id.input_phone_num, "field 'mEtPhoneNum'", CustomLoginInputView.class);
        target.mErrorInfoLayout = Utils.findRequiredView(source, R.id.error_login_info_layout, "field 'mErrorInfoLayout'");
        target.mTxtErrorInfo = Utils.findRequiredViewAsType(source, R.id.txt_login_error_info, "field 'mTxtErrorInfo'", TextView.class);
        // findViewById does no type check and returns null when the id is absent, so these three
        // views may be left out of a layout.
        target.mPrivacyPolicy = source.findViewById(R.id.tv_privacy_policy);
        target.mTvServiceTerms = source.findViewById(R.id.tv_service_terms);
        // The checkbox and the country code and area views are optional, so a layout without them
        // leaves these fields null and fragment code must allow for that.
        target.mAgreementCheckBox = Utils.findOptionalViewAsType(source, R.id.cb_cc_agreement, "field 'mAgreementCheckBox'", CheckBox.class);
        target.mTvCtCode = Utils.findOptionalViewAsType(source, R.id.tv_ct_code, "field 'mTvCtCode'", TextView.class);
        target.mLayoutCtCodeEntrance = Utils.findOptionalViewAsType(source, R.id.layout_ct_code_entrance, "field 'mLayoutCtCodeEntrance'", LinearLayout.class);
        target.mTvCtArea = Utils.findOptionalViewAsType(source, R.id.tv_ct_area, "field 'mTvCtArea'", TextView.class);
        target.mTxtLogin = Utils.findRequiredViewAsType(source, R.id.txt_login, "field 'mTxtLogin'", TextView.class);
        target.vPhoneLine = source.findViewById(R.id.v_phone_line);
    }

    @Override
    public void unbind() {
        BasePhoneLoginFragment target = this.target;
        // A second unbind throws here; the fragments' onDestroyView catches this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are nulled, so any later call fails the check
        // above.
        this.target = null;

        target.mEtPhoneNum = null;
        target.mErrorInfoLayout = null;
        target.mTxtErrorInfo = null;
        target.mPrivacyPolicy = null;
        target.mTvServiceTerms = null;
        target.mAgreementCheckBox = null;
        target.mTvCtCode = null;
        target.mLayoutCtCodeEntrance = null;
        target.mTvCtArea = null;
        target.mTxtLogin = null;
        target.vPhoneLine = null;
    }
}
