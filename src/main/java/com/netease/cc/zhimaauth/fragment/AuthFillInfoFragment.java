/*
 * Collects the real name and the ID number for the authorization step. The next-step button is
 * enabled only when the name is non-empty and the ID is exactly 18 characters. A click then checks
 * the ID against a regular expression and shows a toast if it fails; otherwise it passes both
 * values to the host through updateAuthInfo and then calls startAuth. The host must implement
 * ZhimaAuthView.
 */
package com.netease.cc.zhimaauth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.rx.RxFragment;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.zhimaauth.ZhimaAuthView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.util.regex.Pattern;

/**
 * 填写真实信息
 */
public class AuthFillInfoFragment extends RxFragment {

    @BindView(R.id.et_real_name)
    EditText mEtRealName;

    @BindView(R.id.et_identity_info)
    EditText mEtIdentityInfo;

    @BindView(R.id.tv_auth_next_step)
    TextView mTvAuthNextStep;

    /**
     * Recomputed on each text change; both must be true for the next-step button to be enabled.
     */
    private boolean nameValid = false;
    private boolean identityValid = false;

    private ZhimaAuthView authCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zhima_auth_fill_info, container, false);
        unbinder = ButterKnife.bind(this, root);
        ClickEventReporter.buildAndPostLog("clk_mob_12_31", "-2", PairKey.join("G10321", "155182"));
        mEtRealName.requestFocus();
        mEtRealName.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardListener.showSoftKeyboard(mEtRealName);
            }
        }, 500);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ZhimaAuthView.
        authCallback = (ZhimaAuthView) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        authCallback = null;
    }


    @OnTextChanged(R.id.et_real_name)
    public void onNameChange(CharSequence text) {
        nameValid = isNameValid(text);
        updateNextStepButton();
    }


    @OnTextChanged(R.id.et_identity_info)
    public void onIdentityChange(CharSequence text) {
        identityValid = isIdentityValid(text);
        updateNextStepButton();
    }

    @OnClick(R.id.tv_auth_next_step)
    public void startZhimaAuth() {
        ClickEventReporter.buildAndPostLog("clk_mob_12_32", "-2", PairKey.join("G10321", "155182"));
        // Pattern.matches requires the whole string to match: either 14 digits plus one digit or
        // letter (15 characters), or 17 digits plus one digit or letter (18 characters). For
        // example, "11010119900307123X" matches, while a 17-digit string followed by "-" fails and
        // shows the toast.
        String regex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
        if (!Pattern.matches(regex, mEtIdentityInfo.getText().toString())) {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_id_card_not_validate_toast), Toast.LENGTH_SHORT);
            return;
        }

        // The info is handed to the host before startAuth so that authorization starts with the
        // values just entered.
        authCallback.updateAuthInfo(mEtRealName.getText().toString(), mEtIdentityInfo.getText().toString());
        authCallback.startAuth();
    }

    private void updateNextStepButton() {
        if (nameValid && identityValid) {
            mTvAuthNextStep.setEnabled(true);
        } else {
            mTvAuthNextStep.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only the length is checked, at exactly 18 characters; the character check is done by the
     * regular expression in startZhimaAuth.
     */
    public static boolean isIdentityValid(CharSequence text) {
        return !TextUtils.isEmpty(text) && text.length() == 18;
    }


    public static boolean isNameValid(CharSequence text) {
        // Any text of one or more characters passes, including a single space.
        return !TextUtils.isEmpty(text) && text.length() > 0;
    }
}
