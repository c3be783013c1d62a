/*
 * Turns the bracketed titles in two string resources into tappable links, and binds a checkbox to
 * a stored setting. The apply methods find each 《…》 pair by position. setClickSpan colours that
 * range and attaches a click span that runs one of the static Runnables and then logs the click.
 * Each Runnable calls an open method. That method shows a no-network toast, or it starts
 * BaseBrowserActivity or SystemBrowserActivity on the app's current activity, chosen by whether
 * the user agreed at app start.
 */
package com.netease.cc.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.base.activity.SystemBrowserActivity;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.widget.NoUnderlineClickableSpan;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

public class PrivacyUtil {

    /**
     * Lambdas over the private open methods, held as Runnables so setClickSpan can take any
     * action; one instance serves every span that opens the same page.
     */
    static Runnable userAgreementAction = () -> PrivacyUtil.openUserAgreement();
    static Runnable privacyPolicyAction = () -> PrivacyUtil.openPrivacyPolicy();
    static Runnable licenseAgreementAction = () -> PrivacyUtil.openLicenseAgreement();
    static Runnable livePrivacyAction = () -> PrivacyUtil.openLivePrivacyPolicy();
    static Runnable childrenProtectionAction = () -> PrivacyUtil.openChildrenProtection();
    static Runnable thirdPartyListAction = () -> PrivacyUtil.openThirdPartyList();

    public static void applyPrivacyLinks(TextView txt) {
        if (txt == null) {
            return;
        }
        String content = AppResHelper.getString(R.string.txt_privacy_in_live_param_activity);
        // positions of the 《 》 brackets around each linked title
        int pos1 = content.indexOf('《');
        int pos2 = content.indexOf('》');
        // Each search starts one past the previous bracket of the same kind, so pairs are found
        // left to right. The text must hold at least five pairs: a missing bracket yields -1, and
        // the span call then gets an invalid range.
        int pos3 = content.indexOf('《', pos1 + 1);
        int pos4 = content.indexOf('》', pos2 + 1);
        int pos5 = content.indexOf('《', pos3 + 1);
        int pos6 = content.indexOf('》', pos4 + 1);
        int pos7 = content.indexOf('《', pos5 + 1);
        int pos8 = content.indexOf('》', pos6 + 1);
        // The last pair is searched from the end of the text, so it is the final pair even if more
        // than five exist; with exactly five it is the fifth.
        int pos9 = content.lastIndexOf('《');
        int pos10 = content.lastIndexOf('》');
        SpannableString spannableString = new SpannableString(content);
        // The end index is the closing bracket plus one because span ends are exclusive: for
        // "a《X》", pos1=1 and pos2=3, so the span covers 1..4 with both brackets included.
        setClickSpan(spannableString, pos1, pos2 + 1, userAgreementAction);
        setClickSpan(spannableString, pos3, pos4 + 1, livePrivacyAction);
        setClickSpan(spannableString, pos5, pos6 + 1, licenseAgreementAction);
        setClickSpan(spannableString, pos7, pos8 + 1, childrenProtectionAction);
        setClickSpan(spannableString, pos9, pos10 + 1, privacyPolicyAction);
        // LinkMovementMethod routes taps to the clickable spans; without it onClick would not
        // fire.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        // Colour 0 is fully transparent, which hides the highlight background on a tapped link.
        txt.setHighlightColor(0);
        txt.setText(spannableString);
    }

    public static void applySecretContentLinks(TextView txt) {
        if (txt == null) {
            return;
        }

        String content = AppResHelper.getString(R.string.user_secret_content);
        // positions of the 《 》 brackets around each linked title
        int pos1 = content.indexOf('《');
        int pos2 = content.indexOf('》');
        // Same left-to-right search as applyPrivacyLinks, here for seven pairs, with the eighth
        // pair taken from the end of the text.
        int pos3 = content.indexOf('《', pos1 + 1);
        int pos4 = content.indexOf('》', pos2 + 1);
        int pos5 = content.indexOf('《', pos3 + 1);
        int pos6 = content.indexOf('》', pos4 + 1);
        int pos7 = content.indexOf('《', pos5 + 1);
        int pos8 = content.indexOf('》', pos6 + 1);
        int pos9 = content.indexOf('《', pos7 + 1);
        int pos10 = content.indexOf('》', pos8 + 1);
        int pos11 = content.indexOf('《', pos9 + 1);
        int pos12 = content.indexOf('》', pos10 + 1);
        int pos13 = content.indexOf('《', pos11 + 1);
        int pos14 = content.indexOf('》', pos12 + 1);
        int pos15 = content.lastIndexOf('《');
        int pos16 = content.lastIndexOf('》');

        // Built from a second lookup of the same resource, so the positions computed on content
        // line up with this text.
        SpannableString spannableString = new SpannableString(
                AppResHelper.getString(R.string.user_secret_content));
        // Links in order: user agreement, license, privacy policy, live privacy, children
        // protection, third-party list.
        setClickSpan(spannableString, pos1, pos2 + 1, userAgreementAction);
        setClickSpan(spannableString, pos3, pos4 + 1, licenseAgreementAction);
        setClickSpan(spannableString, pos5, pos6 + 1, privacyPolicyAction);
        setClickSpan(spannableString, pos7, pos8 + 1, livePrivacyAction);
        setClickSpan(spannableString, pos9, pos10 + 1, childrenProtectionAction);
        setClickSpan(spannableString, pos11, pos12 + 1, thirdPartyListAction);

        // The seventh pair and the last pair reuse the user agreement and license actions, so each
        // of those pages is reachable from two titles.
        setClickSpan(spannableString, pos13, pos14 + 1, userAgreementAction);
        setClickSpan(spannableString, pos15, pos16 + 1, licenseAgreementAction);

        txt.setMovementMethod(LinkMovementMethod.getInstance());
        txt.setHighlightColor(0);
        txt.setText(spannableString);
    }

