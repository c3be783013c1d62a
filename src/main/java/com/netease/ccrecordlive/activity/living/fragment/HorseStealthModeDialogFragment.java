/*
 * Shows a fixed-size, centered dialog telling the viewer that a user's mount is in stealth mode,
 * with the details fetched over TCP for that user. show() puts the uid and the source list into
 * the arguments and opens the dialog on the current top activity. onViewCreated finds the views,
 * reads the arguments in initParam and then sends the request. The response is parsed into info
 * inside the callback, and the views are updated through MainThreadHandler. Confirm dismisses the
 * dialog and opens info's redirect URL in a web dialog; close only dismisses.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.rx.RxSupportFragment;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坐骑隐身模式
 */
public class HorseStealthModeDialogFragment extends RxSupportFragment implements View.OnClickListener {
    private static final String TAG = "HorseStealthModeDialogFragment";

    private TextView tvTitle;
    private TextView tvTip;
    private TextView btnConfirm;

    /**
     * Parsed server data; it is null until a successful response arrives, and jumpToHorseCenter
     * does nothing while it is null.
     */
    private StealthModeInfo info;
    /**
     * Target user id; it stays 0 when the arguments are missing, which stops the request.
     */
    private int uid;
    /**
     * Source list used to word the tip. It defaults to CHAT, but initParam overwrites it; a
     * missing key gives null, and getFromName then falls back to the chat name.
     */
    private From from = From.CHAT;
    private static final String KEY_UID = "uid";
    private static final String KEY_FROM = "from";

    public enum From {
        CHAT, NOBLE_LIST, RANK_LIST, USER_LIST, SPEAKER_LIST
    }

