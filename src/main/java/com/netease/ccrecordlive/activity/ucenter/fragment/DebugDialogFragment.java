/*
 * Provides a debug dialog that switches between the 内网 and 外网 builds, turns LeakCanary on or off,
 * copies the database to the SD card and uploads logs. onCreate loads both flags from the debug
 * preferences. onCreateView shows them in two checkboxes and stores each starting value in the
 * box's tag. The checkbox listener keeps the fields in step with the boxes. Confirm compares the
 * fields with the tags; if either changed, it saves both through DebugUtil and schedules an app
 * restart. onDestroy drops a restart that has not run yet.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DebugUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class DebugDialogFragment extends DialogFragment {

    private CheckBox buildDevCheckBox;
    private CheckBox leakCheckCheckBox;

    /**
     * These defaults are used only when a preference key is absent; onCreate replaces both with
     * the stored values.
     */
    private boolean buildDevChecked = true;     //默认内网
    private boolean leakCheckChecked = false;   //默认LeakCanary关


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onCreateView, so the checkboxes start from the
        // stored values.
        buildDevChecked = DebugUtil.getPreferences(AppContext.getInstance())
                .getBoolean("config_debug", buildDevChecked);
        leakCheckChecked = DebugUtil.getPreferences(AppContext.getInstance())
                .getBoolean("config_checkleak", leakCheckChecked);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_dialog, container, false);
        buildDevCheckBox = (CheckBox) view.findViewById(R.id.checkbox_build_dev);
        leakCheckCheckBox = (CheckBox) view.findViewById(R.id.checkbox_leak_check);

        view.findViewById(R.id.btn_copy_db).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_upload_log).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        // The listeners are attached before setChecked. Setting the stored value fires
        // onCheckedChanged only if the box's state actually changes, and then it writes back the
        // same value the field already holds.
        buildDevCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        leakCheckCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        buildDevCheckBox.setChecked(buildDevChecked);
        // The tag keeps the value shown when the view was built and is never updated afterwards,
        // so confirm can detect any change made since the dialog opened.
        buildDevCheckBox.setTag(buildDevChecked);
        leakCheckCheckBox.setChecked(leakCheckChecked);
        leakCheckCheckBox.setTag(leakCheckChecked);
        return view;
    }

    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/fragment/DebugDialogFragment", "onClick", "80",
                    view);
            switch (view.getId()) {
                case R.id.btn_copy_db:
                    UITools.showToast(AppContext.getInstance(), "拷贝数据库到SD Card...", 1);
                    DebugUtil.copyDatabaseToSdCard();
                    break;
                case R.id.btn_upload_log:
                    UITools.showToast(AppContext.getInstance(), "上传日志...", 1);
                    DebugUtil.uploadLog();
                    break;
                case R.id.btn_confirm:
                    // If both tags match the current fields, nothing changed: only a toast is
                    // shown and no restart is scheduled. Example: stored values true/false, and
                    // the user unticks build-dev, so tag true and field false differ and the
                    // switch goes ahead.
                    if ((Boolean) buildDevCheckBox.getTag() == buildDevChecked
                            && (Boolean) leakCheckCheckBox.getTag() == leakCheckChecked) {
                        UITools.showToast(AppContext.getInstance(), "设置没有修改哦!!!", 0);
                        break;
                    }
                    UITools.showToast(AppContext.getInstance(),
                            String.format("正为你切成 %s (LeakCanary: %s) ...", (buildDevChecked ? "内网" : "外网"),
                                    (leakCheckChecked ? "True" : "False")),
                            1);
                    // Both choices are saved before the restart is scheduled.
                    DebugUtil.setBuildDev(buildDevChecked);
                    DebugUtil.setLeakCheck(leakCheckChecked);
                    // Removing any pending restart first means repeated confirm taps leave only
                    // one restart, which fires 250 ms after the last tap.
                    MainThreadHandler.removeCallbacks(restartRunnable);
                    MainThreadHandler.postDelayed(restartRunnable, 250L);
                    break;
                case R.id.btn_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    final CompoundButton.OnCheckedChangeListener checkedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Each box writes only its own field, matched by view id.
            switch (compoundButton.getId()) {
                case R.id.checkbox_build_dev:
                    buildDevChecked = b;
                    break;
                case R.id.checkbox_leak_check:
                    leakCheckChecked = b;
                    break;
                default:
                    break;
            }
        }
    };

    final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Restarts the whole application so the saved build and leak-check settings take
            // effect.
            AppContext.getInstance().restart();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消尚未执行的重启
        MainThreadHandler.removeCallbacks(restartRunnable);
    }
}
