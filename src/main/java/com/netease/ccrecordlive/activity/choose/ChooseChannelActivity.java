/*
 * Lists the channels of one room so the user can pick where to go live. ChannelListPresenter does
 * the loading and calls back through the ChannelListView methods. onCreate asks it to read the
 * role data from the intent and check recent-channel status; later it loads more channel groups on
 * pull-up and sub-channels when a group is clicked. Each result becomes RoomDetailItem rows that
 * are appended through updateList. Choosing a channel saves it as the selection and as a recent
 * channel, then either returns result 1 when switching rooms or opens parameter configuration.
 */
package com.netease.ccrecordlive.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.common.ui.TopBarBackAndTitle;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.widget.loading.LoadingOverlay;
import com.netease.cc.widget.pulltorefresh.PullToRefreshBase;
import com.netease.cc.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.adapter.ChooseChannelListAdapter;
import com.netease.ccrecordlive.activity.choose.controller.ChannelListPresenter;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.model.ChannelGroupItem;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.model.ChannelItem;
import com.netease.ccrecordlive.activity.choose.model.RoomDetailItem;
import com.netease.ccrecordlive.activity.choose.model.RoomItem;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;

import java.util.ArrayList;
import java.util.List;

public class ChooseChannelActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2, ChooseChannelListAdapter.ChannelClickListener, ChooseChannelListAdapter.GroupExpandListener, ChannelListPresenter.ChannelListView {

    private PullToRefreshRecyclerView channelList;
    private ChooseChannelListAdapter adapter;
    private ChannelListPresenter presenter;
    /**
     * Set from the KEY_IS_SWITCH_ROOM extra; onChannelClick uses it to choose between returning a
     * result and starting ParameterConfigActivity.
     */
    private boolean isSwitchRoom = false;
    /**
     * Created in onCreate, dismissed and set to null after a sub-channel load or an error, and
     * recreated lazily by onGroupClick.
     */
    private ProgressDialog loadingDialog;
    private LoadingOverlay loadingOverlay;

    @Override
    public void onChannelsLoaded() {
        loadingOverlay.hide();
        Log.info("TAG_CHOOSE_CHANNEL", "onChannelGroupData");
        List<RoomDetailItem> data = new ArrayList<>();
        // Appends a block of rows: a title, a type-2 row for the room's root channel built from
        // rid and rootCid, then the group rows created with 3, the same value used for groups
        // loaded later.
        data.add(RoomDetailItem.createTitle(R.string.str_channel_list, 0));
        RoomDetailItem home = new RoomDetailItem(2);
        home.content = presenter.roleData._roomName;
        home.roomItem = new RoomItem(presenter.roleData._rid, presenter.roleData._rootCid, 0, presenter.roleData._roomName);
        data.add(home);
        // updateList appends these rows after whatever is already listed, such as the
        // recent-channel block, rather than replacing it.
        data.addAll(RoomDetailItem.createGroupChannel(presenter.groups, 3));
        updateList(data);
    }

    @Override
    public void onMoreChannelsLoaded(List<ChannelGroupItem> groups) {
        List<RoomDetailItem> data = new ArrayList<>();
        data.addAll(RoomDetailItem.createGroupChannel(groups, 3));
        updateList(data);
        // Ends the pull-up spinner; this runs before the append posted by updateList executes.
        channelList.onRefreshComplete();
    }

