/*
 * Switch row that toggles automatic playback on the server. bind reuses the parent holder's
 * rendering and adds a click handler that flips the switch at once, clears the red point, and
 * sends the opposite of the cached playbackInfo.switchX through UInfoController. The reply decides
 * the final state. A 200, ok reply with data replaces the cached info and the switch follows it;
 * any other outcome resets the switch from the unchanged cached value and shows a toast.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.view.View;

import com.netease.cc.common.log.Logger;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.uinfo.model.CMLiveAutoPlayBackInfo;

import org.json.JSONObject;

public class PlayBackSwitchItemHolder extends TextRedPointSwitchViewHolder {

    @Override
    public void bind(final UCenterSettingEntity data) {
        super.bind(data);

        // Set on every bind, replacing the listener left from the holder's previous row.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip flag is cleared on any click, even when no playback info is loaded yet.
                AppSettings.setNeedShowUserPlaybackItemTip(false);

                CMLiveAutoPlayBackInfo info = UInfoController.getInstance().playbackInfo;
                // Without cached info there is nothing to invert, so the click changes nothing
                // else but is still logged.
                if (info == null) {
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/holder/PlayBackSwitchItemHolder", "onClick", "31", v);
                    return;
                }

                // Optimistic update: the switch and the red point change before the server
                // answers.
                boolean isSelected = switchView.isSelected();
                switchView.setSelected(!isSelected);
                data.showReadPoint = false;
                redPointView.setVisibility(View.GONE);

                int switchValue = UInfoController.getInstance().playbackInfo.switchX;
                // Example: a cached value of 1 sends 0, and a cached 0, or any other value, sends
                // 1.
                switchValue = (switchValue == 1) ? 0 : 1;

                UInfoController.getInstance().fetchPlaybackSwitch(switchValue, new JwtCallback() {
                    @Override
                    public void onFailure(Exception e, int errorCode) {
                        Logger.warn("UInfoController", "fetchUpdateUserPlaybackSwitch error errorCode=" + errorCode + "  response=" + response, e);

                        // The cached info is not changed on failure, so reselecting from it undoes
                        // the optimistic flip. For example, cached 1 turns the switch back on and
                        // shows the close-failure toast.
                        if (UInfoController.getInstance().playbackInfo != null) {
                            ToastUtil.showToast(switchView.getContext(), (UInfoController.getInstance().playbackInfo.switchX == 1) ? "关闭失败" : "开启失败", 0);
                            switchView.setSelected(UInfoController.getInstance().playbackInfo.switchX == 1);
                            data.switchX = (UInfoController.getInstance().playbackInfo.switchX == 1);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject object, int errorCode) {
                        // A non-200 code takes the same rollback path as onFailure.
                        if (200 != errorCode) {
                            Logger.debug("UInfoController", "fetchUpdateUserPlaybackSwitch response=" + object);
                            if (UInfoController.getInstance().playbackInfo != null) {
                                ToastUtil.showToast(switchView.getContext(), (UInfoController.getInstance().playbackInfo.switchX == 1) ? "关闭失败" : "开启失败", 0);
                                switchView.setSelected(UInfoController.getInstance().playbackInfo.switchX == 1);
                                data.switchX = (UInfoController.getInstance().playbackInfo.switchX == 1);
                            }
                            return;
                        }

                        JSONObject json = object.optJSONObject("data");

                        // Only this path replaces the cached info, parsed from the data object.
                        // The switch and data.switchX are then synced to the new cached value.
                        if (object.optString("code").equalsIgnoreCase("ok") && json != null) {
                            UInfoController.getInstance().playbackInfo = JsonModel.parseObject(json, CMLiveAutoPlayBackInfo.class);

                            switchView.setSelected(UInfoController.getInstance().playbackInfo.switchX == 1);
                            data.switchX = (UInfoController.getInstance().playbackInfo.switchX == 1);

                        }else {
                            // A reply without ok, or with no data object, also rolls back to the
                            // cached state.
                            Logger.debug("UInfoController", "fetchUpdateUserPlaybackSwitch response=" + object);
                            if (UInfoController.getInstance().playbackInfo != null) {
                                ToastUtil.showToast(switchView.getContext(), (UInfoController.getInstance().playbackInfo.switchX == 1) ? "关闭失败" : "开启失败", 0);
                                switchView.setSelected(UInfoController.getInstance().playbackInfo.switchX == 1);
                                data.switchX = (UInfoController.getInstance().playbackInfo.switchX == 1);
                            }
                        }
                    }
                });
                // Logged once per click, right after the request is sent and before any reply
                // arrives.
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/holder/PlayBackSwitchItemHolder", "onClick", "31", v);
            }
        });
    }
}
