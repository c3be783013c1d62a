/*
 * Base for the phone-login fragments: it manages the phone number input, the calling-code
 * entrance, the agreement checkbox, the privacy and service-terms links and the inline error area.
 * initViews restores state kept in PhoneLoginActivity's static fields, shows the stored or default
 * code and wires the listeners. Typing reformats the number, and a code chosen in
 * SelectCTCodeActivity comes back through onActivityResult. Subclasses use savePhoneNum,
 * getPhoneNumWithCtCode, isPhoneNumValid, startLoginServer and the error helpers, and may override
 * onNeedSmsLogin. The number lives both in the input view and in PhoneLoginActivity.loginAccount,
 * so switching fragments keeps it.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.base.fragment.BaseFragment;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.PhoneLoginActivity;
import com.netease.ccrecordlive.activity.login.city.CTCodeModel;
import com.netease.ccrecordlive.activity.login.city.SelectCTCodeActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.ErrorCodeMessages;
import com.netease.ccrecordlive.config.LoginSession;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;

/**
 * 集合基础的手机号码输入控件，协议选择框、服务条款等
 */
public abstract class BasePhoneLoginFragment extends BaseFragment implements CustomLoginInputView.ContentChangeListener {
    @BindView(R.id.cb_cc_agreement)
    public CheckBox mAgreementCheckBox;
    @BindView(R.id.txt_login)
    public TextView mTxtLogin;
    @BindView(R.id.input_phone_num)
    public CustomLoginInputView mEtPhoneNum;
    @BindView(R.id.error_login_info_layout)
    public View mErrorInfoLayout;
    @BindView(R.id.v_phone_line)
    public View vPhoneLine;
    @BindView(R.id.txt_login_error_info)
    public TextView mTxtErrorInfo;


    @BindView(R.id.tv_privacy_policy)
    public View mPrivacyPolicy;
    @BindView(R.id.tv_service_terms)
    public View mTvServiceTerms;

    /**
     * Calling code as bare digits without the plus sign. "86" is the default and the value every
     * China check in this class tests for. The display adds the plus, so the text watcher compares
     * against "+86" instead.
     */
    protected String mCtCode = "86";
    @BindView(R.id.tv_ct_area)
    public TextView mTvCtArea;
    @BindView(R.id.tv_ct_code)
    public TextView mTvCtCode;
    @BindView(R.id.layout_ct_code_entrance)
    public LinearLayout mLayoutCtCodeEntrance;


