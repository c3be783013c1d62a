/*
 * Binds the live-setup form: room id and channel name views that open the room picker, a title
 * field capped at 20 characters with a live counter, and a button that fills the title from random
 * templates. init must run first, since it loads the templates, seeds the shared
 * ChooseSessionHolder history from LiveSettingsStore and binds the views every other method uses.
 * The title is restored from LiveSettingsStore and saved there when EventBus delivers number 9 or
 * 4. validateAndStart sends the title to a server check and posts number 7 when it passes.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.SimpleTextWatcher;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.dialog.LoadingDialog;
import com.netease.cc.common.ui.UITools;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.MyLiveRoomActivity;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.JsonTableHelper;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LiveRoomParamController {
    /**
     * Reused across filter calls, so repeated over-length typing updates one toast instead of
     * creating new ones.
     */
    private Toast toast;
    private TextView roomIdText;
    private TextView channelNameText;
    private View divider;
    private EditText titleInput;
    private ImageView chooseRoomButton;
    private ImageView refreshButton;
    private TextView countText;

    private Random random;
    /**
     * Parsed once in init; when it is null or empty, refresh only logs the click.
     */
    private List<String> titleTemplates;

    public void init(View rootView) {
        titleTemplates = JsonModel.parseArray(JsonTableHelper.getRandomLiveTitle(), String.class);
        random = new Random();
        // Seeds the shared history so refreshRoomInfo shows the saved choice before the user picks
        // another room.
        ChooseSessionHolder.getInstance().channelHistory = LiveSettingsStore.getChannelChoose();
        // Views must be bound before restoreSavedState writes into them.
        bindViews(rootView);
        restoreSavedState();
    }

    private void bindViews(View rootView) {
        roomIdText = (TextView) rootView.findViewById(R.id.tv_room_id);
        channelNameText = (TextView) rootView.findViewById(R.id.tv_channel_name);
        divider = rootView.findViewById(R.id.view_line);
        titleInput = (EditText) rootView.findViewById(R.id.et_room_title);
        chooseRoomButton = (ImageView) rootView.findViewById(R.id.iv_choose_room);
        refreshButton = (ImageView) rootView.findViewById(R.id.btn_title_refresh);
        countText = (TextView) rootView.findViewById(R.id.tv_num);

        // All three views open the same room picker.
        View.OnClickListener clickListener = view -> onChooseRoomClick(view);
        roomIdText.setOnClickListener(clickListener);
        channelNameText.setOnClickListener(clickListener);
        chooseRoomButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(view -> onRefreshClick(view));

        InputFilter titleFilter = new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                // The toast appears only when text is being added while the field already holds
                // exactly 20 characters; the LengthFilter then drops the extra input.
                if (source.length() > 0 && dest.length() == 20) {
                    if (toast == null) {
                        toast = Toast.makeText(AppContext.getInstance(), "开播标题过长哦", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("开播标题过长哦");
                    }
                    toast.show();
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        titleInput.setFilters(new InputFilter[]{titleFilter});
        titleInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        titleInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final int curLen = titleInput.getText().length();
                // Shows the current length against the cap, e.g. "7/20" for seven characters.
                countText.setText(StringUtils.format("%d/20", curLen));
            }
        });
    }

    private static void onChooseRoomClick(View view) {
        // Opens the room list from the activity the application context reports as current, then
        // posts number 10 on the default EventBus.
        MyLiveRoomActivity.start(AppContext.getInstance().currentActivity);
        EventBus.getDefault().post(new ObjectIntHolder(10));
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/LiveRoomParamController", "onClick", "97",
                view);
    }

    private void onRefreshClick(View view) {
        if (titleTemplates == null || titleTemplates.isEmpty()) {
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/LiveRoomParamController", "onClick",
                    "106", view);
            return;
        }
        // nextInt(size) returns an index from 0 to size - 1, so with 3 templates it returns 0, 1
        // or 2.
        final int randomId = random.nextInt(titleTemplates.size());
        final String title = titleTemplates.get(randomId);
        final String replacedTitle;
        // Every occurrence of the placeholder 用户昵称 is replaced by the user's nickname.
        if (title.contains("用户昵称")) {
            replacedTitle = title.replace("用户昵称", UserSettings.getUserNickName());
        } else {
            replacedTitle = title;
        }
        // setText goes through the field's filters, so a template longer than 20 characters after
        // replacement is cut to 20, and the text watcher updates the counter.
        titleInput.setText(replacedTitle);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/LiveRoomParamController", "onClick", "106",
                view);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done and unspecified actions are consumed by returning true; other actions fall through
        // to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (v.getId() == R.id.et_room_title) {
                final int len = titleInput.getText().toString().length();
                // Puts the cursor at the end of the text, and min keeps the index within the
                // 20-character cap.
                titleInput.setSelection(Math.min(len, 20));
            } else {
                SoftKeyboardListener.hideSoftKeyboard(titleInput);
            }
            return true;
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    private void restoreSavedState() {
        final String savedTitle = LiveSettingsStore.getLiveTitle();
        // A null or empty saved title leaves the field unchanged, so fillDefaultTitle can supply a
        // default later.
        if (savedTitle != null && !"".equals(savedTitle)) {
            titleInput.setText(savedTitle);
        }
        final ChannelHistoryModel savedChoose = LiveSettingsStore.getChannelChoose();
        // Without a saved choice, the room id, divider and channel name stay as laid out.
        if (savedChoose != null) {
            roomIdText.setText("" + savedChoose.roomId);
            divider.setVisibility(View.VISIBLE);
            channelNameText.setText(savedChoose.channelName);
        }
    }

    /**
     * The dialog is shown before the check and dismissed on a network error or a rejected title. An
     * empty id in data (no rule matched) means the title passed, and event 7 is posted for the next
     * step.
     */
    public void validateAndStart(final LoadingDialog loadingDialog) {
        Logger.info("TAG_LIVE_SETTING", "checkValidateTitleAndOpenLive");
        loadingDialog.show();
        Logger.info("ProgressLoading", "正在加载中原因 checkValidateTitle");
        // The title is read when the request is sent, so later edits do not affect this check.
        HttpRequestUtil.submitFeedback(getTitle(), new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int retcode) {
                handleResponse((JSONObject) response, retcode);
            }

            @Override
            public void onError(Exception e, int retcode) {
                Logger.info("TAG_LIVE_SETTING", "validateWord-->" + e.toString() + " errorCode:" + retcode);
                loadingDialog.dismissOnError();
            }

            public void handleResponse(JSONObject response, int retcode) {
                Logger.info("TAG_LIVE_SETTING", "validateWord-->" + response.toString());
                JSONObject data = response.optJSONObject("data");
                // A response without a data object is handled like a network error.
                if (data == null) {
                    loadingDialog.dismissOnError();
                    return;
                }
                String feedbackId = data.optString("id");
                if (StringUtils.isEmpty(feedbackId)) {
                    Logger.info("TAG_LIVE_SETTING", "标题检验合法 开始直播 ");
                    // On success the dialog is not dismissed here.
                    EventBus.getDefault().post(new ObjectIntHolder(7));
                } else {
                    loadingDialog.dismiss();
                    UITools.showToast(AppContext.getInstance(),
                            AppResHelper.getString(R.string.title_un_validate), Toast.LENGTH_SHORT);
                    Logger.info("TAG_LIVE_SETTING", "标题违规");
                }
            }
        });
    }

    public void fillDefaultTitle() {
        String title = titleInput.getText().toString();
        if ("".equals(title)) {
            // Only an exactly empty field gets the nickname followed by 的直播间; any existing text,
            // even spaces, is kept.
            title = StringUtils.format("%s的直播间", UserSettings.getUserNickName());
            titleInput.setText(title);
        }
    }

    /**
     * Runs on the main thread, so it can write to the EditText directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ObjectIntHolder holder) {
        switch (holder.number) {
            case 9:
                // Number 9 saves the title currently in the field.
                LiveSettingsStore.setLiveTitle(titleInput.getText().toString());
                break;
            case 4:
                // Number 4 carries the new title as a String in tag; it passes through the filters
                // first, so the saved value is what the field actually holds.
                titleInput.setText((String) holder.tag);
                LiveSettingsStore.setLiveTitle(titleInput.getText().toString());
                Log.debug("TAG_LIVE_SETTING", "LiveRoomParamController updateTitle title = " + (String) holder.tag, true);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshRoomInfo() {
        // Does nothing until the shared session holder has a channel history.
        if (ChooseSessionHolder.getInstance().channelHistory != null) {
            roomIdText.setText("" + ChooseSessionHolder.getInstance().channelHistory.roomId);
            divider.setVisibility(View.VISIBLE);
            channelNameText.setText(ChooseSessionHolder.getInstance().channelHistory.channelName);
        }
    }

    public String getTitle() {
        return titleInput.getText().toString();
    }
}
