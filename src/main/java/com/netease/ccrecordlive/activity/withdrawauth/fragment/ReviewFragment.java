/*
 * Shows a submitted withdrawal authorization as read-only text. onCreateView inflates the layout
 * and caches its three TextViews, then onViewCreated formats the host activity's info into them.
 * Because fillInfo writes through the fields that bindViews sets, inflating and binding must
 * happen before filling.
 */
package com.netease.ccrecordlive.activity.withdrawauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;

/**
 * Read-only summary shown after submission. It never has unsaved changes.
 */
public class ReviewFragment extends BaseWithdrawAuthFragment {

    /**
     * These stay null until bindViews runs in onCreateView, so reading them any earlier would
     * throw.
     */
    TextView nameText;
    TextView idCardText;
    TextView applyTimeText;

    private void bindViews(@NonNull View view) {
        nameText = (TextView) view.findViewById(R.id.tv_auth_name);
        idCardText = (TextView) view.findViewById(R.id.tv_auth_idcard);
        applyTimeText = (TextView) view.findViewById(R.id.tv_auth_apply_time);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Always false, since nothing on this screen can be edited.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_auth, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Reads info from the host, so the activity must have filled it before this view is
        // created.
        fillInfo(getAuthActivity().info);
    }

    private void fillInfo(WithdrawAuthInfo info) {
        // Each line formats a string resource with one info field as its argument.
        nameText.setText(AppResHelper.getString(R.string.text_applicant, info.idCardName));
        idCardText.setText(AppResHelper.getString(R.string.text_idcard, info.idCardNum));
        applyTimeText.setText(AppResHelper.getString(R.string.text_apply_time, info.updateTime));
    }
}
