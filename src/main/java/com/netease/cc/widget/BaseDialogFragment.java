/*
 * Builds the view of a dialog fragment whose look is chosen by the subclass's getDialogType code.
 * onCreateView inflates one of two shared layouts for codes 0 to 3, or the subclass layout from
 * getLayoutId for code -1. onViewCreated then hands the view either to initCustomView or to
 * bindViews, which looks up the title, content, cancel, confirm and divider views and hides the
 * ones that code does not use. The setter methods only act on views that bindViews found, so calls
 * made before the view exists, or on a custom layout, do nothing.
 */
package com.netease.cc.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.ccrecordlive.R;

public abstract class BaseDialogFragment extends DialogFragment {

  protected TextView cancelView = null;
  protected TextView confirmView = null;
  protected TextView contentView = null;
  protected View dividerView = null;
  protected TextView titleView = null;

  public BaseDialogFragment() {
  }

  /**
   * For code 0 only content and confirm stay visible. Code 1 keeps title, content and confirm,
   * code 2 hides just the title, and code 3 or any other code hides nothing. Each lookup can
   * return null when a layout lacks that id, which is why every view is checked first.
   */
  protected void bindViews(View parentView) {
    this.titleView = (TextView) parentView.findViewById(R.id.tv_title);
    this.contentView = (TextView) parentView.findViewById(R.id.tv_content);
    this.cancelView = (TextView) parentView.findViewById(R.id.tv_cancel);
    this.confirmView = (TextView) parentView.findViewById(R.id.tv_confirm);
    this.dividerView = parentView.findViewById(R.id.btn_divider);
    switch (this.getDialogType()) {
      case 0:
        if (this.titleView != null) {
          this.titleView.setVisibility(View.GONE);
        }

        if (this.cancelView != null) {
          this.cancelView.setVisibility(View.GONE);
        }

        if (this.dividerView != null) {
          this.dividerView.setVisibility(View.GONE);
        }
        break;
      case 1:
        if (this.cancelView != null) {
          this.cancelView.setVisibility(View.GONE);
        }

        if (this.dividerView != null) {
          this.dividerView.setVisibility(View.GONE);
        }
        break;
      case 2:
        if (this.titleView != null) {
          this.titleView.setVisibility(View.GONE);
        }
    }
  }

  public abstract int getDialogType();

  /**
   * Code -1 means there is no custom layout, so a type -1 subclass must override this or
   * onCreateView returns a null view.
   */
  protected int getLayoutId() {
    return -1;
  }

  protected void initCustomView(View parentView) {
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(this.getActivity(), R.style.DialogFragment);
    return dialog;
  }

  /**
   * Inflates with a null parent. Any code other than 0 to 3 or -1 leaves parentView null.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parentView = null;
    switch (this.getDialogType()) {
      case 0:
        parentView = inflater.inflate(R.layout.fragment_txt_btns_dialog_layout, null);
        break;
      case 1:
        parentView = inflater.inflate(R.layout.fragment_txts_btns_dialog_layout, null);
        break;
      case 2:
        parentView = inflater.inflate(R.layout.fragment_txt_btns_dialog_layout, null);
        break;
      case 3:
        parentView = inflater.inflate(R.layout.fragment_txts_btns_dialog_layout, null);
        break;
      case -1:
        if (this.getLayoutId() != -1) {
          parentView = inflater.inflate(this.getLayoutId(), null);
        }
    }

    return parentView;
  }

  /**
   * This split mirrors onCreateView: custom layouts get initCustomView and leave the text view
   * fields null.
   */
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (this.getDialogType() == -1) {
      this.initCustomView(view);
    } else {
      this.bindViews(view);
    }
  }

  public void setConfirmListener(View.OnClickListener onClickListener) {
    if (this.confirmView != null) {
      this.confirmView.setOnClickListener(onClickListener);
    }

  }

  public void setConfirmText(String confirmText) {
    if (this.confirmView != null) {
      this.confirmView.setText(confirmText);
    }

  }

  public void setContentText(String contentText) {
    if (this.contentView != null) {
      this.contentView.setText(contentText);
    }

  }
}