    @Override
    public void onSubChannelsLoaded(RoomDetailItem item) {
        // The dialog from onGroupClick is dismissed and cleared only after the group has been
        // expanded.
        adapter.expandGroup(item);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onGroupClick(RoomDetailItem roomItem, int groupPosition) {
        // Recreated here because a completed load or an error sets it to null.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        DialogHelper.showProgressDialog(loadingDialog, AppResHelper.getString(R.string.tip_load_channelist), true);
        presenter.fetchSubChannels(groupPosition, roomItem);
    }

    @Override
    public void onLoadError() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The same sub-channel failure message is shown for every error reported through this
        // callback.
        Toast.makeText(AppContext.getInstance(), AppResHelper.getString(R.string.tips_request_sub_channel_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChannelClick(int cid, String channelName, int position) {
        // Combines the room fields from roleData with the clicked channel's cid and name.
        ChannelHistoryModel channelHistoryModel = new ChannelHistoryModel();
        channelHistoryModel.roomId = presenter.roleData._rid;
        channelHistoryModel.rootCid = presenter.roleData._rootCid;
        channelHistoryModel.cid = cid;
        channelHistoryModel.channelName = channelName;
        channelHistoryModel.roomName = presenter.roleData._roomName;
        // The choice is stored both in LiveSettingsStore and in the ChooseSessionHolder session
        // singleton.
        LiveSettingsStore.setChannelChoose(channelHistoryModel);
        ChooseSessionHolder.getInstance().channelHistory = channelHistoryModel;
        ChannelItem recentLiveChannel = new ChannelItem();
        recentLiveChannel.subid = channelHistoryModel.cid;
        recentLiveChannel.chname = channelHistoryModel.channelName;
        LiveSettingsStore.writeRecentLiveChannel(recentLiveChannel, channelHistoryModel.roomId, presenter.roleData._roomName);
        // Result 1 goes back to ChooseRoomActivity, whose onActivityResult passes 1 on to its own
        // caller and finishes, so both screens close.
        if (isSwitchRoom) {
            setResult(1);
            finish();
        } else {
            LiveRoleController.getInstance().initRoomController();
            // Launched from the activity AppContext reports as current, not from this instance.
            AppContext.getInstance().currentActivity.startActivity(new Intent(AppContext.getInstance().currentActivity, ParameterConfigActivity.class));
        }
    }

    @Override
    public void onStatusRefreshed() {
        Log.info("TAG_CHOOSE_CHANNEL", "onRecentUiData 最近频道");
        List<RoomDetailItem> data = new ArrayList<>();
        // The recent-channel block: a title row followed by the presenter's recent channels.
        data.add(RoomDetailItem.createTitle(R.string.str_last_channel, 0));
        data.addAll(presenter.recentChannels);
        updateList(data);
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike onChannelsLoaded, the overlay here is hidden through MainThreadHandler
                // rather than directly.
                loadingOverlay.hide();
            }
        });
    }

    /**
     * On the first call the adapter is built from this list and the group and channel listeners
     * are attached. Later calls append to the adapter's items and refresh it. For example, a
     * recent block followed by a channel block shows as one list in that order.
     */
    private void updateList(final List<RoomDetailItem> models) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new ChooseChannelListAdapter(models);
                    channelList.getRefreshableView().setAdapter(adapter);
                    adapter.setGroupListener(ChooseChannelActivity.this);
                    adapter.setChannelListener(ChooseChannelActivity.this);
                } else {
                    adapter.getItems().addAll(models);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_channel);
        Intent intent = getIntent();
        if (intent != null) {
            isSwitchRoom = intent.getBooleanExtra("KEY_IS_SWITCH_ROOM", false);
        }
        loadingDialog = new ProgressDialog(this);

        channelList = (PullToRefreshRecyclerView) findViewById(R.id.lv_data);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AppContext.getInstance());
        channelList.getRefreshableView().setLayoutManager(layoutManager);
        // Only pull-from-end is enabled, so onPullUpToRefresh fetches more groups and
        // onPullDownToRefresh only logs.
        channelList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        channelList.setOnRefreshListener(this);

        TopBarBackAndTitle topBar = findViewById(R.id.top_bar);
        topBar.setTitle(AppResHelper.getString(R.string.str_channel_choose));
        topBar.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whatever activity AppContext reports as current.
                AppContext.getInstance().currentActivity.finish();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/ChooseChannelActivity", "onClick", "231", v);
            }
        });
        presenter = new ChannelListPresenter();
        presenter.setListener(this);
        // Reads the KEY_ROOM_DATA extra that ChooseRoomActivity puts into the intent.
        presenter.loadRoleData(getIntent());
        presenter.checkRecentChannelStatus();
        loadingOverlay = new LoadingOverlay();
        loadingOverlay.attach(findViewById(R.id.layout_root));
        loadingOverlay.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingOverlay.hide();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (presenter != null) {
            // Cancels outstanding presenter requests so their callbacks do not update this
            // destroyed screen.
            presenter.cancelRequests();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        BehaviorLog.logPullDown("com/netease/ccrecordlive/activity/choose/ChooseChannelActivity", "onPullDownToRefresh", "262",
                refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        presenter.fetchChannels(false);
        BehaviorLog.logPullUp("com/netease/ccrecordlive/activity/choose/ChooseChannelActivity", "onPullUpToRefresh", "267",
                refreshView);
    }
}
