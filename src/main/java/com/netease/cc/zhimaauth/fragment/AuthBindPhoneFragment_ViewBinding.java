/*
 * Connects AuthBindPhoneFragment to its layout. The constructor finds each view by id in the root
 * view, casts it to the expected type and stores it in the fragment's package-visible fields. It
 * also attaches text watchers that forward to onPhoneTextChange and onCodeTextChange, and
 * debounced click listeners that forward to onNextStep and onGetValidCode. The views and watchers
 * it registers are kept so that unbind can remove exactly those listeners before clearing the
 * fragment's fields. unbind works once and throws IllegalStateException on a second call.
 */
package com.netease.cc.zhimaauth.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

/**
 * ButterKnife.bind(this, root) in the fragment creates this class through ButterKnife's
 * _ViewBinding naming convention.
 */
public class AuthBindPhoneFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the bindings as already released.
     */
    private AuthBindPhoneFragment target;

    /**
     * Views are stored alongside the watchers they received because removeTextChangedListener
     * needs the same watcher instance that was added.
     */
    private View phoneNumberView;
    private TextWatcher phoneTextWatcher;
    private View verifyCodeView;
    private TextWatcher codeTextWatcher;
    private View nextStepView;
    private View getValidateCodeView;

    public AuthBindPhoneFragment_ViewBinding(final AuthBindPhoneFragment target, View source) {
        this.target = target;

        View view;
        // If the id is missing from the layout, findRequiredView fails with an exception whose
        // message includes the description string.
        view = Utils.findRequiredView(source, R.id.et_phone_number, "field 'mEtPhoneNumber' and method 'onPhoneTextChange'");
        target.mEtPhoneNumber = Utils.castView(view, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
        phoneNumberView = view;
        // onTextChanged receives the whole current text, so every edit recomputes validity from
        // the full field. beforeTextChanged does nothing.
        phoneTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onPhoneTextChange(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged only records the change with BehaviorLog and does not touch the
                // fragment.
                BehaviorLog.logTextChanged("com/netease/cc/zhimaauth/fragment/AuthBindPhoneFragment_ViewBinding$1", "afterTextChanged", "54", this, s);
            }
        };
        ((TextView) view).addTextChangedListener(phoneTextWatcher);

        view = Utils.findRequiredView(source, R.id.et_verify_code, "field 'mEtVerifyCode' and method 'onCodeTextChange'");
        target.mEtVerifyCode = Utils.castView(view, R.id.et_verify_code, "field 'mEtVerifyCode'", EditText.class);
        verifyCodeView = view;
        codeTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onCodeTextChange(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BehaviorLog.logTextChanged("com/netease/cc/zhimaauth/fragment/AuthBindPhoneFragment_ViewBinding$2", "afterTextChanged", "72", this, s);
            }
        };
        ((TextView) view).addTextChangedListener(codeTextWatcher);

        view = Utils.findRequiredView(source, R.id.tv_auth_next_step, "field 'mTvAuthNextStep' and method 'onNextStep'");
        target.mTvAuthNextStep = Utils.castView(view, R.id.tv_auth_next_step, "field 'mTvAuthNextStep'", TextView.class);
        nextStepView = view;
        // DebouncingOnClickListener ignores a click that arrives while another debounced click is
        // still being handled, until it re-enables itself on the next main-thread pass.
        nextStepView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextStep();
                BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthBindPhoneFragment_ViewBinding", "doClick", "-1", v);
            }
        });

        // These four views are only assigned to fields and get no handlers, so no reference to
        // them is kept here for unbind.
        target.mTvSendText = Utils.findRequiredViewAsType(source, R.id.tv_send_text, "field 'mTvSendText'", TextView.class);
        target.mTvSendNum = Utils.findRequiredViewAsType(source, R.id.tv_send_num, "field 'mTvSendNum'", TextView.class);
        target.mTvSendMsg = Utils.findRequiredViewAsType(source, R.id.tv_send_msg, "field 'mTvSendMsg'", TextView.class);
        target.mLayoutSendMsg = Utils.findRequiredViewAsType(source, R.id.layout_send_msg, "field 'mLayoutSendMsg'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.tv_get_validate_code, "field 'mTvGetValidateCode' and method 'onGetValidCode'");
        target.mTvGetValidateCode = Utils.castView(view, R.id.tv_get_validate_code, "field 'mTvGetValidateCode'", TextView.class);
        getValidateCodeView = view;
        // Taps on the get-code button go through the same debouncing before they reach
        // onGetValidCode.
        getValidateCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGetValidCode();
                BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthBindPhoneFragment_ViewBinding", "doClick", "-1", v);
            }
        });
    }

    @Override
    public void unbind() {
        AuthBindPhoneFragment target = this.target;
        // A second unbind call fails here, because target was already set to null by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are cleared so it does not hold on to views after its view is
        // torn down.
        target.mEtPhoneNumber = null;
        target.mEtVerifyCode = null;
        target.mTvAuthNextStep = null;
        target.mTvSendText = null;
        target.mTvSendNum = null;
        target.mTvSendMsg = null;
        target.mLayoutSendMsg = null;
        target.mTvGetValidateCode = null;

        ((TextView) phoneNumberView).removeTextChangedListener(phoneTextWatcher);
        // Each watcher is removed from the view it was added to before both references are
        // dropped. The stored View is cast back to TextView for the removal.
        phoneTextWatcher = null;
        phoneNumberView = null;
        ((TextView) verifyCodeView).removeTextChangedListener(codeTextWatcher);
        codeTextWatcher = null;
        verifyCodeView = null;
        // Click listeners are set to null so the views no longer reference the fragment through
        // the anonymous listeners.
        nextStepView.setOnClickListener(null);
        nextStepView = null;
        getValidateCodeView.setOnClickListener(null);
        getValidateCodeView = null;
    }
}
