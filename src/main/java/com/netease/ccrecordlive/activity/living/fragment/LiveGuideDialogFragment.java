/*
 * Shows guide pages in a ViewPager inside a centred 500 x 200 dp dialog that back, outside touches
 * and cancel cannot close. A single button moves one page forward. On the last page it records
 * through AppSettings that the guide has been shown, then dismisses, so this button is the only
 * way out. The button label switches to the start text when the last page is selected.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.GuidePagerAdapter;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;

public class LiveGuideDialogFragment extends DialogFragment {

    private ViewPager viewPager;
    private Button switchButton;
    private GuidePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_guide_dialog, container, false);
        switchButton = view.findViewById(R.id.btn_switch);
        viewPager = view.findViewById(R.id.viewpager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Only the last page gets the start label, and every other page gets the next label. The
        // label before the first page change is whatever the layout sets.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switchButton.setText(position == pagerAdapter.getCount() - 1 ?
                        R.string.str_live_start : R.string.btn_next);
                BehaviorLog.logPageSelected("com/netease/ccrecordlive/activity/living/fragment/LiveGuideDialogFragment$1",
                        "onPageSelected", "54", this, position);
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // With three pages, a click on index 0 goes to 1, and a click on index 2 sets the
                // shown flag and closes. Any earlier page scrolls forward with animation.
                if (index == pagerAdapter.getCount() - 1) {
                    AppSettings.setLiveGuideShown(true);
                    dismiss();
                } else {
                    viewPager.setCurrentItem(index + 1, true);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/LiveGuideDialogFragment", "onClick",
                        "61", v);
            }
        });
        DialogUtils.setupDialog(getDialog(), false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed swallows back, and together with the two flags below this keeps
        // the dialog open until the button finishes it.
        final Dialog dialog = new Dialog(getActivity(), R.style.ShareDialog) {
            @Override
            public void onBackPressed() {
            }
        };
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // The size is converted from dp with the application context, so at density 2 the
            // window is 1000 x 400 px.
            params.width = DisplayUtils.dpToPx(AppContext.getInstance(), 500);
            params.height = DisplayUtils.dpToPx(AppContext.getInstance(), 200);
            window.setAttributes(params);
            // The window background is transparent, so only the layout's own drawing shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
