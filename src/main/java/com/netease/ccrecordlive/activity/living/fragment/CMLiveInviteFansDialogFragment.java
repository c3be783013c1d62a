/*
 * Shows a centered dialog where the streamer writes an invite message for fans and sends it
 * through FansGroupManager. newInstance stores the remaining invite count and a prefilled message
 * in the arguments, and onCreate copies them into fields. onCreateView binds views with
 * ButterKnife, and onActivityCreated fills the title, the text box and the fans-group checkbox.
 * The send button is enabled only while the text is non-empty; clicking it disables the button
 * until the text changes again. Room and channel ids come from the attached host, which is set
 * only when the context implements LiveControllerProvider.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.SimpleTextWatcher;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.widget.LiveControllerProvider;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;

public class CMLiveInviteFansDialogFragment extends DialogFragment {
    @BindView(R.id.btn_gmlive_invite_fans)
    TextView mBtnGMliveInviteSend;
    @BindView(R.id.et_gmlive_invite_content)
    EditText mEtGMliveInviteContent;
    @BindView(R.id.tv_gmlive_invite_fans_title)
    TextView mTvLeftInvitTime;
    @BindView(R.id.cb_invite_fans_group)
    CheckBox mCbInviteFansGroup;
    /**
     * Remaining invite count from the arguments; it is shown in the title and written to the send
     * log.
     */
    private int leftInviteTime;
    /**
     * Stays empty only when there are no arguments; a Bundle without the key gives null here.
     */
    private String inviteMsg = "";
    /**
     * Binding returned by ButterKnife.bind; it is released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Supplies the live controller that gives the room and channel ids; it stays null if the
     * attaching context does not implement LiveControllerProvider.
     */
    private LiveControllerProvider host;

    /**
     * Arguments survive fragment re-creation, unlike constructor parameters; onCreate reads both
     * keys back.
     */
    public static CMLiveInviteFansDialogFragment newInstance(int leftInviteTime, String inviteMsg) {

        Bundle args = new Bundle();
        args.putInt("left_invite_time", leftInviteTime);
        args.putString("invite_msg", inviteMsg);
        CMLiveInviteFansDialogFragment fragment = new CMLiveInviteFansDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            leftInviteTime = getArguments().getInt("left_invite_time");
            inviteMsg = getArguments().getString("invite_msg");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_fans_dialog, container, false);

        this.unbinder = ButterKnife.bind(this, view);

        // The dialog already exists here because DialogFragment builds it before the view, so
        // getDialog() returns it; this repeats the setting made in onCreateDialog.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.RiseUpDialog);
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Width is a fixed dimension and height wraps the content, so the layout decides only
            // the dialog's height.
            lp.width = AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.gmlive_invite_fans_dialog_width);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The string resource is formatted with the count and then parsed as HTML, so markup in
        // the resource can style the number.
        mTvLeftInvitTime.setText(Html.fromHtml(AppResHelper.getString(R.string.txt_gmlive_invite_fans, leftInviteTime)));

        mEtGMliveInviteContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so it also re-enables the send button after a click disabled
                // it, as long as the text is not empty.
                mBtnGMliveInviteSend.setEnabled(!TextUtils.isEmpty(s));
                BehaviorLog.logTextChanged("com/netease/ccrecordlive/activity/living/fragment/CMLiveInviteFansDialogFragment$1",
                        "afterTextChanged", "122", this, s);
            }
        });

        // The watcher is added before this call, so setting the text fires it and the send button
        // starts enabled exactly when the prefilled message is non-empty.
        setInviteContent();
        refreshFansGroup();
    }

    private void refreshFansGroup() {
        if (mCbInviteFansGroup == null) {
            return;
        }
        // The checkbox appears, already checked, only when a current fans group exists; otherwise
        // it is hidden, which makes shareToGroup false on send.
        if (FansGroupManager.getInstance().getCurrentGroup() != null) {
            mCbInviteFansGroup.setVisibility(View.VISIBLE);
            mCbInviteFansGroup.setChecked(true);
        } else {
            mCbInviteFansGroup.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_gmlive_invite_fans, R.id.btn_gmlive_invite_fans_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_gmlive_invite_fans:
                Log.info("reqInviteFans", "click send invite" + leftInviteTime, false);
                // Disabling here blocks repeated sends; the text watcher turns the button back on
                // after the next edit.
                mBtnGMliveInviteSend.setEnabled(false);
                String sInviteContent = mEtGMliveInviteContent.getText().toString();
                // A hidden checkbox counts as unchecked, so the flag is true only when a group
                // exists and the box is ticked. It is set on the shared manager before
                // sendInviteFans runs.
                FansGroupManager.getInstance().shareToGroup = mCbInviteFansGroup.getVisibility() == View.VISIBLE
                        && mCbInviteFansGroup.isChecked();
                // channelId is passed twice: once as a number and once as its string form.
                FansGroupManager.getInstance().sendInviteFans(
                        host.getController().roomId,
                        host.getController().channelId,
                        sInviteContent,
                        String.valueOf(host.getController().channelId),
                        Integer.valueOf(RoomUserListController.getInstance().userCount).intValue(),
                        "game");
                break;
            case R.id.btn_gmlive_invite_fans_close:
                dismiss();
                break;
            default:
                break;
        }
        // Runs for every click, including ids that reach the default branch.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/CMLiveInviteFansDialogFragment", "onClick",
                "145", view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiveControllerProvider) {
            host = (LiveControllerProvider) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws IllegalStateException when the bindings were already cleared, and that
        // case is ignored here.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                //回调视图已经摧毁
            }
        }
    }

    public void setInviteContent() {
        // Needs the bound views, so it works only after ButterKnife.bind has run in onCreateView.
        mEtGMliveInviteContent.setText(inviteMsg);
    }

}
