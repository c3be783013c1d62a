/*
 * Action menu for one entry of the mic queue, offering move up, move down, remove and cancel. The
 * constructor records whether the viewer is host, the queue size and the entry's position.
 * setCallback then hides the buttons that do not apply and fixes itemCount, which show uses to
 * size the window. show dims the parent dialog, places the menu at the bottom right of the
 * dialog's or the activity's window, and clears the dim on dismiss. Each button forwards to the
 * callback using position, then closes the menu.
 */
package com.netease.ccrecordlive.activity.living.widget.micqueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.fragment.MicQueueMgrFragment;
import com.netease.ccrecordlive.application.AppContext;

/**
 * 连麦队列滑动管理菜单
 */
public class SpeakerMgrPopWin extends PopupWindow implements View.OnClickListener {
    private Context context;
    private boolean isHost = false;
    /**
     * Number of entries in the queue; it decides which move buttons stay visible.
     */
    private int count;
    /**
     * Index of the entry this menu acts on; moves send position minus or plus one.
     */
    private int position;
    /**
     * Visible rows, used only to compute the window height in show. It is 4 until updateButtons
     * trims it.
     */
    private int itemCount = 4;

    private TextView moveUpBtn;
    private TextView moveDownBtn;
    private TextView removeBtn;
    private TextView cancelBtn;

    private MicQueueMenuCallback callback;

    public SpeakerMgrPopWin(Context context, boolean isHost, int count, int position) {
        super(context);
        this.context = context;
        this.isHost = isHost;
        this.count = count;
        this.position = position;
        // Button visibility is not settled here. That happens only when setCallback receives a
        // non-null callback.
        initView();
    }

    @SuppressLint("InflateParams")
    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pop_living_room_manager_menu, null);

        moveUpBtn = view.findViewById(R.id.btn_move_up);
        moveDownBtn = view.findViewById(R.id.btn_move_down);
        removeBtn = view.findViewById(R.id.btn_remove);
        cancelBtn = view.findViewById(R.id.btn_cancel);

        moveUpBtn.setOnClickListener(this);
        moveDownBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        setContentView(view);
        // The background lets outside touches dismiss the menu.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        // These full-size values hold only until show replaces them with a width from
        // getScreenMinSize and a height based on itemCount.
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.Popupwindow_Anim_login);
    }

    /**
     * Hides actions by role and position. Example, host with count 5: position 0 keeps remove and
     * cancel (2 rows), position 1 hides move up (3 rows), position 4 hides move down (3 rows), and
     * positions 2 and 3 keep all 4 rows.
     */
    private void updateButtons() {
        if (isHost) {
            if (count > 2) {
                if (position == 0) {
                    itemCount = 2;
                    moveUpBtn.setVisibility(View.GONE);
                    moveDownBtn.setVisibility(View.GONE);
                } else if (position == 1) {
                    itemCount = 3;
                    // 上移的位置是第一个位置 或 无效
                    moveUpBtn.setVisibility(View.GONE);
                } else if (position == count - 1) {
                    itemCount = 3;
                    // 最后一个位置 无效
                    moveDownBtn.setVisibility(View.GONE);
                }
            } else {
                // With two or fewer entries the host gets only remove and cancel.
                itemCount = 2;
                moveUpBtn.setVisibility(View.GONE);
                moveDownBtn.setVisibility(View.GONE);
            }
        } else {
            // 普通用户 只保留取消
            itemCount = 1;
            moveUpBtn.setVisibility(View.GONE);
            moveDownBtn.setVisibility(View.GONE);
            removeBtn.setVisibility(View.GONE);
        }
    }

    public void setCallback(MicQueueMenuCallback callback) {
        this.callback = callback;
        // A null callback leaves visibility and itemCount unchanged, and show then refuses to
        // open.
        if (this.callback != null) {
            updateButtons();
        }
    }

    /**
     * 在父对话框(没有时为Activity)的右下角显示菜单, 高度按菜单项数计算
     */
    @SuppressLint("RtlHardcoded")
    public void show(MicQueueMgrFragment micQueueMgrFragment) {
        // Without a callback the buttons were never settled and clicks would have nowhere to go,
        // so nothing is shown.
        if (callback == null || micQueueMgrFragment == null) {
            return;
        }

        Fragment parentFragment = micQueueMgrFragment.getParentFragment();
        DialogFragment dialog = null;
        // Only a DialogFragment parent is used; any other parent falls back to the activity's
        // window.
        if (parentFragment != null && parentFragment instanceof DialogFragment) {
            dialog = (DialogFragment) parentFragment;
        }

        int itemHeight = AppResHelper.getDimensionPixelOffset(R.dimen.pop_win_menu_item_height);
        // Height is itemCount rows plus a 20 dp margin. For example, 3 rows of 40 px with a 60 px
        // margin give 180 px.
        int margin = DisplayUtils.dpToPx(AppContext.getInstance(), 20.0F);

        // Dims whatever is behind the parent dialog to half strength while the menu is up.
        if (dialog != null && dialog.getActivity() != null) {
            WindowManager.LayoutParams lp = dialog.getDialog().getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            dialog.getDialog().getWindow().setAttributes(lp);
            dialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        this.setWidth(AppResHelper.getScreenMinSize());
        this.setHeight(itemHeight * itemCount + margin);
        if (dialog != null) {
            // Anchoring to the dialog's decor view keeps the menu over the dialog rather than
            // under it.
            this.showAtLocation(dialog.getDialog().getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
        } else {
            this.showAtLocation(micQueueMgrFragment.getActivity().getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
        }

        // dialog is reassigned above and so is not effectively final; this copy is what the
        // anonymous listener can capture.
        DialogFragment parentDialog = dialog;
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each step is null-checked because the dialog may be gone by dismiss time. Only
                // dimAmount is reset to 0, which removes the visible dim.
                if (parentDialog != null && parentDialog.getDialog() != null && parentDialog.getDialog().getWindow() != null) {
                    WindowManager.LayoutParams lp = parentDialog.getDialog().getWindow().getAttributes();
                    lp.dimAmount = 0.0f;
                    parentDialog.getDialog().getWindow().setAttributes(lp);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Cancel falls through to default and only closes the menu.
        switch (v.getId()) {
            case R.id.btn_move_up:
                Log.info("SpeakerMgrPopWin", "move up " + position + "==>" + (position - 1), false);
                // The target is position - 1. The hidden buttons stop this from firing at position
                // 0 or 1, which would move past the front.
                callback.onMove(position, position - 1);
                break;
            case R.id.btn_move_down:
                Log.info("SpeakerMgrPopWin", "move down " + position + "==>" + (position + 1), false);
                callback.onMove(position, position + 1);
                break;
            case R.id.btn_remove:
                Log.info("SpeakerMgrPopWin", "remove " + position, false);
                callback.onRemove(position);
                break;
            default:
                break;
        }
        // Every button, cancel included, dismisses the menu, and dismissing runs the undim
        // listener set in show.
        this.dismiss();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/micqueue/MicQueueMgrMenuPopWin", "onClick",
                "151", v);
    }

}