    /**
     * The order matters: the number is restored before initCtCode, because updateCtCodeDisplay
     * formats whatever text the input already holds.
     */
    protected void initViews() {
        //初始化协议点选框的状态
        restoreAgreementState();
        //初始化输入框的手机号码
        restorePhoneNum();
        //初始化国家区号相关内容
        initCtCode();

        updateLoginButtonState();

        //国家区号使用DIN字体
        Typeface typeface = Typeface.createFromAsset(AppContext.getInstance().getAssets(), "DINCond-Medium.otf");
        if (mTvCtCode != null) {
            mTvCtCode.setTypeface(typeface, Typeface.BOLD);
        }


        // The watcher is added after restorePhoneNum, so the restored text is formatted by
        // updateCtCodeDisplay rather than by this listener.
        if (mEtPhoneNum != null) {
            mEtPhoneNum.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mTvCtCode != null && mTvCtCode.getText() != null && s != null) {
                        // setText inside formatPhoneInput fires this method again. The re-entry
                        // stops once the text already has spaces at the expected positions, or has
                        // none left to remove.
                        formatPhoneInput(TextUtils.equals(mTvCtCode.getText().toString(), "+86"), s.toString());
                    }
                    BehaviorLog.logTextChanged("com/netease/ccrecordlive/activity/login/fragment/BasePhoneLoginFragment$1", "afterTextChanged", "133", this, s);
                }
            });
        }

        if (mAgreementCheckBox != null) {
            mAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox state is kept in this static field so restoreAgreementState can
                    // set it again when another login fragment is shown.
                    PhoneLoginActivity.activityAlive = isChecked;
                }
            });

        }

        if (mPrivacyPolicy != null) {
            mPrivacyPolicy.setOnClickListener(mSingleClickListener);
        }
        if (mTvServiceTerms != null) {
            mTvServiceTerms.setOnClickListener(mSingleClickListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events reach the fragment for its whole
        // lifetime, not just while its views exist.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void dismissCommonDialog() {
        super.dismissCommonDialog();
    }

    protected void savePhoneNum() {
        if (mEtPhoneNum == null) {
            return;
        }
        // Strips the spaces added by formatPhoneInput; for example, "138 1234 5678" is saved as
        // "13812345678", which getPhoneNumWithCtCode and restorePhoneNum then read.
        PhoneLoginActivity.loginAccount = mEtPhoneNum.getText().replace(" ", "");
    }

    protected boolean startLoginServer(int loginType) {
        String crypToken = LoginSession.getToken();
        String uid = LoginSession.getId();
        // Needs both a token and an id from LoginSession. Without either, no account is set and
        // the caller gets false.
        if (StringUtils.isEmpty(crypToken) || StringUtils.isEmpty(uid)) {
            return false;
        }
        Logger.info("TAG_LOGIN", "startLoginCcServer-->mLoginType:" + loginType + " appId:" + uid);
        AppContext.getInstance().setAccount(loginType, uid, crypToken);
        LoginManager.getInstance().loginUniversal();
        return true;
    }

    /**
     * 恢复输入框的错误状态
     */
    protected void resetErrorState() {
        if (mErrorInfoLayout != null) {
            mErrorInfoLayout.setVisibility(View.GONE);
        }
        if (vPhoneLine != null) {
            // Restores the grey line that showErrorInfo turns red for code 1003.
            vPhoneLine.setBackgroundColor(getResources().getColor(R.color.color_d8d8d8));
        }
    }

    /**
     * 是否勾选了协议点选框
     */
    protected boolean isAgreementChecked() {
        return mAgreementCheckBox != null && mAgreementCheckBox.isChecked();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error text view is used without a null check, so it must be bound by the time the
        // view is created. Its tag is the error code last set by showErrorInfo or
        // handleCommonErrorCode. A null tag means no error has been shown, so the click is only
        // logged.
        mTxtErrorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == v.getTag()) {
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/BasePhoneLoginFragment", "onClick", "206", v);
                    return;
                }
                // Code 602 opens an account page in the in-app browser and 609 hands over to
                // onNeedSmsLogin. Other codes do nothing on click beyond logging.
                int errorCode = StringUtils.toInt(v.getTag().toString());
                if (errorCode == 602) {
                    BaseBrowserActivity.startWithAutoScale(getActivity(), "", "https://accounts.example/ydaq/welcome?module=offAccountAppeal", true);
                } else if (errorCode == 609) {
                    onNeedSmsLogin();
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/BasePhoneLoginFragment", "onClick", "206", v);
            }
        });
    }

    @Override
    public void onNetworkStateChanged(int networkType) {

    }

    @Override
    public void onHandleMessage(Message msg) {

    }

    //region //处理 进行登录
    /**
     * 子类可复写 -> 点击"需要短信登录"错误信息时回调
     */
    protected void onNeedSmsLogin() {

    }

    /**
     * 保存手机号码后，切换登录页面
     *
     * @param type 登录方式
     */
    protected void switchFragmentByLoginType(int type) {
        Logger.info("TAG_LOGIN", "切换登录页面switchFragmentByLoginType-->" + type);
        // Only a PhoneLoginActivity host can switch pages. Any other host makes this call return
        // without saving the number.
        if (getActivity() == null || !(getActivity() instanceof PhoneLoginActivity)) {
            return;
        }
        PhoneLoginActivity phoneLoginActivity = (PhoneLoginActivity) getActivity();
        // Saved first so the next fragment's restorePhoneNum shows the same number.
        savePhoneNum();
        //由PhoneLoginActivity控制界面切换
        phoneLoginActivity.switchFragmentByLoginType(type);
    }

    //endregion


    /**
     * 隐私政策、服务条款的点击处理
     */
    public View.OnClickListener mSingleClickListener = new AbsDebounceOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Only the privacy-policy and service-terms views get this listener in initViews, each
            // mapped to its own front-end URL. The page opens from the app's current activity.
            // With no network, only a toast is shown.
            if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
                String url = "";
                switch (v.getId()) {
                    case R.id.tv_privacy_policy:
                        url = ApiUrls.buildFeUrl(ServerUrls.legalUrl);
                        break;
                    case R.id.tv_service_terms:
                        url = ApiUrls.buildFeUrl(ServerUrls.matoServicePath);
                        break;
                    default:
                        break;
                }
                BannerActivity.startBanner(AppContext.getInstance().currentActivity, url);
            } else {
                //没网络时提示
                Toast.makeText(getContext(), R.string.tip_networkdisenable, Toast.LENGTH_SHORT).show();
            }
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/BasePhoneLoginFragment", "onSingleClick", "343", v);
        }
    };


    /**
     * 初始化国家区号显示（默认中国）及区号选择入口
     */
    public void initCtCode() {
        String area = AppResHelper.getString(R.string.text_china);
        // The stored default is a CTCodeModel in JSON. If parsing gives null, the code stays "86"
        // with the China label. Empty num or cnm fields fall back to those same defaults one by
        // one.
        CTCodeModel codeModelFromStorage = JsonModel.parseObject(AppSettings.getDefaultCtCode(), CTCodeModel.class);
        if (codeModelFromStorage != null) {
            mCtCode = TextUtils.isEmpty(codeModelFromStorage.num) ? "86" : codeModelFromStorage.num;
            area = TextUtils.isEmpty(codeModelFromStorage.cnm) ? AppResHelper.getString(R.string.text_china) : codeModelFromStorage.cnm;
        }

        updateCtCodeDisplay(mCtCode, area);

        if (mLayoutCtCodeEntrance != null) {
            mLayoutCtCodeEntrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), SelectCTCodeActivity.class);
                        // Request code 1 is the one onActivityResult checks before reading the
                        // chosen code.
                        startActivityForResult(intent, 1);
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/BasePhoneLoginFragment", "onClick", "232", v);
                }
            });
        }
    }

    protected void updateCtCodeDisplay(String ctCode, String area) {
        if (mTvCtArea != null) {
            mTvCtArea.setText(area);
        }
        if (mTvCtCode != null) {
            String codeNum = "+" + ctCode;
            mTvCtCode.setText(codeNum);
        }
        // Changing the code reformats the current input. For example, switching from +86 to
        // another code removes the 3-4-4 spaces, and switching to +86 adds them.
        if (mTvCtCode != null && mEtPhoneNum != null && mTvCtCode.getText() != null) {
            formatPhoneInput(TextUtils.equals(mTvCtCode.getText().toString(), "+86"), mEtPhoneNum.getText());
        }
    }

    public void restoreAgreementState() {
        if (mAgreementCheckBox != null) {
            mAgreementCheckBox.setChecked(PhoneLoginActivity.activityAlive);
        }
    }

    public void restorePhoneNum() {
        if (mEtPhoneNum != null) {
            mEtPhoneNum.setText(PhoneLoginActivity.loginAccount);
            if (StringUtils.isNotEmpty(PhoneLoginActivity.loginAccount)) {
                mEtPhoneNum.setSelection(PhoneLoginActivity.loginAccount.length());
            }
        }
    }

    /**
     * 返回当前登录使用的手机号 加上国家区号代码
     */
    protected String getPhoneNumWithCtCode() {
        // Reads the saved number, not the input view, so savePhoneNum must run first. For "86" the
        // number is returned alone. Otherwise the code is prefixed with a dash; for example, code
        // "852" and "91234567" give "852-91234567".
        String num = PhoneLoginActivity.loginAccount;
        if (!TextUtils.equals(mCtCode, "86")) {
            num = mCtCode + "-" + num;
        }

        Log.warn("BasePhoneLoginFragment", "getPhoneNumWithCTCode num = " + num);

        return num;
    }


    /**
     * 判断手机号码是否有效：中国区号需为11位，其他区号非空即可
     *
     * @param phoneNumber phoneNumber
     * @return 是否有效
     */
    protected boolean isPhoneNumValid(String phoneNumber) {

        if (StringUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Any non-empty number counts as valid for a code other than "86". For "86" the length
        // must be exactly 11 characters, so "1381234567" with 10 digits fails.
        // handleCommonErrorCode strips spaces before calling.
        boolean isTooShortForNonChinaCode = !TextUtils.equals(mCtCode, "86") && phoneNumber.length() > 0;
        return phoneNumber.length() == 11 || isTooShortForNonChinaCode;
    }

    /**
     * 根据错误码在输入框下方显示错误信息
     *
     * @param errorCode errorCode
     */
    public void showErrorInfo(int errorCode) {
        Logger.info("TAG_LOGIN", "登录错误showErrorInfo错误码-->" + errorCode);
        if (mErrorInfoLayout != null) {
            mErrorInfoLayout.setVisibility(View.VISIBLE);
            // Codes without a branch below still show the layout and take the tag, keeping
            // whatever text was there before.
            if (errorCode == 413) {
                mTxtErrorInfo.setText(AppResHelper.getString(R.string.login_sms_code_error_sms_not_right));
            } else if (errorCode == 1003) {
                if (vPhoneLine != null) {
                    // Only 1003 also turns the phone line red; resetErrorState sets it back.
                    vPhoneLine.setBackgroundColor(Color.parseColor("#D80602"));
                }
                mTxtErrorInfo.setText(AppResHelper.getString(R.string.login_sms_error_phone_number_is_invalid));
            } else if (errorCode == 4131) {
                mTxtErrorInfo.setText(AppResHelper.getString(R.string.login_error_code_password_wrong));
            } else if (errorCode == 420) {
                mTxtErrorInfo.setText(AppResHelper.getString(R.string.login_error_code_user_not_exist));
            } else if (errorCode == 609) {
                mTxtErrorInfo.setText(Html.fromHtml(AppResHelper.getString(R.string.login_error_code_need_sms_login)));
            } else if (errorCode == 602) {
                mTxtErrorInfo.setText(Html.fromHtml(AppResHelper.getString(R.string.login_error_code_account_freeze))); //使用Html使a href标签生效
            } else if (errorCode == 422) {
                mTxtErrorInfo.setText(AppResHelper.getString(R.string.login_error_code_user_has_lock));
            }
            // The tag lets the click handler from onViewCreated act on 602 and 609.
            mTxtErrorInfo.setTag(errorCode);
        }
    }

    /**
     * 处理通用错误码：显示对应的错误信息或Toast
     *
     * @param errorCode 错误码
     */
    protected void handleCommonErrorCode(int errorCode) {
        Logger.info("TAG_LOGIN", "BasePhoneLoginFragment handleCommonErrorCode errorCode:" + errorCode);
        // A 401 is shown as an invalid number only when the typed number fails isPhoneNumValid.
        // With a valid number it falls through to the server-message toast at the end.
        if (errorCode == 401 && mEtPhoneNum != null
                && !isPhoneNumValid(mEtPhoneNum.getText().replace(" ", ""))) {
            showErrorInfo(1003);
        } else if (errorCode == 1003) {
            showErrorInfo(1003);
        } else if (errorCode == 422) {
            showErrorInfo(422);
        } else if (errorCode == 2002
                || errorCode == 2003
                || errorCode == 2006) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.login_sms_error_network_unable, Toast.LENGTH_SHORT);
        } else if (errorCode == 602 && mErrorInfoLayout != null && mTxtErrorInfo != null) {
            // Handled inline rather than through showErrorInfo, with the extra null check on the
            // text view. The tag again enables the click to the account page.
            mErrorInfoLayout.setVisibility(View.VISIBLE);
            mTxtErrorInfo.setText(Html.fromHtml(AppResHelper.getString(R.string.login_error_code_account_freeze)));
            mTxtErrorInfo.setTag(errorCode);
        } else {
            // Looks up a message for the code. When none exists, the generic system-error text is
            // shown with the code appended; for example, code 123 gives that text followed by "
            // 错误码(123)".
            String message = ErrorCodeMessages.getServerCodeMessage(errorCode + "");
            showToast(StringUtils.isEmpty(message) ?
                    AppResHelper.getString(R.string.login_error_code_system_error) + "  错误码(" + errorCode + ")" : message);
        }
    }

    /**
     * 格式化输入的手机号码：中国区号按 3-4-4 插入空格，其他区号去掉空格
     *
     * @param isChina  是否中国
     * @param original 原始
     */
    private void formatPhoneInput(boolean isChina, String original) {

        if (mEtPhoneNum == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(original)) {
                return;
            }
            if (isChina) {
                // nolSpace is the digit count without spaces; spaces are inserted only while it is
                // at most 11.
                int nolSpace = original.replace(" ", "").length();
                StringBuffer stringBuffer = new StringBuffer(original);
                // Index 3 is the slot after the first three digits. For example, typing the fourth
                // digit of "1381" gives "138 1".
                if (original.length() >= 4 && nolSpace <= 11 && original.toCharArray()[3] != ' ') {
                    stringBuffer.insert(3, ' ');
                    mEtPhoneNum.getEditText().setText(stringBuffer.toString());
                    mEtPhoneNum.getEditText().setSelection(stringBuffer.length());
                }
                // Index 8 is checked in the original text but inserted in the buffer, which
                // already holds the space from the step above when both run. Pasting "13812345678"
                // yields "138 12345678" and then "138 1234 5678".
                if (original.length() >= 9 && nolSpace <= 11 && original.toCharArray()[8] != ' ') {
                    stringBuffer.insert(8, ' ');
                    mEtPhoneNum.getEditText().setText(stringBuffer.toString());
                    mEtPhoneNum.getEditText().setSelection(stringBuffer.length());
                }

                // Past 11 digits the grouping is dropped and all spaces are removed; for example,
                // "138 1234 5678 9" becomes "138123456789".
                if (original.contains(" ") && nolSpace > 11) {
                    mEtPhoneNum.getEditText().setText(original.replace(" ", ""));
                    mEtPhoneNum.getEditText().setSelection(original.replace(" ", "").length());
                }
            } else {
                // Other codes keep the number unspaced, so any space is removed, including ones
                // left from +86 formatting.
                if (original.contains(" ")) {
                    mEtPhoneNum.getEditText().setText(original.replace(" ", ""));
                    mEtPhoneNum.getEditText().setSelection(original.replace(" ", "").length());
                }
            }
        } catch (Exception e) {
            // Errors while reformatting are logged, not thrown.
            Logger.error("BasePhoneLoginFragment", e.toString());
        }

    }


    @Override
    public void onInputContentChanged() {
        // Any edit clears the inline error and re-evaluates the login button.
        resetErrorState();
        updateLoginButtonState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Reads the code and name chosen in SelectCTCodeActivity from the "area_code" and
            // "area_name" extras.
            mCtCode = data.getStringExtra("area_code");
            updateCtCodeDisplay(mCtCode, data.getStringExtra("area_name"));
            updateLoginButtonState();
            resetErrorState();
        }
    }

    public void updateLoginButtonState() {
        if (mTxtLogin != null) {
            // The button is disabled only for an empty input; without an input view it stays
            // enabled.
            if (mEtPhoneNum != null && StringUtils.isEmpty(mEtPhoneNum.getText())) {
                mTxtLogin.setEnabled(false);
            } else {
                mTxtLogin.setEnabled(true);
            }
        }
    }

}
