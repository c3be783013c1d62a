/*
 * Common base for the step fragments, giving typed access to the hosting WithdrawAuthActivity and
 * requiring each step to report whether closing now would lose work.
 */
package com.netease.ccrecordlive.activity.withdrawauth.fragment;

import com.netease.cc.rx.RxFragment;
import com.netease.ccrecordlive.activity.withdrawauth.WithdrawAuthActivity;

public abstract class BaseWithdrawAuthFragment extends RxFragment {

    /** 获取 activity */
    public WithdrawAuthActivity getAuthActivity() {
        return (WithdrawAuthActivity) getActivity();
    }

    /** 是否有未保存更改 */
    public abstract boolean hasUnsavedChanges();
}
