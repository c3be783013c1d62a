/*
 * The Builder fixes the activity, the root view and an optional view callback. show builds a new
 * panel each time, adds it to the bottom of the root with a slide animation and hands it to that
 * callback. dismiss detaches the panel. The panel and the three wheel fields are written by
 * createPanel and read by confirm, so confirm needs show to have run first. confirm re-checks the
 * blue-game state, stores the wheel indices in the matching LiveSettingsStore group, closes the
 * panel and passes the indices to the callback.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ccrecordlive.activity.choose.adapter.ListWheelAdapter;
import com.netease.ccrecordlive.activity.choose.controller.QualityParamController;
import com.netease.ccrecordlive.activity.choose.tips.AnimationResolver;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback.ChannelSelectCallback;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback.ViewCallback;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;

import java.util.Arrays;

/**
 * The custom stream-parameter chooser: a panel sliding up from the bottom of the given root view
 * with three wheels (resolution, frame rate, bitrate). The wheels start at the stored indices
 * (the HIGH tables and *High settings for games listed for blue-ray quality, else the plain
 * ones); "确定" stores the chosen indices the same way and hands them to the callback, "取消"
 * just closes the panel.
 */
public class ChannelChooser {

    private final Activity activity;
    private final ViewGroup rootView;
    private final ViewCallback onViewCreated;
    private ChannelSelectCallback callback;
    /**
     * Null before the first show and after dismiss; otherwise the panel most recently added to the
     * root.
     */
    private View panel;
    private WheelView3D dpiWheel;
    private WheelView3D fpsWheel;
    private WheelView3D kpbWheel;

    private ChannelChooser(Builder builder) {
        this.activity = builder.activity;
        this.rootView = builder.rootView;
        this.onViewCreated = builder.onViewCreated;
    }

    public void setCallback(ChannelSelectCallback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        // Showing means the panel is attached to a parent, so a panel removed by other code counts
        // as hidden.
        return panel != null && panel.getParent() != null;
    }

    public void show() {
        // Nothing happens when the panel is already up or when setRootView was never called.
        if (isShowing() || rootView == null) {
            return;
        }
        boolean high = QualityParamController.isBlueGame();
        panel = createPanel(high);
        // The params are FrameLayout ones, so the bottom gravity takes effect when the root is a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        rootView.addView(panel, params);
        int anim = AnimationResolver.getSlideAnimRes(Gravity.BOTTOM, true);
        // AnimationResolver returns -1 when it has no slide animation; the panel then appears
        // without one.
        if (anim != -1) {
            panel.startAnimation(AnimationUtils.loadAnimation(activity, anim));
        }
        if (onViewCreated != null) {
            onViewCreated.onView(panel);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // The panel is dropped even when it was not attached; the wheel fields keep their last
        // views, so confirm still reads them.
        panel = null;
    }

    /**
     * Stores the wheels' current indices and reports them as {resolution, fps, bitrate}.
     */
    public void confirm() {
        // The blue-game check runs again here rather than reusing show's value; e.g. with it true
        // and wheels at {1, 0, 2}, setDpiHigh(1), setFpsHigh(0) and setKpbHigh(2) store 1280*720,
        // 60 and 4000kpbs.
        boolean high = QualityParamController.isBlueGame();
        int[] indices = {dpiWheel.getCurrentItem(), fpsWheel.getCurrentItem(), kpbWheel.getCurrentItem()};
        if (high) {
            LiveSettingsStore.setDpiHigh(indices[0]);
            LiveSettingsStore.setFpsHigh(indices[1]);
            LiveSettingsStore.setKpbHigh(indices[2]);
        } else {
            LiveSettingsStore.setDpi(indices[0]);
            LiveSettingsStore.setFps(indices[1]);
            LiveSettingsStore.setKpb(indices[2]);
        }
        // Closing comes before the callback, so the callback sees isShowing() as false.
        dismiss();
        if (callback != null) {
            callback.onChannelSelected(indices);
        }
    }

    private View createPanel(boolean high) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // A clickable background keeps taps on the panel from reaching views beneath it.
        layout.setClickable(true);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = createButton("取消", "#999999");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView sure = createButton("确定", "#0093FB");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Zero width with weight 1 gives the two buttons equal halves of the bar; the wheels use
        // the same split in thirds.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        // Each wheel starts at its stored index, from the HIGH table with the *High setting or
        // from the plain table with the plain setting.
        dpiWheel = createWheel(high ? ChannelParamOptions.HIGH_DPI_OPTIONS : ChannelParamOptions.DPI_OPTIONS,
                high ? LiveSettingsStore.getDpiHigh() : LiveSettingsStore.getDpi());
        fpsWheel = createWheel(high ? ChannelParamOptions.HIGH_FPS_OPTIONS : ChannelParamOptions.FPS_OPTIONS,
                high ? LiveSettingsStore.getFpsHigh() : LiveSettingsStore.getFps());
        kpbWheel = createWheel(high ? ChannelParamOptions.HIGH_KPB_OPTIONS : ChannelParamOptions.KPB_OPTIONS,
                high ? LiveSettingsStore.getKpbHigh() : LiveSettingsStore.getKpb());
        for (WheelView3D wheel : new WheelView3D[]{dpiWheel, fpsWheel, kpbWheel}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(wheels);
        return layout;
    }

    private WheelView3D createWheel(String[] items, int index) {
        WheelView3D wheel = new WheelView3D(activity);
        wheel.setAdapter(new ListWheelAdapter<>(Arrays.asList(items)));
        // A stored index outside the table falls back to 0, e.g. index 3 from the plain
        // resolutions used against the two-entry HIGH_DPI_OPTIONS.
        wheel.setCurrentItem(index >= 0 && index < items.length ? index : 0);
        return wheel;
    }

    private TextView createButton(String text, String color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setGravity(Gravity.CENTER);
        // 12 dp in pixels, e.g. density 3 gives 36 px of padding on every side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public static class Builder {

        private final Activity activity;
        private final ViewCallback onViewCreated;
        private ViewGroup rootView;

        /**
         * @param onViewCreated told the panel view once it is shown; may be null
         */
        public Builder(Activity activity, ViewCallback onViewCreated) {
            this.activity = activity;
            this.onViewCreated = onViewCreated;
        }

        /**
         * Optional; without a root view, show does nothing.
         */
        public Builder setRootView(ViewGroup rootView) {
            this.rootView = rootView;
            return this;
        }

        public ChannelChooser build() {
            return new ChannelChooser(this);
        }
    }
}
