/*
 * Shows the rank board as a dialog: a sliding tab strip bound to a ViewPager whose pages come from
 * RankTabAdapter. newInstance stores the tab to open under "selected_tab", and onCreateDialog
 * builds the window at screen width. onViewCreated wires the pager, sizes the content area and
 * then jumps to the stored tab. Tapping the root view is the way the dialog closes, because
 * cancelling is turned off.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.window.WindowUtils;
import com.netease.cc.widget.slidingtab.CommonSlidingTabStrip;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.RankTabAdapter;
import com.netease.ccrecordlive.application.AppContext;

/**
 * 排行榜主界面入口类
 */
public class RankListDialogFragment extends DialogFragment {

    /**
     * 内容区
     */
    private View contentLayout;

    /**
     * 根布局
     */
    private View rootView;

    /**
     * 是否使用底部navbar高度
     */
    private boolean useNavBarOffset = false;

    // 新建实例
    public static RankListDialogFragment newInstance() {
        // Opens on the first tab, index 0.
        return newInstance(0);
    }

    public static RankListDialogFragment newInstance(int selectRank) {
        RankListDialogFragment fragment = new RankListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selected_tab", selectRank);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rank_dialog, container, false);
        // The offset helper may return a different view than the inflated one, so rootView is
        // reassigned and the returned view is the one that gets the dismiss click below.
        rootView = WindowUtils.applyWindowOffset(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CommonSlidingTabStrip tabStrip = view.findViewById(R.id.sliding_tab_trip);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        contentLayout = view.findViewById(R.id.layout_content);

        viewPager.setAdapter(new RankTabAdapter(getChildFragmentManager()));
        // The strip reads its tabs from the pager's adapter, so the adapter must be set first.
        tabStrip.setViewPager(viewPager);

        rootView.setOnClickListener(v -> dismiss());

        // 在设置 ViewPager 和 Tab.之后调整
        resizeContent();

        // 读取打开时选中的tab,并在viewpager上设置
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Jumps without animation; a bundle without the key falls back to tab 0.
            viewPager.setCurrentItem(bundle.getInt("selected_tab", 0), false);
        }

        // With cancel disabled, back press and outside taps no longer dismiss the dialog; the root
        // click listener above is what closes it.
        getDialog().setCancelable(false);

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int width = AppResHelper.getScreenWidth();
        return DialogUtil.createDialogWithOrientation(getActivity(), width, -1, -1, -1, useNavBarOffset, true);
    }

    /**
     * 重新调整内容区大小
     */
    private void resizeContent() {
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        int offsetH = 0;
        if (useNavBarOffset) {
            offsetH = DisplayUtils.getNavBarHeight(AppContext.getInstance());
        }

        // Both sides come from the screen height; useNavBarOffset stays false in this class, so
        // offsetH is 0 and the content is as wide and as tall as the screen height.
        int width = AppResHelper.getScreenHeight();
        int height = width - offsetH;
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(width, height);
        } else {
            contentParams.width = width;
            contentParams.height = height;
        }
        contentLayout.setLayoutParams(contentParams);
    }
}