    /**
     * Does nothing when the current activity is not a FragmentActivity, because the dialog needs
     * that activity's support FragmentManager.
     */
    public static void show(int uid, From from) {
        Activity topActivity = AppContext.getInstance().currentActivity;
        if (!(topActivity instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) topActivity;
        HorseStealthModeDialogFragment f = new HorseStealthModeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UID, uid);
        // The enum is stored as a Serializable and cast back in initParam.
        bundle.putSerializable(KEY_FROM, from);
        f.setArguments(bundle);
        FragmentDialogUtils.showDialogWithDefaults(activity, activity.getSupportFragmentManager(), f);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CCActiveDialog);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // The window is a fixed 300 by 281 dp box, converted to pixels, with a transparent
            // background so only the layout's own shape shows.
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout(
                    DisplayUtils.dpToPx(AppContext.getInstance(), 300.0F),
                    DisplayUtils.dpToPx(AppContext.getInstance(), 281.0F));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_horse_stealth_mode_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        tvTip = view.findViewById(R.id.tv_tip);
        tvTitle = view.findViewById(R.id.tv_title);
        // initParam must run first, because requestStealthModeInfo checks the uid it sets.
        initParam();
        requestStealthModeInfo();
    }

    private void initParam() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Logger.error(TAG, "initParam error");
            return;
        }
        uid = arguments.getInt(KEY_UID);
        from = (From) arguments.getSerializable(KEY_FROM);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // Confirm dismisses this dialog first and then opens the web dialog from the top
            // activity.
            FragmentDialogUtils.dismissDialog(this);
            jumpToHorseCenter();

        } else if (v.getId() == R.id.btn_close) {
            FragmentDialogUtils.dismissDialog(this);

        }
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/HorseStealthModeDialogFragment", "onClick",
                "141", v);
    }

    /**
     * Uses the top activity from AppContext instead of this fragment's host. It stops with a log
     * if info has not arrived or that activity is not a FragmentActivity.
     */
    private void jumpToHorseCenter() {
        if (info == null) {
            Logger.error(TAG, "showHorseCenterPage: StealthModeInfo is null");
            return;
        }
        Activity topActivity = AppContext.getInstance().currentActivity;
        if (!(topActivity instanceof FragmentActivity)) {
            Logger.error(TAG, "showHorseCenterPage: topActivity not FragmentActivity");
            return;
        }
        FragmentActivity activity = (FragmentActivity) topActivity;
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogUtil.showFragmentDialog(activity, fm, JsWebDialogFragment
                .newInstance(info.stealth_redirct_url)); // 跳转到坐骑中心
    }

    private void requestStealthModeInfo() {
        Logger.info(TAG, "请求坐骑隐身模式数据");
        // A uid of 0 or less, including the unset default, sends nothing, so the dialog keeps the
        // texts from its layout.
        if (uid <= 0) {
            Logger.error(TAG, "requestStealthModeInfo: uid error");
            return;
        }

        JsonData jsonData = new JsonData();
        try {
            // A JSONException here abandons the request after logging it.
            jsonData.mJsonData.put("uid", uid);
        } catch (JSONException e) {
            Logger.info(TAG, e);
            return;
        }

        // Both callbacks check the same service and command pair that is sent here, so calls to
        // this handler for any other pair are ignored.
        TcpHelper.getInstance().send(TAG, (short) 3, (short) 51, jsonData, true,
                new TcpResponseHandler() {
                    @Override
                    public void onResponse(String tag, short sid, short cid, JsonData data) {
                        if (sid == 3 && cid == 51) {
                            Logger.info(tag, String.format("收到坐骑隐身模式数据: %s", data));
                            handleStealthModeResponse(data);
                        }
                    }

                    @Override
                    public void onTimeout(String tag, short sid, short cid) {
                        if (sid == 3 && cid == 51) {
                            Logger.error(tag, "请求坐骑隐身模式数据超时");
                        }
                    }
                });
    }

    private void handleStealthModeResponse(JsonData data) {
        // optInt with a default of -1 makes a missing result count as failure; only a result of 0
        // goes on.
        if (data.mJsonData != null && data.mJsonData.optInt("result", -1) == 0) {
            JSONObject jsonObject = data.mJsonData.optJSONObject("data");
            if (jsonObject == null) {
                Logger.error(TAG, String.format("请求坐骑隐身模式数据错误: %s", data));
                return;
            }
            // info is set before the post, so a confirm click can use it even before the views are
            // updated; a parse failure leaves it null.
            info = JsonModel.parseObject(jsonObject, StealthModeInfo.class);
            if (info == null) {
                Logger.error(TAG, String.format("请求坐骑隐身模式解析错误: %s", data));
                return;
            }

            // The view changes are posted through MainThreadHandler; the null checks inside guard
            // fields that may not be set when the runnable runs.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (info == null) {
                        Logger.error(TAG, "onRecvStealthModeInfo: mStealthModeInfo is null");
                        return;
                    }
                    if (tvTitle != null && StringUtils.isNotEmpty(info.title)) {
                        tvTitle.setText(info.title);
                    }
                    if (tvTip != null) {
                        // The tip joins getFromName() and priority_name into a fixed sentence; a
                        // null priority_name is printed as the word null by String.format.
                        tvTip.setText(String.format("%s隐身，%s特权专属", getFromName(), info.priority_name));
                        tvTip.setVisibility(View.VISIBLE);
                    }
                    if (btnConfirm != null) {
                        // Confirm is disabled when uid equals the value parsed from
                        // UserSettings.getLoginUid(); otherwise it is enabled.
                        btnConfirm.setEnabled(StringUtils.toInt(UserSettings.getLoginUid()) == uid ? false : true);
                        // An empty or missing button_msg falls back to the default label.
                        btnConfirm.setText(StringUtils.isNotEmpty(info.button_msg) ? info.button_msg : "如何获得");
                    }
                }
            });
        } else {
            Logger.error(TAG, String.format("请求坐骑隐身模式数据错误: %s", data));
        }
    }

    /**
     * Maps each source list to its display name; a null from returns the chat name.
     */
    private String getFromName() {
        if (from != null) {
            switch (from) {
                case CHAT:
                    return "公屏";

                case NOBLE_LIST:
                    return "贵宾席";

                case RANK_LIST:
                    return "贡献榜";

                case USER_LIST:
                    return "观众席";

                case SPEAKER_LIST:
                    return "麦序列表";
            }
        }
        return "公屏";
    }

    /**
     * Filled by JsonModel.parseObject from the response's data object; stealth_redirct_url is the
     * page that confirm opens.
     */
    public static class StealthModeInfo extends JsonModel {
        String title;
        String button_msg;
        String priority_name;
        String stealth_redirct_url;
    }
}
