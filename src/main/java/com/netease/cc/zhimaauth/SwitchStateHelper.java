/*
 * Drives a four-step verification flow. Given a step index, it restyles four progress indicators
 * and shows that step's fragment in a shared container while hiding the others. setup must run
 * first: it binds the indicator views from the activity, takes the activity's fragment manager and
 * switches to the starting step. After that, switchState moves between steps. stepStates gives the
 * display state of every indicator for each current step, and currentStep suppresses repeated
 * switches to the same step.
 */
package com.netease.cc.zhimaauth;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.rx.RxFragment;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.cc.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.cc.zhimaauth.fragment.AuthReviewAuthFragment;
import com.netease.cc.zhimaauth.fragment.AuthSignAgreementFragment;
import com.netease.ccrecordlive.R;

import java.util.Arrays;
import java.util.List;

public class SwitchStateHelper {

    /**
     * The order matches step indices 0 to 3. Only hideOtherFragments uses this list, to find the
     * fragments to hide.
     */
    public static final List<Class<? extends RxFragment>> fragmentClasses =
            Arrays.asList(AuthBindPhoneFragment.class, AuthSignAgreementFragment.class,
                    AuthFillInfoFragment.class, AuthReviewAuthFragment.class);

    /**
     * The row is the current step and the column is the indicator: 0 means in progress, 1 finished
     * and 2 not yet reached. For step 2, the row {1, 1, 0, 2} marks the first two finished, the
     * third active and the last pending.
     */
    public static final int[][] stepStates = new int[][]{
            new int[]{0, 2, 2, 2},
            new int[]{1, 0, 2, 2},
            new int[]{1, 1, 0, 2},
            new int[]{1, 1, 1, 0}};
    private static final int colorActive = Color.parseColor("#0093FB");
    private static final int colorInactive = Color.parseColor("#999999");
    /**
     * Starts at -1 so the first switchState call always runs, whatever step it is given.
     */
    private int currentStep = -1;
    private FragmentManager fragmentManager;

    /**
     * Each list holds the step marker at index 0 and its label at index 1, and updateStepViews
     * depends on that order.
     */
    @BindViews({R.id.tv_bind_phone_step, R.id.tv_bind_phone})
    List<TextView> mBindPhoneViews;

    @BindViews({R.id.tv_sign_agreement_step, R.id.tv_sign_agreement_info})
    List<TextView> mSignAgreementViews;

    @BindViews({R.id.tv_fill_user_info_step, R.id.tv_fill_user_info})
    List<TextView> mFillInfoViews;

    @BindViews({R.id.tv_check_identity_step, R.id.tv_check_identity})
    List<TextView> mCheckIdentityViews;

    void setup(FragmentActivity activity, int step) {
        // Must come before switchState, which reads the bound view lists.
        ButterKnife.bind(this, activity);
        fragmentManager = activity.getSupportFragmentManager();
        switchState(step);
    }

    void switchState(int step) {
        if (currentStep == step) {
            return;
        }
        currentStep = step;
        // step must be 0 to 3. Any other value throws when indexing stepStates, before any
        // fragment work happens.
        updateStepViews(mBindPhoneViews, stepStates[step][0]);
        updateStepViews(mSignAgreementViews, stepStates[step][1]);
        updateStepViews(mFillInfoViews, stepStates[step][2]);
        updateStepViews(mCheckIdentityViews, stepStates[step][3]);
        showFragment(step);
        Log.debug("TAG_DEBUG_ZHI_MA", "switchState step-->" + step, true);
    }

    private void updateStepViews(List<TextView> views, int stepState) {
        styleStep(views.get(0), views.get(1), stepState);
    }

    /**
     * 设置某一步骤的UI样式
     *
     * @param stepState 步骤状态
     */
    private void styleStep(TextView stepView, TextView textView, int stepState) {
        switch (stepState) {
            case 0: // 進行中
                // States 0 and 2 need the marker to carry a non-null tag, or toString throws.
                stepView.setText(stepView.getTag().toString()); // 恢復序號
                stepView.setBackgroundResource(R.drawable.icon_zhima_step_processing);
                stepView.setTextColor(Color.WHITE);
                textView.setTextColor(colorActive);
                break;
            case 1: // 已完成
                stepView.setBackgroundResource(R.drawable.icon_zhima_step_finished);
                textView.setTextColor(colorActive);
                // The finished marker shows only its background image, so its number text is
                // cleared here and must be restored from the tag by state 0 or 2.
                stepView.setText("");
                break;
            case 2: // 未完成
                stepView.setText(stepView.getTag().toString()); // 恢復序號
                stepView.setBackgroundResource(R.drawable.icon_zhima_step_unfinished);
                stepView.setTextColor(colorInactive);
                textView.setTextColor(colorInactive);
                break;
        }
    }

    /**
     * 顯示對應step的Fragment，並隱藏其他無關的Fragment
     *
     * @param step 哪一個Fragment
     */
    private void showFragment(int step) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (step == 0) {
            showOrAddFragment(fragmentManager, ft, AuthBindPhoneFragment.class);
        } else if (step == 1) {
            showOrAddFragment(fragmentManager, ft, AuthSignAgreementFragment.class);
        } else if (step == 2) {
            showOrAddFragment(fragmentManager, ft, AuthFillInfoFragment.class);
        } else {
            // Any step other than 0, 1 or 2 shows the review fragment.
            showOrAddFragment(fragmentManager, ft, AuthReviewAuthFragment.class);
        }
        // All adds, shows and hides go into this one transaction. commitAllowingStateLoss lets it
        // commit even after the activity has saved its state, at the cost that the change may be
        // lost on restore.
        ft.commitAllowingStateLoss();
    }

    private <T extends Fragment> void showOrAddFragment(FragmentManager fragmentManager, FragmentTransaction ft,
            Class<T> clazz) {
        Fragment fragment = FragmentDialogUtils.findDialog(fragmentManager, clazz);
        if (fragment == null) {
            // New fragments go into authstep_container, tagged with the class's simple name.
            ft.add(R.id.authstep_container, getOrCreateFragment(clazz), clazz.getSimpleName());
        } else {
            ft.show(fragment);
        }
        hideOtherFragments(fragmentManager, ft, clazz);
    }

    private <T extends Fragment> void hideOtherFragments(FragmentManager fragmentManager, FragmentTransaction ft,
            Class<T> clazz) {
        for (int i = 0; i < fragmentClasses.size(); i++) {
            // Classes are compared by identity. Only fragments that are found and already added
            // get hidden, so steps never visited are skipped.
            if (clazz != fragmentClasses.get(i)) {
                Fragment fragment = FragmentDialogUtils.findDialog(fragmentManager, fragmentClasses.get(i));
                if (fragment != null && fragment.isAdded()) {
                    ft.hide(fragment);
                }
            }
        }
    }

    private <T extends Fragment> Fragment getOrCreateFragment(Class<T> clazz) {
        // When called from showOrAddFragment, this runs only after the same lookup returned null,
        // so there it always builds a new instance. A class outside the four listed yields null.
        Fragment fragment = FragmentDialogUtils.findDialog(fragmentManager, clazz);

        if (fragment == null) {
            if (clazz == AuthBindPhoneFragment.class) {
                fragment = new AuthBindPhoneFragment();
            } else if (clazz == AuthFillInfoFragment.class) {
                fragment = new AuthFillInfoFragment();
            } else if (clazz == AuthReviewAuthFragment.class) {
                fragment = new AuthReviewAuthFragment();
            } else if (clazz == AuthSignAgreementFragment.class) {
                fragment = new AuthSignAgreementFragment();
            }
        }
        return fragment;
    }

}
