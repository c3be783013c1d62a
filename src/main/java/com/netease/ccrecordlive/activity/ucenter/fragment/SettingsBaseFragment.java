/*
 * Base class for settings pages that delegate their list to a ProfileEditBase presenter.
 * onViewCreated asks the subclass for the presenter, binds it to the view, registers it and gives
 * it a UCenterPageView host. onDestroyView dismisses both dialogs and then calls the presenter's
 * onDestroy, and onActivityResult is forwarded to the presenter. The host's calls land on a
 * progress dialog and a confirm dialog, each created lazily and reused.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditBase;
import com.netease.ccrecordlive.activity.ucenter.contract.UCenterPageView;

public abstract class SettingsBaseFragment extends Fragment {

    /**
     * Null before onViewCreated, or when createPresenter returns null. Every use checks for null.
     */
    private ProfileEditBase presenter;
    /**
     * Created on first show and kept, so later calls reuse one dialog instance.
     */
    private ProgressDialog loadingDialog;
    private NiftyDialogBuilder infoDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_settings_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called on each view creation, so a recreated view gets a fresh presenter from the
        // subclass.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindRecyclerView(view);
            presenter.register();
            // The anonymous host is the presenter's only route back to this fragment and its
            // dialogs. getFragment hands out this fragment itself.
            presenter.setHost(new UCenterPageView() {
                @Override
                public Fragment getFragment() {
                    return SettingsBaseFragment.this;
                }

                @Override
                public void setTitle(String title) {
                    showLoadingDialog(title);
                }

                @Override
                public void showLoading() {
                    dismissLoadingDialog();
                }

                @Override
                public void hideLoading() {
                    dismissInfoDialog();
                }

                @Override
                public void setRightButton(String text, View.OnClickListener onClickListener) {
                    showInfoDialog(text, onClickListener);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both dialogs are closed along with the view, before the presenter's onDestroy runs.
        dismissLoadingDialog();
        dismissInfoDialog();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed on only when a presenter exists.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void showLoadingDialog(String title) {
        // Without an attached activity there is no window for a dialog, so the call logs and
        // returns without creating one.
        if (getActivity() == null) {
            Log.e("TAG_UCENTER", "showLoadingDialog > activity is null", true);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        UITools.showProgressDialog(loadingDialog, title, false);
    }

    protected void dismissLoadingDialog() {
        // Does nothing when the dialog was never created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showInfoDialog(String tips, View.OnClickListener listener) {
        if (getActivity() == null) {
            Log.e("TAG_UCENTER", "showInfoDialog > activity is null", true);
            return;
        }
        // Same lazy creation as the loading dialog. The one builder is reshown with the new tips
        // and listener on each call.
        if (infoDialog == null) {
            infoDialog = new NiftyDialogBuilder(getActivity());
        }
        UITools.showConfirmDialogWithListener(infoDialog, tips, listener);
    }

    protected void dismissInfoDialog() {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
    }

    /**
     * May return null, in which case the page shows its layout with no presenter and every
     * presenter call is skipped.
     */
    protected abstract ProfileEditBase createPresenter();
}
