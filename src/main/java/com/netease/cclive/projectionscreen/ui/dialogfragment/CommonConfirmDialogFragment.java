/*
 * Confirm dialog with a title, optional subtitle and one or two buttons. newInstance puts the
 * texts and style into the arguments. initViews reads them, hides views by style and measures the
 * text to work out a window height. onResume then applies that height. Each button click calls the
 * listener, then dismisses the dialog.
 */
package com.netease.cclive.projectionscreen.ui.dialogfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cclive.projectionscreen.R;
import com.netease.cclive.projectionscreen.utils.DensityUtils;
import com.netease.cclive.projectionscreen.utils.DialogUtils;

public class CommonConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private View textArea;
    private TextView subTitleView;
    private View confirmDivider;
    private TextView cancelButton;
    private TextView confirmButton;

    private ConfirmListener listener;

    public static interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The listener is held in a field rather than in the arguments. A fragment that the framework
     * recreates from its arguments therefore has no listener, and its buttons only dismiss the
     * dialog.
     */
    public static CommonConfirmDialogFragment newInstance(int style, String main, String sub, String cancelText, String confirmText, ConfirmListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        bundle.putString("main", main);
        bundle.putString("sub", sub);
        bundle.putString("cancel", cancelText);
        bundle.putString("confirm", confirmText);
        CommonConfirmDialogFragment dialog = new CommonConfirmDialogFragment();
        dialog.setConfirmListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }

    // style 1: title only, 2: no cancel button, 3: no sub text
    private void updateVisibility(int style) {
        // Any other value, including the -1 used when the argument is missing, keeps every view
        // visible.
        if (1 == style) {
            confirmDivider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            subTitleView.setVisibility(View.GONE);
        } else if (2 == style) {
            confirmDivider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else if (3 == style) {
            subTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_common_confirm;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public CommonConfirmDialogFragment show(FragmentManager fm) {
        DialogUtils.showDialog(fm, this, 0);
        return this;
    }

    /**
     * Filled in by initViews and applied to the window in onResume. Until the views are created it
     * stays 0.
     */
    int contentHeight = 0;

    @Override
    protected void initViews(View contentView, Bundle args) {
        titleView = contentView.findViewById(R.id.dialog_common_center_text);
        textArea = contentView.findViewById(R.id.dialog_common_text_area);
        subTitleView = contentView.findViewById(R.id.dialog_common_sub_text);
        confirmDivider = contentView.findViewById(R.id.dialog_confirm_btn_divider);
        cancelButton = contentView.findViewById(R.id.dialog_disc_match_tv_cancel);
        confirmButton = contentView.findViewById(R.id.dialog_disc_match_tv_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Missing arguments default to empty strings, so setText never receives null here.
        String main = getArguments().getString("main", "");
        String sub = getArguments().getString("sub", "");
        String cancel = getArguments().getString("cancel", "");
        String confirm = getArguments().getString("confirm", "");
        int style = getArguments().getInt("style", -1);
        updateVisibility(style);
        titleView.setText(main);
        subTitleView.setText(sub);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
        // Each text view is measured within the dialog's width less the text area's padding, so
        // long text wraps as it will in the window.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(config.width - textArea.getPaddingLeft()
                - textArea.getPaddingRight(), View.MeasureSpec.AT_MOST);
        // A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the height is not limited.
        titleView.measure(widthSpec, 0);
        int height = titleView.getMeasuredHeight();
        subTitleView.measure(widthSpec, 0);
        // A subtitle hidden by style 1 or 3 adds nothing to the height.
        int height2 = subTitleView.getVisibility() == View.GONE ? 0 : subTitleView.getMeasuredHeight();
        // Adds a fixed 104 dp, one extra pixel and the text heights. For example, if dipToPx(104)
        // returns 312 and the texts measure 48 and 96, contentHeight is 312 + 1 + 48 + 96 = 457.
        contentHeight = DensityUtils.dipToPx(104.0F) + 1 + height + height2;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected DialogConfig createDialogConfig() {
        // Returns the base defaults: 80% screen width, wrap-content height, cancelable.
        return new DialogConfig();
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel.
        if (listener != null) {
            if (R.id.dialog_disc_match_tv_confirm == v.getId()) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
        // Dismisses after the listener runs, whether or not a listener is set.
        // dismissAllowingStateLoss also works after the host has saved its state.
        dismissDialog();
        BehaviorLog.logClick("com/netease/cclive/projectionscreen/ui/dialogfragment/CommonConfirmDialogFragment", "onClick", "-1", v);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Runs on every resume. It keeps the width set by the config and replaces the height
            // with contentHeight.
            getDialog().getWindow().setLayout(getDialog().getWindow().getAttributes().width, contentHeight);
        }
    }
}
