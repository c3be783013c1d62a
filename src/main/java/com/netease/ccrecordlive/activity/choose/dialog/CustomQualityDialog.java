/*
 * Opens a bottom dialog with three wheels for bitrate, resolution and frame rate, and saves the
 * chosen positions as indexes through QualityPreference. setupWheels reads the stored indexes, and
 * each wheel's listener writes its position into the matching field. onDismiss saves all three
 * fields and then notifies the dismiss listener. Cancel, confirm and a tap outside all end in
 * dismissal, so every path saves the current wheel positions.
 */
package com.netease.ccrecordlive.activity.choose.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.quality.QualityPreference;

import java.util.Arrays;

/**
 * 编辑出流参数的Dialog
 */
public class CustomQualityDialog extends DialogFragment implements View.OnClickListener {
    private WheelView leftWheel;
    private WheelView rightWheel;
    private WheelView centerWheel;
    /**
     * These three fields hold indexes into the arrays below, not the quality values themselves.
     */
    private int selectedResolution;   // 当前选择的分辨率
    private int selectedBitrate;   // 当前选择的码率
    private int selectedFrameRate;  // 当前选择的帧率

    /**
     * Invoked at the end of onDismiss, after the preferences have been written. A null value skips
     * the callback.
     */
    private DismissListener dismissListener;

    /**
     * The saved bitrate index points into this array, so reordering or inserting entries changes
     * what an already-stored index selects. With 7 entries, the fallback index 7/2 = 3 selects
     * "2500kpbs".
     */
    public static final String[] qualityBitrates = {
            "4000kpbs", "3500kpbs",
            "3000kpbs", "2500kpbs",
            "2000kpbs", "1200kpbs",
            "500kpbs"
    };
    /**
     * With 4 entries, the fallback index 4/2 = 2 selects "864*480". Saved resolution indexes
     * depend on this order.
     */
    public static final String[] resolutions = {
            "1920*1080", "1280*720", "864*480", "640*368"
    };
    /**
     * With 3 entries, the fallback index 3/2 = 1 selects "25". Saved frame-rate indexes depend on
     * this order.
     */
    public static final String[] frameRates = {
            "30", "25", "20"
    };

    public interface DismissListener {
        void onDismissed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_quality_dialog, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftWheel = (WheelView) view.findViewById(R.id.rv_left);
        centerWheel = (WheelView) view.findViewById(R.id.rv_center);
        rightWheel = (WheelView) view.findViewById(R.id.rv_right);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        setupWheels();
    }

    // 初始化3个滚轮
    private void setupWheels() {
        selectedResolution = QualityPreference.getResolutionIndex();
        selectedFrameRate = QualityPreference.getFrameRateIndex();
        selectedBitrate = QualityPreference.getBitrateIndex();

        // 如果存在默认值为-1，就选中中间
        if(selectedResolution == -1 || selectedFrameRate == -1 || selectedBitrate == -1) {
            selectedResolution = resolutions.length / 2;
            selectedFrameRate = frameRates.length / 2;
            selectedBitrate = qualityBitrates.length / 2;
        }

        // The left wheel carries bitrates and the center wheel carries resolutions, so the wheel
        // order does not follow the field order. Items are set before the selection so the index
        // refers to a filled list.
        leftWheel.setItems(Arrays.asList(qualityBitrates));
        leftWheel.setSeletion(selectedBitrate);
        leftWheel.setOnWheelViewListener(new WheelView.WheelViewListener() {
            @Override public void onSelected(int position, String items) {
                selectedBitrate = position;
            }
        });

        centerWheel.setItems(Arrays.asList(resolutions));
        centerWheel.setSeletion(selectedResolution);
        centerWheel.setOnWheelViewListener(new WheelView.WheelViewListener() {
            @Override public void onSelected(int position, String items) {
                selectedResolution = position;
            }
        });

        rightWheel.setItems(Arrays.asList(frameRates));
        rightWheel.setSeletion(selectedFrameRate);
        rightWheel.setOnWheelViewListener(new WheelView.WheelViewListener() {
            @Override public void onSelected(int position, String items) {
                selectedFrameRate = position;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Saves on every dismissal, including cancel, so cancel does not discard the edits.
        // Writing before the listener runs lets the listener read the new preferences.
        QualityPreference.setResolutionIndex(selectedResolution);
        QualityPreference.setFrameRateIndex(selectedFrameRate);
        QualityPreference.setBitrateIndex(selectedBitrate);
        super.onDismiss(dialog);
        if(dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomQualityDialog);
        configureWindow(dialog);
        return dialog;
    }

    private void configureWindow(Dialog dialog) {
        // Returns early when there is no dialog or window, leaving the default window layout in
        // place.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is fixed at 215dp, converted to pixels for the current screen density. The
        // width spans the screen and the dialog sits at the bottom.
        lp.height = DisplayUtils.dpToPx(AppContext.getInstance(), 215.0F);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Both buttons only dismiss, and saving happens in onDismiss, so cancel and confirm
        // produce the same result.
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.tv_sure:
                dismiss();
                break;
        }
    }
}
