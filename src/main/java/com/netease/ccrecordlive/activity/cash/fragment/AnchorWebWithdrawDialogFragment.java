/*
 * Shows a full-screen dialog that puts a withdrawal verification fragment into its own layout,
 * passing along a phone, an amount and a web URL. newInstance stores the three strings in the
 * arguments bundle and keeps the caller's listener in a field. Once the view exists, onViewCreated
 * places the child fragment. Its callback sends a finished withdrawal on to the caller, and a
 * close request dismisses this whole dialog.
 */
package com.netease.ccrecordlive.activity.cash.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.cc.utils.dialog.FullScreenDialogFragment;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.cash.view.WithdrawListener;

/**
 * 主播提现fragment
 */
public class AnchorWebWithdrawDialogFragment extends FullScreenDialogFragment {
    /**
     * Held only in a field, not in the arguments bundle. If the system recreates this fragment
     * from saved state, the field stays null, and the null check in the child callback covers that
     * case.
     */
    private WithdrawListener withdrawListener;
    public FrameLayout rootView;

    /**
     * The keys "phone", "rmb" and "web_url" must match the keys addWebFragment reads back, or the
     * child fragment receives null strings.
     */
    public static AnchorWebWithdrawDialogFragment newInstance(String phone,String rmb,String url,WithdrawListener withdrawListener) {
        Bundle args = new Bundle();
        args.putString("phone",phone);
        args.putString("rmb",rmb);
        args.putString("web_url",url);
        AnchorWebWithdrawDialogFragment fragment = new AnchorWebWithdrawDialogFragment();
        fragment.setArguments(args);
        fragment.withdrawListener = withdrawListener;
        return fragment;
    }

    private void addWebFragment(View view) {
        // The inflated layout must contain this id, because it also serves as the container for
        // the child fragment below.
        rootView = (FrameLayout)view.findViewById(R.id.rootview);
        Bundle args = getArguments();
        // With no arguments, for example when the fragment was built without newInstance, no child
        // fragment is added and the dialog stays empty.
        if (args != null) {
            // Uses the child fragment manager, so the inner fragment lives and dies with this
            // dialog. onClose dismisses this outer dialog rather than only removing the child.
            FragmentDialogUtils.replaceFragment(getChildFragmentManager(),R.id.rootview,UserWebWithDrawVerifyFragment.newInstance(args.getString("phone"), args.getString("rmb"), args.getString("web_url"), new WithdrawListener() {
                @Override
                public void onWithdrawFinished() {
                    if (withdrawListener != null) {
                        withdrawListener.onWithdrawFinished();
                    }
                }

                @Override
                public void onClose() {
                    dismiss();
                }
            }));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must provide R.id.rootview for addWebFragment to find.
        return inflater.inflate(R.layout.activity_web_withdraw,container,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the container view already exists when the child fragment is
        // placed in it.
        addWebFragment(view);
    }
}
