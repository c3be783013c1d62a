/*
 * Connects AuthFillInfoFragment to its layout. The constructor looks up the name field, the ID
 * field and the next-step button in the root view, casts them and stores them in the fragment's
 * fields. It attaches text watchers that forward each change to onNameChange and onIdentityChange,
 * and a debounced click listener that calls startZhimaAuth. unbind removes those same listeners,
 * clears the fragment's fields and throws if it is called a second time.
 */
package com.netease.cc.zhimaauth.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

/**
 * Created by ButterKnife.bind(this, root) in AuthFillInfoFragment.onCreateView, following
 * ButterKnife's _ViewBinding naming convention.
 */
public class AuthFillInfoFragment_ViewBinding implements Unbinder {
    private AuthFillInfoFragment target;

    /**
     * Each watcher is kept together with its view so unbind can detach the exact instance it
     * added.
     */
    private View nameView;
    private TextWatcher nameTextWatcher;
    private View identityView;
    private TextWatcher identityTextWatcher;
    private View nextStepView;

    public AuthFillInfoFragment_ViewBinding(final AuthFillInfoFragment target, View source) {
        this.target = target;

        View view;
        // A missing id makes findRequiredView fail with an exception whose message includes this
        // description; the cast below fails the same way if the view is not an EditText.
        view = Utils.findRequiredView(source, R.id.et_real_name, "field 'mEtRealName' and method 'onNameChange'");
        target.mEtRealName = Utils.castView(view, R.id.et_real_name, "field 'mEtRealName'", EditText.class);
        nameView = view;
        // Every edit passes the full current text to onNameChange, which recomputes nameValid and
        // the button state.
        nameTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNameChange(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged only reports the change to BehaviorLog.
                BehaviorLog.logTextChanged("com/netease/cc/zhimaauth/fragment/AuthFillInfoFragment_ViewBinding$1", "afterTextChanged", "51", this, s);
            }
        };
        ((TextView) view).addTextChangedListener(nameTextWatcher);

        view = Utils.findRequiredView(source, R.id.et_identity_info, "field 'mEtIdentityInfo' and method 'onIdentityChange'");
        target.mEtIdentityInfo = Utils.castView(view, R.id.et_identity_info, "field 'mEtIdentityInfo'", EditText.class);
        identityView = view;
        identityTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The identity field follows the same path as the name field, forwarding to
                // onIdentityChange.
                target.onIdentityChange(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BehaviorLog.logTextChanged("com/netease/cc/zhimaauth/fragment/AuthFillInfoFragment_ViewBinding$2", "afterTextChanged", "69", this, s);
            }
        };
        ((TextView) view).addTextChangedListener(identityTextWatcher);

        view = Utils.findRequiredView(source, R.id.tv_auth_next_step, "field 'mTvAuthNextStep' and method 'startZhimaAuth'");
        target.mTvAuthNextStep = Utils.castView(view, R.id.tv_auth_next_step, "field 'mTvAuthNextStep'", TextView.class);
        nextStepView = view;
        // The debounced listener drops a click that arrives while another debounced click is still
        // being handled, which limits repeated startAuth calls from fast taps.
        nextStepView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startZhimaAuth();
                BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthFillInfoFragment_ViewBinding", "doClick", "-1", v);
            }
        });
    }

    @Override
    public void unbind() {
        AuthFillInfoFragment target = this.target;
        // target doubles as the once-only guard: after the first unbind it is null, and a second
        // call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are cleared so it no longer references views from a destroyed
        // layout.
        target.mEtRealName = null;
        target.mEtIdentityInfo = null;
        target.mTvAuthNextStep = null;

        ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
        // Each watcher is removed from its view before the references are dropped. The stored View
        // is cast back to TextView for the removal.
        nameTextWatcher = null;
        nameView = null;
        ((TextView) identityView).removeTextChangedListener(identityTextWatcher);
        identityTextWatcher = null;
        identityView = null;
        // Clearing the click listener drops the view's reference to the fragment held by the
        // anonymous listener.
        nextStepView.setOnClickListener(null);
        nextStepView = null;
    }
}
