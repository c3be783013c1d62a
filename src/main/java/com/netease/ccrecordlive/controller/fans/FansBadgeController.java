/*
 * Keeps one shared controller that fetches the anchor's fan-badge info over TCP and decides
 * whether to prompt for setting the badge. A reply to queryBadgeInfo flows into applyBadgeInfo,
 * which stores the parsed info in badgeInfo, posts an EventBus notice and then runs
 * showBadgeSetDialogIfNeeded. That check shows FanBadgeSetDialog only after setEnabled(true), once
 * the badge info has arrived and when a series of flags and levels allow it. release resets the
 * singleton, and pending query replies then do nothing. createFanBadge hands its reply to the
 * caller's handler, while queryFanBadge ignores its reply.
 */
package com.netease.ccrecordlive.controller.fans;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.controller.SingleCaseBase;
import com.netease.ccrecordlive.controller.fans.dialog.FanBadgeSetDialog;
import com.netease.ccrecordlive.controller.fans.model.FansBadgeInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FansBadgeController extends SingleCaseBase {

    /**
     * Created lazily by getInstance and set back to null by release; the query reply handler
     * checks it to drop replies that arrive after release.
     */
    private static FansBadgeController instance;


    /**
     * 主播的粉丝徽章信息，如果没有设置，则为null
     */
    public FansBadgeInfo badgeInfo;

    /**
     * 是否弹出了徽章修改
     */
    private boolean badgeDialogShown = false;
    /**
     * Gate for showBadgeSetDialogIfNeeded; it starts false, so no prompt appears until
     * setEnabled(true) is called on this instance.
     */
    private boolean enabled = false;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a controller.
     */
    public static FansBadgeController getInstance() {
        if (null == instance) {
            synchronized (FansBadgeController.class) {
                if (null == instance) {
                    instance = new FansBadgeController();
                }
            }
        }
        return instance;
    }

    @Override
    protected void release() {
        // After this, getInstance builds a fresh controller with enabled and badgeDialogShown back
        // at false, and pending queryBadgeInfo replies return early.
        instance = null;
        badgeInfo = null;
    }


    /**
     * The reply is handled asynchronously, so badgeInfo is not updated when this method returns;
     * if building the body throws JSONException, it is printed and nothing is sent.
     */
    public void queryBadgeInfo(String anchorUid) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("anchor_uid", anchorUid);
            TcpHelper.getInstance().send("TAG_QUERY_FANS_BADGE_INFO",
                    (short) -23987, (short) 0x0010, jsonData, true, new TcpResponseHandler() {
                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData
                                mData) {
                            if (null == instance) {
                                return;
                            }
                            Log.debug("TAG_DEBUG_FANS_BADGE", "queryInfo : " + mData.toString());
                            // Any parse failure, including a missing "data" object, is caught and
                            // logged here, so the callback never throws.
                            try {
                                applyBadgeInfo(mData.mJsonData);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("TAG_DEBUG_FANS_BADGE", "徽章信息 parse err", true);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result 0 replaces badgeInfo; any other result keeps the previous value and skips the
     * event and the dialog check.
     */
    private void applyBadgeInfo(JSONObject json) {
        if (json.optInt("result") == 0) {
            Gson gson = new Gson();
            badgeInfo = gson.fromJson(json.opt("data").toString(), FansBadgeInfo.class);

            // Posted after badgeInfo is assigned, so subscribers reacting to value 1 read the new
            // info.
            EventBus.getDefault().post(new ObjectIntHolder(1));

            showBadgeSetDialogIfNeeded();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns at the first failing condition, so the update-checker call runs first and runs on
     * every call, even when the prompt is disabled.
     */
    public void showBadgeSetDialogIfNeeded() {
        UpdateManager updateManager = UpdateManager.getInstance();

        // When the update checker returns true here, the badge prompt gives way for this call and
        // can be shown on a later call.
        if (null != updateManager.updateChecker
                && updateManager.updateChecker.showPendingVersionDialog(false)) {
            return;
        }

        if (!enabled) {
            return;
        }

        if (null == badgeInfo) {
            return;
        }

        if (!AppSettings.isFanBadgeSet(badgeInfo.anchorUid)) {
            return;
        }
        // In-memory guard for this instance; it resets only when release creates a new controller.
        if (badgeDialogShown) {
            return;
        }

        // 检查认证状态
        if (badgeInfo.certificateAnchor != 1) {
            return;
        }

        // Example: curLevel 3 with targetLevel 3 goes on to the state check; curLevel 2 with
        // targetLevel 3 returns without a prompt.
        if (badgeInfo.curLevel >= badgeInfo.targetLevel) {
            if (badgeInfo.state == 0) {
                // If there is no current activity or it is not a FragmentActivity, neither guard
                // is changed, so a later call can still show the prompt.
                if (null != AppContext.getInstance().currentActivity
                        && AppContext.getInstance().currentActivity instanceof FragmentActivity) {
                    // 尝试弹出修改徽章名称提示
                    badgeDialogShown = true;
                    // Both guards are set before the dialog is shown, so a repeated call during
                    // display cannot open a second one.
                    AppSettings.setFanBadgeSet(badgeInfo.anchorUid, false);
                    FragmentDialogUtils.showDialog(((FragmentActivity) AppContext.getInstance().currentActivity).getSupportFragmentManager(), new FanBadgeSetDialog());
                }
            }
        }
    }

    /**
     * The body carries badgename and join_price as strings; a JSONException from building it
     * propagates to the caller, and a null responseHandler means the reply is dropped.
     */
    public void createFanBadge(String badgeName, String joinPrice, final TcpResponseHandler responseHandler) throws JSONException {
        JsonData jsonData = new JsonData();
        jsonData.mJsonData.put("badgename", badgeName);
        jsonData.mJsonData.put("join_price", joinPrice);
        TcpHelper.getInstance().send("TAG_CREATE_FAN_BADGE",
                (short) -23987, (short) 0x0002, jsonData, true, new TcpResponseHandler() {
                    @Override
                    public void onResponse(String tag, short sid, short cid, JsonData mData) {
                        if (null != responseHandler) {
                            responseHandler.onResponse(tag, sid, cid, mData);
                        }
                    }
                });
    }

    /**
     * Sends an empty body under the same tag as createFanBadge but with cid 0x0004; the reply is
     * received and discarded.
     */
    public void queryFanBadge() {
        JsonData jsonData = new JsonData();
        TcpHelper.getInstance().send("TAG_CREATE_FAN_BADGE",
                (short) -23987, (short) 0x0004, jsonData, true, new TcpResponseHandler() {
                    @Override
                    public void onResponse(String tag, short sid, short cid, JsonData mData) {

                    }
                });
    }

}
