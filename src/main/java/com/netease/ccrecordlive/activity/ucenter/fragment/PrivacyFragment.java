/*
 * Lists six legal-document rows and opens the tapped one as a web page. onClick maps the row id to
 * a title string and a URL; some URLs are taken whole from ServerUrls and others are built from a
 * path with ApiUrls.buildWebUrl. With a network, the page opens in BaseBrowserActivity if the user
 * agreed to the agreement at app start, otherwise in SystemBrowserActivity. Without a network,
 * only a toast is shown.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.base.activity.SystemBrowserActivity;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

public class PrivacyFragment extends Fragment implements View.OnClickListener {

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_privacy, container, false);

        // All six rows share this fragment as their listener, so onClick tells them apart by view
        // id.
        v.findViewById(R.id.privacy_layout1).setOnClickListener(this);
        v.findViewById(R.id.privacy_layout2).setOnClickListener(this);
        v.findViewById(R.id.privacy_layout3).setOnClickListener(this);
        v.findViewById(R.id.privacy_layout4).setOnClickListener(this);
        v.findViewById(R.id.privacy_layout5).setOnClickListener(this);
        v.findViewById(R.id.privacy_layout6).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Both stay empty only for an id outside the six cases, and the listeners above are set on
        // those six rows alone.
        String title = "";
        String urlPage = "";

        switch (v.getId()) {
            // Example: tapping privacy_layout3 gives the privacy-policy title with
            // ServerUrls.legalUrl used as is, while privacy_layout4 gets its URL by passing
            // privacyPolicyPath to ApiUrls.buildWebUrl.
            case R.id.privacy_layout1:
                title = AppResHelper.getString(R.string.title_user_agreement);
                urlPage = ServerUrls.agreementBaseUrl;
                break;
            case R.id.privacy_layout2:
                title = AppResHelper.getString(R.string.title_license_and_service_agreement);
                urlPage = ApiUrls.buildWebUrl(ServerUrls.userPolicyPath);
                break;
            case R.id.privacy_layout3:
                title = AppResHelper.getString(R.string.title_privacy_policy);
                urlPage = ServerUrls.legalUrl;
                break;
            case R.id.privacy_layout4:
                title = AppResHelper.getString(R.string.title_live_privacy_policy);
                urlPage = ApiUrls.buildWebUrl(ServerUrls.privacyPolicyPath);
                break;
            case R.id.privacy_layout5:
                title = AppResHelper.getString(R.string.title_children_information_protection);
                urlPage = ApiUrls.buildWebUrl(ServerUrls.childrenPolicyPath);
                break;
            case R.id.privacy_layout6:
                title = AppResHelper.getString(R.string.title_list_third_party_service);
                urlPage = ApiUrls.buildWebUrl(ServerUrls.sdkPolicyPath);
                break;
        }

        // Checked with the application context. When offline, the chosen title and URL are dropped
        // and only the toast appears.
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            // The agreement flag picks the browser: in-app BaseBrowserActivity after agreement,
            // SystemBrowserActivity before it.
            if (AppSettings.isUserAgreeAgreementInAppStart()) {
                BaseBrowserActivity.startWithUrl(getActivity(), title, urlPage);
            }else {
                SystemBrowserActivity.start(getActivity(), title, urlPage);
            }

        }else {
            ToastUtil.showToastRes(AppContext.getInstance(), R.string.tip_networkdisenable, Toast.LENGTH_SHORT);
        }
        // Runs for every click, whether a page opened or the offline toast was shown.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/fragment/PrivacyFragment", "onClick", "46", v);
    }
}
