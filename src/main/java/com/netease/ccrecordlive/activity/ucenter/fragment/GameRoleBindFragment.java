/*
 * Settings page built on SettingsBaseFragment with a UCenterController presenter, which it keeps
 * so it can refresh the page on every resume. Each onResume refreshes the fans item, asks
 * FansBadgeController for the current uid's badge info, and requests user info over HTTP. The
 * request's outcome reaches listeners only as a GameRoleBindEvent posted on the default EventBus.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.google.gson.Gson;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditBase;
import com.netease.ccrecordlive.activity.ucenter.controller.UCenterController;
import com.netease.ccrecordlive.activity.ucenter.event.GameRoleBindEvent;
import com.netease.ccrecordlive.activity.ucenter.model.GameRoleBindInfo;
import com.netease.ccrecordlive.controller.fans.FansBadgeController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GameRoleBindFragment extends SettingsBaseFragment {

    public static GameRoleBindFragment newInstance() {
        return new GameRoleBindFragment();
    }

    /**
     * Set in createPresenter, which the base class calls from onViewCreated. It is null until
     * then.
     */
    private UCenterController presenter;

    @Override
    protected ProfileEditBase createPresenter() {
        presenter = new UCenterController(getContext());
        return presenter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against a resume that happens before the base class has created the presenter.
        if (presenter != null) {
            presenter.updateFansItem();
        }

        // Uses the uid held by UInfoController at the moment of resume, so each resume queries for
        // whichever user is current then.
        FansBadgeController.getInstance().queryBadgeInfo(UInfoController.getInstance().uid);

        HttpRequestUtil.requestUserInfo(new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                JSONObject json = (JSONObject) response;
                parseResponse(json, id);
            }

            @Override
            public void onError(Exception e, int id) {
                EventBus.getDefault().post(new GameRoleBindEvent(null));
            }

            // A GameRoleBindInfo is parsed from the data string only when id is 200 and code
            // equals ok, ignoring case. Any other reply posts an event carrying null, as onError
            // does, so subscribers must read a null payload as failure.
            public void parseResponse(JSONObject json, int id) {
                if (id == 200 && "ok".equalsIgnoreCase(json.optString("code"))) {
                    GameRoleBindInfo gameInfoEntity = new Gson().fromJson(json.optString("data"), GameRoleBindInfo.class);
                    EventBus.getDefault().post(new GameRoleBindEvent(gameInfoEntity));
                }else {
                    EventBus.getDefault().post(new GameRoleBindEvent(null));
                }
            }
        });
    }
}