    /**
     * The stored flag is shown first and the listener is attached afterwards, so setting the
     * initial state is not written back to AppSettings.
     */
    public static void bindCheckBox(CheckBox checkBox) {
        checkBox.setChecked(AppSettings.isKeyFlagEnabled());
        checkBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> PrivacyUtil.saveCheckState(buttonView, isChecked));
    }

    private static void saveCheckState(CompoundButton buttonView, boolean isChecked) {
        // Every toggle is stored at once, with no confirmation step.
        AppSettings.setKeyFlagEnabled(isChecked);
    }

    /**
     * Applies two spans over the same range [start, end): a colour span from color_0069ff and a
     * click span. A null span does nothing. start and end must lie within the text, because
     * setSpan rejects negative or out-of-range positions. INCLUSIVE_INCLUSIVE lets both spans grow
     * over text that is inserted at either edge.
     */
    public static void setClickSpan(SpannableString span, int start, int end,
            Runnable action) {
        if (span != null) {
            span.setSpan(new ForegroundColorSpan(AppResHelper.getColor(R.color.color_0069ff)),
                    start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            NoUnderlineClickableSpan clickSpan = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a null action the tap still reaches the click log but opens nothing.
                    if (action != null) {
                        action.run();
                    }
                    // The log call comes after the action, so an action that throws skips it.
                    BehaviorLog.logClick("com/netease/cc/utils/PrivacyUtil", "onClick", "128", widget);
                }
            };
            span.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * When offline, a tap shows the tip_networkdisenable toast and opens nothing. When online, the
     * agreement-at-start setting picks BaseBrowserActivity or SystemBrowserActivity. Both receive
     * the current activity, the title and ServerUrls.agreementBaseUrl.
     */
    private static void openUserAgreement() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity.startWithUrl(AppContext.getInstance().currentActivity,
                        AppResHelper.getString(R.string.title_user_agreement),
                        ServerUrls.agreementBaseUrl);
            } else {
                SystemBrowserActivity.start(AppContext.getInstance().currentActivity,
                        AppResHelper.getString(R.string.title_user_agreement),
                        ServerUrls.agreementBaseUrl);
            }

        } else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable,
                    0);
        }
    }

    /**
     * Same flow as openUserAgreement, loading ServerUrls.legalUrl directly.
     */
    private static void openPrivacyPolicy() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity.startWithUrl(AppContext.getInstance().currentActivity,
                        AppResHelper.getString(R.string.title_privacy_policy),
                        ServerUrls.legalUrl);
            } else {
                SystemBrowserActivity.start(AppContext.getInstance().currentActivity,
                        AppResHelper.getString(R.string.title_privacy_policy),
                        ServerUrls.legalUrl);
            }

        } else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable,
                    0);
        }
    }

    /**
     * Same flow, but ApiUrls.buildWebUrl builds the URL from a path, as in the three methods
     * below.
     */
    private static void openLicenseAgreement() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity
                        .startWithUrl(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(
                                        R.string.title_license_and_service_agreement),
                                ApiUrls.buildWebUrl(ServerUrls.userPolicyPath));
            } else {
                SystemBrowserActivity
                        .start(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(
                                        R.string.title_license_and_service_agreement),
                                ApiUrls.buildWebUrl(ServerUrls.userPolicyPath));
            }

        } else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable,
                    0);
        }
    }

    /**
     * Same flow, with the live privacy title and ServerUrls.privacyPolicyPath.
     */
    private static void openLivePrivacyPolicy() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity
                        .startWithUrl(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(R.string.title_live_privacy_policy),
                                ApiUrls.buildWebUrl(ServerUrls.privacyPolicyPath));
            } else {
                SystemBrowserActivity
                        .start(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(R.string.title_live_privacy_policy),
                                ApiUrls.buildWebUrl(ServerUrls.privacyPolicyPath));
            }

        } else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable,
                    0);
        }
    }

    /**
     * Same flow, with the children protection title and ServerUrls.childrenPolicyPath.
     */
    private static void openChildrenProtection() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity
                        .startWithUrl(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(
                                        R.string.title_children_information_protection),
                                ApiUrls.buildWebUrl(ServerUrls.childrenPolicyPath));
            } else {
                SystemBrowserActivity
                        .start(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(
                                        R.string.title_children_information_protection),
                                ApiUrls.buildWebUrl(ServerUrls.childrenPolicyPath));
            }

        } else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable,
                    0);
        }
    }

    /**
     * Same flow, with the third-party list title and ServerUrls.sdkPolicyPath.
     */
    private static void openThirdPartyList() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity
                        .startWithUrl(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(R.string.title_list_third_party_service),
                                ApiUrls.buildWebUrl(ServerUrls.sdkPolicyPath));
            } else {
                SystemBrowserActivity
                        .start(AppContext.getInstance().currentActivity,
                                AppResHelper.getString(R.string.title_list_third_party_service),
                                ApiUrls.buildWebUrl(ServerUrls.sdkPolicyPath));
            }

        } else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable,
                    0);
        }
    }
}
