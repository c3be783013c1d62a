/*
 * Screen for choosing which group is the fans group, backed by the FansGroupManager singleton.
 * onCreate shows either the empty layout or the cached group list, registers this activity as the
 * manager's list listener and asks for a fresh list; onGroupListUpdated and onGroupListTimeout
 * report the result. Adapter callbacks route through setFans, which shows a loading dialog, sends
 * the change and on success refetches the fans group and the list. A second button opens the app
 * for the package checked in openCcApp, or a web page when it is not installed.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.widget.dialog.LoadingDialog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.adapter.GroupListAdapter;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import im.yixin.sdk.util.DevicesUtils;

public class FansGroupSettingActivity extends BaseFragmentActivity implements View.OnClickListener, GroupListAdapter.GroupActionListener, FansGroupManager.GroupListListener {

    /**
     * Null until initGroupList runs; onGroupListUpdated uses null to know the list layout has not
     * been built yet.
     */
    private GroupListAdapter groupAdapter;
    /**
     * Shown by setFans and closed by list updates, timeouts and errors.
     */
    private LoadingDialog loadingDialog;

    private TextView fansStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_group_setting);
        findViewById(R.id.btn_top_back).setOnClickListener(this);
        findViewById(R.id.tv_open_cc).setOnClickListener(this);
        fansStateView = (TextView) findViewById(R.id.tv_state_fans);
        // The cached list decides the first layout; the request sent below may change it once its
        // update arrives.
        if (FansGroupManager.getInstance().hasGroupList()){
            findViewById(R.id.layout_empty).setVisibility(View.GONE);
            findViewById(R.id.layout_group_list).setVisibility(View.VISIBLE);
            initGroupList();
        }else {
            findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_group_list).setVisibility(View.GONE);
        }
        FansGroupManager.getInstance().setGroupListListener(this);
        loadingDialog = new LoadingDialog(this);
        // The list is requested last, so the listener and the dialog already exist when its
        // callbacks run.
        FansGroupManager.getInstance().requestGroupList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops later list results from reaching this destroyed activity.
        FansGroupManager.getInstance().setGroupListListener((FansGroupManager.GroupListListener) null);
    }

    private void initGroupList() {
        // The status label reflects the manager's hasFansGroup flag at the moment the list is
        // built.
        fansStateView.setText(AppResHelper.getString(FansGroupManager.getInstance().hasFansGroup ? R.string.txt_has_set_fans : R.string.txt_not_set_fans));

        RecyclerView groupListView = (RecyclerView) findViewById(R.id.list_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppContext.getInstance());
        groupListView.setLayoutManager(linearLayoutManager);

        // Both callers check hasGroupList before this runs, so the adapter is built from a model
        // the manager reports as present.
        groupAdapter = new GroupListAdapter(FansGroupManager.getInstance().getGroupListModel().getData().getGroup_list());
        // This activity receives the adapter's fans and group change callbacks.
        groupAdapter.setProfileAdapter(this);

        groupListView.setAdapter(groupAdapter);


    }

    @Override
    public void onFanGroupChanged(String gid) {
        setFans(gid, true);
    }

    @Override
    public void onGroupChanged(String gid) {
        setFans(gid, false);
    }

    /**
     * fansSet is true from onFanGroupChanged and false from onGroupChanged. It is passed to the
     * success handler, which shows the has-set text when it is false and the not-set text when it
     * is true.
     */
    private void setFans(String gid, final boolean fansSet) {
        loadingDialog.show();
        Log.debug("TAG_DEBUG_FANS", "onTcpFans id = " + gid, false);
        Logger.error("ProgressLoading", "正在加载中原因 onTcpFans");
        FansGroupManager.getInstance().setGroupToFans(gid, new TcpResponseHandler() {

            @Override
            public void onResponse(String cid, short sid, short cmd, JsonData jsonData) {
                Log.debug("TAG_DEBUG_FANS", "onSetFansG = " + jsonData.mJsonData.toString(), false);

                // 0 is success and 90 means the user lacks the group-admin role. Any other code is
                // toasted with its number, so 5 gives a message ending in code:5. A reply with no
                // result field reads as 0 through optInt and takes the success branch.
                int result = jsonData.mJsonData.optInt("result");
                switch (result) {
                    case 0: //成功
                        // The label change and follow-up requests are posted to the main thread.
                        // Success leaves the dialog open; requestGroupList leads to
                        // onGroupListUpdated, which dismisses it.
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fansStateView.setText(AppResHelper.getString(!fansSet ? R.string.txt_has_set_fans : R.string.txt_not_set_fans));
                                FansGroupManager.getInstance().fetchFansGroup(UInfoController.getInstance().uid);
                                FansGroupManager.getInstance().requestGroupList();
                            }
                        });

                        break;
                    case 90: //提示非群管无权限
                        showError(AppResHelper.getString(R.string.tips_not_role_to_set_fans));
                        break;
                    default:
                        showError("设置粉丝群失败，code:"+result);
                        break;
                }

            }

            @Override
            public void onTimeout(String cid, short sid, short cmd) {
                super.onTimeout(cid, sid, cmd);
                // A timeout switches the dialog to its error state instead of showing a toast.
                loadingDialog.showError();
                Log.debug("TAG_DEBUG_FANS", "onTcpFans onTimeout ", false);
            }
        });
    }

    @Override
    public void onGroupListUpdated() {
        Log.debug("TAG_DEBUG_FANS", "onGroupList", false);
        // The adapter is updated on the main thread; a list that arrives when none was cached
        // builds it and shows the list layout. Errors from the model getters or the adapter are
        // printed instead of crashing.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FansGroupManager.getInstance().hasGroupList()){
                        if (groupAdapter == null) {
                            findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            findViewById(R.id.layout_group_list).setVisibility(View.VISIBLE);
                            initGroupList();
                        } else {
                            groupAdapter.setItems(FansGroupManager.getInstance().getGroupListModel().getData().getGroup_list());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is dismissed at once, possibly before the posted list update has run.
        loadingDialog.dismiss();

    }

    @Override
    public void onGroupListTimeout() {
        // A failed list request takes the same error path as a failed fans change.
        showError("群列表请求失败");
        Log.debug("TAG_DEBUG_FANS", "onGroupListTimeOut", false);
    }

    private void showError(final String text) {
        // The dialog is closed in its error state first; only the toast is posted to the main
        // thread.
        loadingDialog.dismissOnError();
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                UITools.showToast(AppContext.getInstance(), text, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_back:
                finish();
                break;
            case R.id.tv_open_cc:
                openCcApp();
                break;
        }
        // Every click is recorded, including ids not handled above.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/FansGroupSettingActivity", "onClick", "163", v);
    }

    private void openCcApp() {
        // If the package is installed, its launch intent starts it; otherwise a VIEW intent opens
        // a fixed web address in whatever app handles it.
        if (DevicesUtils.isAppInstalled(AppContext.getInstance(), "com.netease.cc")) {
            Intent intent = AppContext.getInstance().getPackageManager().getLaunchIntentForPackage("com.netease.cc");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://live.example/m/");
            intent.setData(content_url);
            startActivity(intent);

        }
    }

}
