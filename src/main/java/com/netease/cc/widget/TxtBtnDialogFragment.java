/*
 * Abstract dialog with title, content, cancel and confirm texts, whose subclass picks a layout
 * type that decides which layout is inflated and which parts are hidden. onCreateView inflates by
 * type, then onViewCreated either binds the standard views or hands a custom layout to
 * initCustomViews. The view fields are set only during that binding. As a result, the setters have
 * no effect before the view exists, and none when the type is -1, unless the subclass assigns the
 * fields itself.
 */
package com.netease.cc.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

public abstract class TxtBtnDialogFragment extends DialogFragment {

    protected TextView titleView;
    protected TextView contentView;
    protected TextView cancelButton;
    protected TextView confirmButton;
    protected View divider;

    /**
     * Layout type: -1 uses the custom layout from {@link #getLayoutResId()},
     * 0 to 3 use the built-in text/button layouts.
     */
    public abstract int getLayoutType();

    /**
     * The default -1 means there is no custom layout, so with layout type -1 and no override,
     * onCreateView returns null and the dialog gets no content view.
     */
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * This does nothing if called before onViewCreated has run, because confirmButton is still
     * null then.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(listener);
        }
    }

    public void setConfirmText(String confirmText) {
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }

    public void setContentText(String text) {
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    /**
     * Any id missing from the inflated layout leaves its field null, which is why each visibility
     * change is null-checked.
     */
    protected void initViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        contentView = (TextView) v.findViewById(R.id.tv_content);
        cancelButton = (TextView) v.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) v.findViewById(R.id.tv_confirm);
        divider = v.findViewById(R.id.btn_divider);

        // Type 0 leaves only content and confirm, 1 hides cancel and its divider but keeps the
        // title, 2 hides only the title, and 3 shows everything.
        switch (getLayoutType()) {
            case 0: {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                break;
            }
        }
    }

    /**
     * This is a no-op hook, called instead of initViews for type -1, where the subclass binds its
     * own layout.
     */
    protected void initCustomViews(View v) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the app's DialogFragment style replaces the default one, so that
        // style decides window appearance.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragment);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stays null for any type outside -1 to 3, leaving the dialog without content.
        View v = null;
        switch (getLayoutType()) {
            case 0:
            case 2:
                v = inflater.inflate(R.layout.fragment_txt_btns_dialog_layout, null);
                break;
            case 1:
            case 3:
                v = inflater.inflate(R.layout.fragment_txts_btns_dialog_layout, null);
                break;
            case -1:
                if (getLayoutResId() != -1) {
                    v = inflater.inflate(getLayoutResId(), null);
                }
                break;
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only one binding path runs, so standard view fields are not looked up in custom layouts.
        if (getLayoutType() == -1) {
            initCustomViews(view);
        } else {
            initViews(view);
        }
    }
}
