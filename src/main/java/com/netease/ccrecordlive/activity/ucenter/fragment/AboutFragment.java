/*
 * Builds the About screen: inflates its layout, wires three taps, then lets AppVersionBinder fill
 * in the version once the view exists. The debug hook, the privacy row and the text_app_beian link
 * are all set up in onCreateView, so they are in place before onViewCreated runs the version
 * binding.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DebugEnvUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.controller.AppVersionBinder;
import com.netease.ccrecordlive.activity.ucenter.privacy.PrivacyActivity;
import com.netease.ccrecordlive.application.AppContext;

public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_fragment_about, container, false);

        // The debug dialog is shown through the child fragment manager under the tag debug_dialog.
        // DebugEnvUtil decides when the runnable fires.
        DebugEnvUtil.setDebugClickListener(rootView.findViewById(R.id.app_version), new Runnable() {
            @Override
            public void run() {
                new DebugDialogFragment().show(getChildFragmentManager(), "debug_dialog");
            }
        });
        // Starts PrivacyActivity with rootView's context, then records the click with BehaviorLog.
        rootView.findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyActivity.start(rootView.getContext());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/fragment/AboutFragment", "onClick", "44", v);
            }
        });

        rootView.findViewById(R.id.text_app_beian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts BannerActivity from AppContext's current activity rather than from this
                // fragment's activity, and passes true for the title-visibility argument.
                BannerActivity.startBannerWithTitleVisibility(AppContext.getInstance().currentActivity, "https://beian.miit.gov.cn/", true);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/fragment/AboutFragment", "onClick", "51", v);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView returns, so the version view is already inflated when
        // AppVersionBinder binds it.
        new AppVersionBinder().bindVersion(view);
    }
}
