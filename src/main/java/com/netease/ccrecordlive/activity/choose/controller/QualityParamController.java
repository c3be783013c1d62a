/*
 * Runs the quality picker on the live-setup screen, keeping the chosen quality in the shared
 * ChooseSessionHolder session. initView loads the stored or default quality, normalises it against
 * the selected game, fills the custom-parameter texts and inflates the popup, then wires the
 * quality row to open that popup. Inside the popup the adapter's static selection is copied into
 * the session on confirm, and the custom-parameter panel opens a ChannelChooser whose callback
 * reloads the texts from LiveSettingsStore. The two EventBus handlers let other code open or close
 * the custom panel, reset the quality, or persist it and refresh the label.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.adapter.QualityParamAdapter;
import com.netease.ccrecordlive.activity.choose.model.QualityItem;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.ChannelChooser;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.ChannelParamOptions;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback.ChannelSelectCallback;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.JsonTableHelper;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.holder.IntHolder;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QualityParamController {
    private Context context;
    private LinearLayout layoutQuality;
    private TextView btnChooseQuality;
    private PopupWindow popupWindow;
    private RecyclerView recyclerQuality;
    private QualityParamAdapter qualityAdapter;
    private ConstraintLayout popupView;
    private ImageView btnClose;
    private ConstraintLayout customParamContainer;
    private TextView tvResolution;
    private TextView tvFrame;
    private TextView tvCode;
    private ChannelChooser channelChooser;
    private Button btnConfirm;

    /**
     * Display strings for the custom panel, filled only by loadParamValues: codeText holds a DPI
     * option, frameText an FPS option and resolutionText a KPB option.
     */
    private String codeText = "";
    private String frameText = "";
    private String resolutionText = "";

    /**
     * Order matters: the session quality must be set before resetQuality adjusts it, and initPopup
     * must build popupView before the click handler can show it.
     */
    public void initView(View root) {
        loadQuality();
        resetQuality();
        loadParamValues();
        initPopup();

        layoutQuality = root.findViewById(R.id.layout_quality);
        btnChooseQuality = root.findViewById(R.id.btn_choose_quality);
        btnChooseQuality.setText(ChooseSessionHolder.getInstance().quality.qualityName);
        layoutQuality.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (popupWindow != null) {
                    popupWindow = null;
                }
                // A fresh dimmed popup is built on every click around the same popupView, so the
                // views found in initPopup stay valid across openings.
                popupWindow = UITools.showDimmedPopupWindow(AppContext.getInstance().currentActivity, AppContext.getInstance().currentActivity.getWindow(),
                        popupView, -1, -2, Gravity.BOTTOM,
                        () -> onPopupDismissed()
                );
                // The adapter is recreated on each opening so the grid starts again from the
                // current state.
                initRecycler();
                // When CUSTOM is already selected, the custom panel is shown at once with the
                // texts loaded so far.
                if (ChooseSessionHolder.getInstance().quality == QualityItem.Quality.CUSTOM) {
                    showCustomParams();
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/QualityParamController",
                        "onSingleClick", "99", view);
            }

            // Closing the popup by any path drops the chooser and hides the panel, so the next
            // opening starts with the panel collapsed.
            private void onPopupDismissed() {
                hideCustomParam();
            }
        });
    }

    private void initPopup() {
        // Inflated once against the application context and reused by every popup built in
        // initView.
        popupView = (ConstraintLayout) LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.pop_choose_quality, null);
        btnClose = popupView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button nulls popupWindow after dismissing; the confirm path leaves the
                // reference set.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/QualityParamController", "onClick",
                        "130", v);
            }
        });
        customParamContainer = popupView.findViewById(R.id.container_custom_param);
        customParamContainer.setOnClickListener(v -> onCustomParamClick(v));
        tvCode = popupView.findViewById(R.id.tv_code);
        tvResolution = popupView.findViewById(R.id.tv_resolution);
        tvFrame = popupView.findViewById(R.id.tv_frame);
        btnConfirm = popupView.findViewById(R.id.btn_confirm_quality);
        btnConfirm.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onCustomParamClick(View view) {
        showChannelChooser();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/QualityParamController", "onClick", "139",
                view);
    }

    /**
     * Commits the adapter's static selection as the session quality and updates the row label;
     * nothing is written to LiveSettingsStore here, which only the ObjectIntHolder event with
     * number 9 does.
     */
    private void onConfirmClick(View v) {
        ChooseSessionHolder.getInstance().quality = QualityParamAdapter.sSelectedQuality;
        btnChooseQuality.setText(ChooseSessionHolder.getInstance().quality.qualityName);
        popupWindow.dismiss();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/QualityParamController", "onClick", "148",
                v);
    }

    private void initRecycler() {
        recyclerQuality = popupView.findViewById(R.id.ry_quality);
        qualityAdapter = new QualityParamAdapter();
        recyclerQuality.setAdapter(qualityAdapter);
        recyclerQuality.setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Uses the stored choice when there is one; otherwise defaults to BLUE4 for games listed by
     * isBlueGame and to SD for all others.
     */
    private void loadQuality() {
        QualityItem.Quality temQuality = LiveSettingsStore.getQualityChoose();
        if (temQuality == null) {
            if (isBlueGame()) {
                ChooseSessionHolder.getInstance().quality = QualityItem.Quality.BLUE4;
            } else {
                ChooseSessionHolder.getInstance().quality = QualityItem.Quality.SD;
            }
        } else {
            ChooseSessionHolder.getInstance().quality = temQuality;
        }
    }

    /**
     * Delivered on the main thread only while this instance is registered with EventBus; value 1
     * opens the custom panel and chooser, value 2 hides the panel, and other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder intHolder) {
        switch (intHolder.value) {
            case 1:
                customParamContainer.setVisibility(View.VISIBLE);
                // showChannelChooser reads popupWindow, so this case expects the popup to have
                // been opened first.
                showChannelChooser();
                break;
            case 2:
                hideCustomParam();
                break;
        }
    }

    /**
     * Number 8 re-normalises the session quality (for example after the game changes) and number 9
     * saves it to LiveSettingsStore; both refresh the row label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ObjectIntHolder holder) {
        switch (holder.number) {
            case 8:
                resetQuality();
                btnChooseQuality.setText(ChooseSessionHolder.getInstance().quality.qualityName);
                break;
            case 9:
                LiveSettingsStore.setQualityChoose(ChooseSessionHolder.getInstance().quality);
                btnChooseQuality.setText(ChooseSessionHolder.getInstance().quality.qualityName);
                break;
        }
    }

    private void hideCustomParam() {
        channelChooser = null;
        customParamContainer.setVisibility(View.GONE);
    }

    /**
     * Makes the session quality fit the selected game: BLUE4 is forced for listed games, any
     * BLUE4, BLUE6 or BLUE8 left over from a listed game falls back to SD, and CUSTOM reloads the
     * panel texts.
     */
    public void resetQuality() {
        if (isBlueGame()) {
            ChooseSessionHolder.getInstance().quality = QualityItem.Quality.BLUE4;
        } else {
            if (ChooseSessionHolder.getInstance().quality == QualityItem.Quality.BLUE4 || ChooseSessionHolder.getInstance().quality == QualityItem.Quality.BLUE6 ||
                    ChooseSessionHolder.getInstance().quality == QualityItem.Quality.BLUE8) {
                ChooseSessionHolder.getInstance().quality = QualityItem.Quality.SD;
            }
            if (ChooseSessionHolder.getInstance().quality == QualityItem.Quality.CUSTOM) {
                if (LiveSettingsStore.isQualityCustomChoose()) {
                    // The texts are loaded before the store is overwritten with indexes 1, 1 and
                    // 4, so they show the values stored before this call until loadParamValues
                    // runs again.
                    loadParamValues();
                    LiveSettingsStore.setDpi(1);
                    LiveSettingsStore.setFps(1);
                    LiveSettingsStore.setKpb(4);
                } else {
                    loadParamValues();
                }
            }
        }
    }

    /**
     * Shows the panel, dims the activity window to alpha 0.3 and shows the chooser, building it on
     * the popup's root view only when no chooser is held.
     */
    private void showChannelChooser() {
        showCustomParams();
        Window window = AppContext.getInstance().currentActivity.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.alpha = 0.3f;
        window.setAttributes(windowParams);
        if (channelChooser == null) {
            final ViewGroup rootView = (ViewGroup) popupWindow.getContentView().getRootView();
            rootView.bringToFront();
            channelChooser = new ChannelChooser.Builder(AppContext.getInstance().currentActivity, null).setRootView(rootView).build();
            channelChooser.setCallback(new ChannelSelectCallback() {
                @Override
                public void onChannelSelected(Object options) {
                    if (channelChooser != null) {
                        channelChooser = null;
                    }
                    WindowManager.LayoutParams windowParams = window.getAttributes();
                    windowParams.alpha = 0.5f;
                    window.setAttributes(windowParams);
                    loadParamValues();
                    showCustomParams();
                }
            });
        }
        channelChooser.show();
    }

    /**
     * Picks the option strings by index from ChannelParamOptions; an index of -1 marks an unset
     * value, and a set is used only when all three of its indexes are set.
     */
    public void loadParamValues() {
        int resolution = LiveSettingsStore.getDpi();
        int frame = LiveSettingsStore.getFps();
        int rate = LiveSettingsStore.getKpb();

        int resolutionH = LiveSettingsStore.getDpiHigh();
        int frameH = LiveSettingsStore.getFpsHigh();
        int rateH = LiveSettingsStore.getKpbHigh();

        if (isBlueGame()) {
            // Listed games read only the high option tables and fall back to frame "40" with empty
            // DPI and KPB texts.
            if (resolutionH != -1 && frameH != -1 && rateH != -1) {
                codeText = ChannelParamOptions.HIGH_DPI_OPTIONS[resolutionH];
                frameText = ChannelParamOptions.HIGH_FPS_OPTIONS[frameH];
                resolutionText = ChannelParamOptions.HIGH_KPB_OPTIONS[rateH];
            } else {
                codeText = "";
                frameText = "40";
                resolutionText = "";
            }
            // Sets the custom-choose flag from the chosen values: for example the fallback frame
            // "40" parses to 40, which exceeds 30, so the flag becomes true; a KPB text has "kpbs"
            // stripped before being compared with 4000.
            if (StringUtils.parseInt(frameText) > 30 || StringUtils.parseInt(resolutionText.replace("kpbs", "")) > 4000) {
                LiveSettingsStore.setQualityCustomChoose(true);
            } else {
                LiveSettingsStore.setQualityCustomChoose(false);
            }
        } else {
            // Other games use the high tables only while the custom-choose flag is false, then the
            // standard tables, and otherwise fall back to frame "25".
            if (!LiveSettingsStore.isQualityCustomChoose() && resolutionH != -1 && frameH != -1 && rateH != -1) {
                codeText = ChannelParamOptions.HIGH_DPI_OPTIONS[resolutionH];
                frameText = ChannelParamOptions.HIGH_FPS_OPTIONS[frameH];
                resolutionText = ChannelParamOptions.HIGH_KPB_OPTIONS[rateH];
            } else if (resolution != -1 && frame != -1 && rate != -1) {
                codeText = ChannelParamOptions.DPI_OPTIONS[resolution];
                frameText = ChannelParamOptions.FPS_OPTIONS[frame];
                resolutionText = ChannelParamOptions.KPB_OPTIONS[rate];
            } else {
                codeText = "";
                frameText = "25";
                resolutionText = "";
            }
        }
    }

    /**
     * The DPI string goes into tvResolution and the KPB string into tvCode, matching what
     * loadParamValues stored in codeText and resolutionText.
     */
    private void showCustomParams() {
        customParamContainer.setVisibility(View.VISIBLE);
        tvResolution.setText(codeText);
        tvFrame.setText(frameText);
        tvCode.setText(resolutionText);
    }

    /**
     * True only when the configured JSON array of game types parses and contains the selected
     * category's gametype; a null list or no selected category gives false.
     */
    public static boolean isBlueGame() {
        List<String> gameList = JsonModel.parseArray(JsonTableHelper.getHighVideoQuality(),String.class);
        if (gameList != null && ChooseSessionHolder.getInstance().selectedCategory != null) {
            return gameList.contains(ChooseSessionHolder.getInstance().selectedCategory.gametype);
        }
        return false;
    }
}
