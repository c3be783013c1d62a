/*
 * Runs the flow after login that sends the streamer to either the channel chooser or the stream
 * parameter page. launchEntry stores the calling activity and a finish flag in static fields, then
 * loads user data on a pool thread. That step asks the server for the user's live roles, and the
 * role response calls routeAfterLogin. routeAfterLogin picks the page from the role check and any
 * stored channel choice. The page is started on the main thread, then the stored activity is
 * finished if that was requested, and the static state is cleared.
 */
package com.netease.ccrecordlive.activity.main;

import android.app.Activity;
import android.content.Intent;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ConfigManager;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.OnlineDataManager;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.upload.LogFileUploader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.ChooseActivity;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.fans.FansBadgeController;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.resource.ResourceController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

public class LiveEntryHelper {


    /**
     * Activity passed to launchEntry; it is kept only until a target page has been opened, then
     * set back to null.
     */
    private static Activity currentActivity;

    /**
     * Whether finishAndReset should finish currentActivity; it is set on each launchEntry call and
     * reset together with currentActivity.
     */
    private static boolean finishOnExit;

    /**
     * Falls back to a fixed literal name when StringUtils.isEmpty reports the app_name resource
     * string as empty.
     */
    public static String getAppName() {
        String name = AppResHelper.getString(R.string.app_name,new Object[0]);
        if (StringUtils.isEmpty(name)) {
            return "CC手游开播";
        }
        return name;
    }

    /**
     * 登录成功
     */
    public static void routeAfterLogin() {
        final String tag = "TAG_CHOOSE_CHANNEL";

        // This method only reads state and decides; both page starts below are posted through
        // MainThreadHandler.
        Log.debug(tag, "登陆成功 ccid " + UInfoController.getInstance().ccid + " uid " + UInfoController.getInstance().uid
                + " eid " + UInfoController.getInstance().eid + " urs " + UInfoController.getInstance().urs, true);

        //开播角色无权限
        if (!LiveRoleController.getInstance().hasLiveRoles()) {
            // Without any live role the stored channel choice is not consulted at all; the user
            // goes straight to parameter config, where a room is to be created.
            Log.debug(tag, "没有权限 进入开播参数配置页,准备创建房间", true);
            openParameterConfig();
            return;
        }

        //选择开播频道
        ChannelHistoryModel channelHistoryModel;

        // A channel chosen earlier inside this app, read back from LiveSettingsStore; null means
        // none has been chosen yet.
        channelHistoryModel = LiveSettingsStore.getChannelChoose();
        if (channelHistoryModel != null) {
            Log.debug(tag, "有权限 本APP内选择了开播频道,进入参数配置页", true);

            //开播频登陆成功后，初始化房间
            ChooseSessionHolder.getInstance().channelHistory = channelHistoryModel;
            // Runs after the stored channel has been placed in ChooseSessionHolder and before the
            // parameter page is opened.
            LiveRoleController.getInstance().initRoomController();

            openParameterConfig();
            return;
        }

        //进入App内的频道选择页
        Log.debug(tag, "有权限 但没有 在本APP内选择了开播频，准备选择...", true);
        // Roles exist but no channel is stored, so the user has to pick one in ChooseActivity.
        openChannelChoose();
    }

    /**
     * Runs on the ThreadPool thread started by launchEntry. The fans group, group list and badge
     * requests for the current uid and the resource release are issued first. Routing waits only
     * on the live-role reply from requestLiveRole.
     */
    private static void loadUserData() {
        FansGroupManager.getInstance().fetchFansGroup(UInfoController.getInstance().uid);
        FansGroupManager.getInstance().requestGroupList();
        FansBadgeController.getInstance().queryBadgeInfo(UInfoController.getInstance().uid);
        ResourceController.getInstance().release();

        // Issued before the network check below, so the network state does not gate the routing
        // request.
        requestLiveRole();

        // Online data, the server's settings and the log upload run only when the network is up.
        // The upload is posted to the main thread 3000 ms later.
        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            OnlineDataManager.getInstance().requestOnlineData();
            ConfigManager.getInstance().loadConfig();
            //延迟3秒上传一次日志
            MainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogFileUploader.uploadLogs();
                }
            }, 3000);
        }
    }

    /**
     * On a response, routeAfterLogin runs whatever errorReason or data came back. On a timeout
     * only the base handling and an error log run, so no page opens and currentActivity and
     * finishOnExit keep their values.
     */
    private static void requestLiveRole() {
        LiveRoleController.getInstance().requestMyLiveRole(new TcpResponseHandler(){
            @Override
            public void onResponse(String errorReason, short sid, short cid, JsonData jsonData) {
                routeAfterLogin();
            }

            @Override
            public void onTimeout(String errorReason, short sid, short cid) {
                super.onTimeout(errorReason, sid, cid);
                Log.e("TAG_CHOOSE_CHANNEL", "reqMyLiveRole onTimeout", true);
            }
        });
    }

    /**
     * 打开开播参数配置
     */
    private static void openParameterConfig() {
        // The page is started from AppContext's current activity, not from the one stored by
        // launchEntry; the stored one is finished afterwards only if finishOnExit was set.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().currentActivity.startActivity(new Intent(AppContext.getInstance().currentActivity, ParameterConfigActivity.class));
                finishAndReset();
            }
        });
    }

    /**
     * 打开游戏频道选择
     */
    private static void openChannelChoose() {
        // Same main-thread start and reset as openParameterConfig, but targeting ChooseActivity.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().currentActivity.startActivity(new Intent(AppContext.getInstance().currentActivity, ChooseActivity.class));
                finishAndReset();
            }
        });
    }

    /**
     * Finishes the stored activity only when launchEntry asked for it, then clears both fields so
     * a later flow cannot finish a stale activity.
     */
    private static void finishAndReset(){
        if(finishOnExit && currentActivity!=null){
            currentActivity.finish();
        }
        //重置
        currentActivity = null;
        finishOnExit = false;
    }

    /**
     * 进入开播流程
     * @param activity 当前activity
     * @param finish 开播流程结束后，是否由开播流程结束当前的activity
     */
    public static void launchEntry(Activity activity,boolean finish){
        // Both fields are written before the background work starts, because finishAndReset reads
        // them when the page opens. A second call made before routing completes overwrites them.
        currentActivity = activity;
        finishOnExit = finish;
        ThreadPool.executeSingle(new Runnable() {
            @Override
            public void run() {
                loadUserData();
            }
        });
    }

}
