/*
 * The user center profile screen, built on SettingsBaseFragment, which reloads its data every time
 * it resumes. createPresenter keeps the UCenterPresenter it creates in a field so that onResume
 * can call refresh on it. onResume then queries the fans group for the current uid and requests
 * user info. The outcome of that request is posted as a GameRoleBindEvent on the default EventBus,
 * carrying the parsed binding info on success and null otherwise.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.netease.cc.common.okhttp.callback.JsonCallback;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.ccrecordlive.activity.ucenter.event.GameRoleBindEvent;
import com.netease.ccrecordlive.activity.ucenter.model.GameRoleBindInfo;
import com.netease.ccrecordlive.activity.ucenter.presenter.SettingsPresenter;
import com.netease.ccrecordlive.activity.ucenter.presenter.UCenterPresenter;
import com.netease.ccrecordlive.controller.fans.FansController;
import com.netease.ccrecordlive.controller.uinfo.UserInfoController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 设置个人信息(我的资料)
 */
public class UCenterFragment extends SettingsBaseFragment {

    /**
     * The same object createPresenter returns, kept with its concrete type; it is null until
     * createPresenter runs, which is why onResume checks it.
     */
    private UCenterPresenter presenter2;

    @NonNull
    public static UCenterFragment newInstance() {
        return new UCenterFragment();
    }

    @Override
    protected SettingsPresenter createPresenter() {
        presenter2 = new UCenterPresenter(getContext());
        return presenter2;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter2 != null) {
            presenter2.refresh();
        }

        // 粉丝团查询
        FansController.getInstance().queryFansGroup(UserInfoController.getInstance().uid);
        // 游戏角色查询
        HttpRequestUtil.requestUserInfo(new JsonCallback() {

            public void handleResponse(JSONObject jsonObject, int i) {
                // Success needs both status 200 and a "code" of "ok" in any letter case; the
                // "data" string is then parsed with Gson into GameRoleBindInfo.
                if (i == 200 && "ok".equalsIgnoreCase(jsonObject.optString("code"))) {
                    GameRoleBindInfo info = new Gson().fromJson(jsonObject.optString("data"), GameRoleBindInfo.class);
                    EventBus.getDefault().post(new GameRoleBindEvent(info));
                } else {
                    // Any other status or code posts an event with null info, just as onError
                    // does, so subscribers also hear about failures.
                    EventBus.getDefault().post(new GameRoleBindEvent(null));
                }
            }

            @Override
            public void onError(Exception e, int i) {
                EventBus.getDefault().post(new GameRoleBindEvent(null));
            }

            @Override
            public void onResponse(Object response, int i) {
                // The response is cast to JSONObject and passed to handleResponse, so the success
                // rules live in one place.
                handleResponse((JSONObject) response, i);
            }
        });
    }
}
