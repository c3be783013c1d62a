/*
 * Final review step. It shows the applicant name, ID number and apply time, read from the
 * activity's shared info once the view exists. It never reports unsaved changes, so closing from
 * it needs no confirmation.
 */
package com.netease.ccrecordlive.activity.withdrawauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;

public class ReviewAuthFragment2 extends BaseWithdrawAuthFragment {

    TextView nameText;
    TextView idCardText;
    TextView applyTimeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_auth, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        nameText = (TextView) view.findViewById(R.id.tv_auth_name);
        idCardText = (TextView) view.findViewById(R.id.tv_auth_idcard);
        applyTimeText = (TextView) view.findViewById(R.id.tv_auth_apply_time);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has bound the text views that fillInfo writes to. The info comes
        // from the activity, so the host must be WithdrawAuthActivity and must have set info in
        // its onCreate before showing this step.
        fillInfo(getAuthActivity().info);
    }

    private void fillInfo(WithdrawAuthInfo info) {
        nameText.setText(AppResHelper.getString(R.string.text_applicant, info.idCardName));
        idCardText.setText(AppResHelper.getString(R.string.text_idcard, info.idCardNum));
        applyTimeText.setText(AppResHelper.getString(R.string.text_apply_time, info.updateTime));
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Nothing is edited here, so the close prompt never appears on this step.
        return false;
    }
}
