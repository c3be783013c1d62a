/*
 * Edits the current user's nickname in a single text field and sends the change to the server.
 * bindRecyclerView finds the field and attaches this controller as its TextWatcher; register then
 * subscribes to the event bus and fills the field from the cached user info, so binding must come
 * first or the field stays empty. Every text change posts whether saving is allowed, and a
 * NICKNAME_CLICK_ON_SAVE event runs validation and then the update request. The request callbacks
 * post messages to a Handler, which runs success or failure handling on the looper of the thread
 * that created this controller.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEvent;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEventType;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.uinfo.UserDetailInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NicknameEditController extends ProfileEditBase implements TextWatcher {


    /**
     * Set only in bindRecyclerView; every reader checks it for null, so calls made before binding
     * do nothing or see empty input.
     */
    private EditText nicknameInput;
    /**
     * 记录已保存的昵称
     */
    private String savedNickname;

    public NicknameEditController(Context context) {
        super(context);
    }

    /**
     * No list is used here, because this controller works on a single EditText, so no adapter is
     * made.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return null;
    }

    /**
     * Overrides the base binding without calling super, so only the nickname field is looked up
     * and watched.
     */
    @Override
    public void bindRecyclerView(View root) {
        nicknameInput = root.findViewById(R.id.et_nickname);
        nicknameInput.addTextChangedListener(this);
    }

    @Override
    public void register() {
        EventBusHelper.register(this);
        loadNickname();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Only the save-click event type is handled; other UCenterEvent types reach this method and
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UCenterEvent se) {

        switch (se.type) {
            case NICKNAME_CLICK_ON_SAVE:
                saveNickname();
                break;
        }
    }

    //============================== 昵称相关 ==============================

    private void loadNickname() {
        // savedNickname becomes null when no user info is cached. setText also fires
        // onTextChanged, so the save state is posted again for the filled text, and then the
        // cursor moves to the end.
        UserDetailInfo userInfo = UInfoController.getInstance().userDetailInfo;
        savedNickname = userInfo == null ? null : userInfo.nickname;

        if (savedNickname != null && nicknameInput != null) {
            nicknameInput.setText(savedNickname);
            nicknameInput.setSelection(nicknameInput.getText().length());
        }
    }

    /**
     * The checks run in this order: missing field, blank trimmed text (shown as a message with a
     * retry action), then canSave, and only after all three the server update.
     */
    private void saveNickname() {
        if (nicknameInput == null) {
            Log.e("TAG_UCENTER", "onSave > editor is null", true);
            return;
        }

        String nickname = getInputNickname();

        if (StringUtils.isBlank(nickname)) {
            showMessageWithAction(AppResHelper.getString(R.string.message_nickname_null), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryLastAction();
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/controller/NicknameEditController",
                            "onClick", "129", view);
                }
            });
            return;
        }

        // Example: with a saved name of "abc", the input " abc " trims to "abc", which equals the
        // saved name, so nothing is sent.
        if (!canSave()) {
            Log.e("TAG_UCENTER", "onSave > save not enabled", true);
            return;
        }

        updateNickname(nickname);
    }

    private void updateNickname(final String nickname) {
        if (nickname == null) {
            Log.e("TAG_UCENTER", "onUpdateNickname > nickname extra is null, return", true);
            return;
        }

        Log.debug("TAG_UCENTER", String.format("onUpdateNickname > on save nickname: %s", nickname), true);
        showLoading(AppResHelper.getString(R.string.text_ucenter_saving_nickname));
        UInfoController.getInstance().updateMyNickname(nickname, new TcpResponseHandler() {
            @Override
            public void onResponse(String cid, short sid, short cmd, JsonData result) {
                Log.debug("TAG_UCENTER", "", true);
                // A missing result field counts as -1 and takes the failure path; only 0 counts as
                // success.
                int code = result.mJsonData.optInt("result", -1);

                if (code == 0) {
                    handler.sendEmptyMessage(MSG_NICKNAME_UPDATE_SUCCEED);
                } else {
                    String reason = result.mJsonData.optString("reason", "");
                    // The code goes in arg1 and the reason text in obj, and onUpdateFailed
                    // receives both through handleMessage; a missing reason becomes an empty
                    // string.
                    handler.obtainMessage(MSG_NICKNAME_UPDATE_FAILED, code, 0, reason).sendToTarget();
                }
            }

            @Override
            public void onTimeout(String cid, short sid, short cmd) {
                Log.e("TAG_UCENTER", "onUpdateNickname > updateMyNickname onTimeout, return", true);
                // 错误码 1 表示超时
                handler.obtainMessage(MSG_NICKNAME_UPDATE_FAILED, 1, 0, null).sendToTarget();
            }
        });
    }

    /**
     * Requests fresh user info after the change, shows a success toast, hides the loading view and
     * closes the activity.
     */
    private void onUpdateSuccess() {
        UInfoController.getInstance().fetchMyUserInfo();
        UITools.showToastByResId(AppContext.getInstance(), R.string.toast_post_user_info_succeed, Toast.LENGTH_SHORT);
        hideLoading();
        finishActivity();
    }

    private void onUpdateFailed(int code, String reason) {
        hideLoading();

        // 昵称含有屏蔽词
        if (code == 16) {
            showMessageWithAction(AppResHelper.getString(R.string.personal_modify_nick_keyword_filtert), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryLastAction();
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/controller/NicknameEditController",
                            "onClick", "184", view);
                }
            });
            return;
        }

        // 昵称不合法
        if (code == 20) {
            reason = AppResHelper.getString(R.string.text_update_nickname_fail);
        }

        // An empty or null reason falls back to the generic failure text. A timeout (code 1, null
        // reason) therefore shows that text, while code 20 shows the invalid-name text.
        showMessageWithAction(
                TextUtils.isEmpty(reason) ? AppResHelper.getString(R.string.text_ucenter_save_nickname_failure) : reason,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryLastAction();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/controller/NicknameEditController",
                                "onClick", "196", view);
                    }
                });
    }

    //======================= 输入框相关 =======================

    private boolean canSave() {
        // The raw length must be above zero and the trimmed text must differ from savedNickname;
        // with no saved name, any non-empty input passes, because equals(null) is false.
        return (nicknameInput != null) && (nicknameInput.getText().length() > 0) && !getInputNickname().equals(savedNickname);
    }

    private String getInputNickname() {
        return nicknameInput == null ? "" : nicknameInput.getText().toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Posted on every text change with the boolean result of canSave, so listeners can update
        // the save button's state.
        EventBus.getDefault().post(new UCenterEvent(UCenterEventType.NICKNAME_SAVE_BTN_STATE_CHANGED, canSave()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        BehaviorLog.logTextChanged("com/netease/ccrecordlive/activity/ucenter/controller/NicknameEditController", "afterTextChanged",
                "222", this, s);
    }


    //======================= 加载消息Handler =======================

    private static final int MSG_NICKNAME_UPDATE_SUCCEED = 0X6B;
    /**
     * The two what codes only need to differ from each other within this handler.
     */
    private static final int MSG_NICKNAME_UPDATE_FAILED = 0X6C;

    /**
     * Created with the looper of the thread that constructs the controller, so network callbacks
     * become calls on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.e("TAG_UCENTER", "handleMessage > Message is null", true);
                return;
            }

            // Any other what value is ignored. The failure case casts obj to String, which holds
            // for both failure messages sent above, one of which carries null.
            switch (msg.what) {
                case MSG_NICKNAME_UPDATE_SUCCEED: {
                    onUpdateSuccess();
                    break;
                }

                case MSG_NICKNAME_UPDATE_FAILED: {
                    onUpdateFailed(msg.arg1, (String) msg.obj);
                    break;
                }
            }
        }
    };

}
