/*
 * Lists room viewers in a RecyclerView filled from RoomUserListController's cached user list.
 * Tapping a row opens UserInfoDialog through the child fragment manager. The fragment stays
 * registered on the EventBus from onCreate to onDestroy. Kind-1 StateEvents arrive on a background
 * thread and are relayed through refreshHandler before the adapter is given fresh data. A search
 * area opens SearchViewerDialogFragment, whose menu callbacks reach handleAction. Adapter rows
 * share tipClickListener, which shows a timed tip anchored to the tapped view.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.cui.tip.CTip;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.utils.dialog.DialogHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.ViewerListAdapter;
import com.netease.ccrecordlive.activity.living.dialog.UserInfoDialog;
import com.netease.ccrecordlive.activity.living.event.StateEvent;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.activity.living.model.rank.UserListItemModel;
import com.netease.ccrecordlive.activity.living.widget.BasePopWin;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewerListFragment extends Fragment {

    RecyclerView userListView;
    LinearLayoutManager layoutManager;
    ViewerListAdapter viewerAdapter;
    View rootView, searchBackground;
    private DialogFragment dialogFragment = null;
    private BasePopWin overlayWidget = null;
    private SearchViewerDialogFragment userActionDialog = null;
    /**
     * Set once a menu action returns from the search dialog; nothing here resets it.
     */
    private boolean actionTriggered = false;

    private ViewerListAdapter.OnUserClickListener itemClickListener;
    private CTip tip;
    /**
     * Any earlier tip is dismissed first, so at most one tip is open. The new tip closes itself
     * after 3000 ms or on an outside touch. It is shifted 30 dp left and 4 dp up from its anchor,
     * with the dp values converted to pixels for the current display.
     */
    private final OnClickListener tipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tip != null) {
                tip.dismiss();
            }

            tip = new CTip.TipBuilder().setText(AppResHelper.getString(R.string.text_stealth_from_viewer))
                    .setAnchor(v)
                    .setCancelOnTouchOutside(true)
                    .setAutoDismiss(true)
                    .setDuration(3000L)
                    .setOffsetX(-DisplayUtils.dpToPx(AppContext.getInstance(), 30.0F))
                    .setOffsetY(-DisplayUtils.dpToPx(AppContext.getInstance(), 4.0F))
                    .build();
            tip.show();
        }
    };

    /**
     * Read only when the search dialog is created, so setShowUserActions must be called before the
     * search area is tapped to have an effect.
     */
    private boolean showUserActions = true;

    public void setShowUserActions(boolean showUserActions) {
        this.showUserActions = showUserActions;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The item listener is built here, before onCreateView, so initRecyclerView can hand the
        // adapter a non-null listener.
        EventBus.getDefault().register(this);
        initAdapterListener();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_viewer_list, container, false);
        searchBackground = rootView.findViewById(R.id.layout_search_background);
        // searchClickListener is a field initializer, so it already exists when the view is
        // inflated.
        searchBackground.setOnClickListener(searchClickListener);
        userListView = rootView.findViewById(R.id.recycler_view_user_list);

        // The adapter must exist first; refreshData does nothing while viewerAdapter is null.
        initRecyclerView();
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The tip is anchored to a view in this hierarchy, so it is closed before that view goes
        // away.
        if (tip != null) {
            tip.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView() {
        if (userListView != null) {
            layoutManager = new LinearLayoutManager(userListView.getContext());
            viewerAdapter = new ViewerListAdapter(userListView.getContext(), tipClickListener);
            viewerAdapter.dragEnabled = false;
            userListView.setLayoutManager(layoutManager);
            userListView.setAdapter(viewerAdapter);
            viewerAdapter.setOnUserClickListener(itemClickListener);
        }
    }

    /**
     * Passes the controller's current list straight to the adapter, re-read from the singleton on
     * each refresh.
     */
    private void refreshData() {
        if (viewerAdapter != null) {
            Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "initData", false);
            viewerAdapter.setData(RoomUserListController.getInstance().getUserList());
        }
    }

    private final int MSG_REFRESH = 0x1;
    private final int MSG_REFRESH_WITH_STATE = 0x3;
    /**
     * Built with no explicit Looper, so it runs on the thread that constructs the fragment. Both
     * codes end in refreshData; the StateEvent carried in obj is not read. Returning false lets
     * Handler.handleMessage run as well.
     */
    private Handler refreshHandler = new Handler(new Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshData();
                    break;
                case MSG_REFRESH_WITH_STATE:
                    refreshData();
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * A null item is ignored. Otherwise the nickname, uid (turned into a String), portrait URL and
     * portrait type are copied into a MessageModel. That model feeds UserInfoDialog, which is
     * shown under this fragment's child manager.
     */
    private void initAdapterListener() {
        itemClickListener = new ViewerListAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(UserListItemModel item) {
                if (item == null) {
                    return;
                }
                MessageModel message = new MessageModel();
                message.nickName = item.nickname;
                message.uid = String.valueOf(item.uid);
                message.pUrl = item.purl;
                message.pType = item.ptype;
                FragmentDialogUtils.showDialog(getChildFragmentManager(), UserInfoDialog.newInstance(message));
            }
        };
    }

    /**
     * BACKGROUND mode keeps this off the main thread, so the adapter is touched only through
     * refreshHandler. start == -1 sends a bare refresh; any other start sends the event along with
     * MSG_REFRESH_WITH_STATE.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(StateEvent event) {
        switch (event.kind) {
            case 1:
                if (event.start == -1) {
                    refreshHandler.sendEmptyMessage(MSG_REFRESH);
                } else {
                    Message msg = Message.obtain(refreshHandler, MSG_REFRESH_WITH_STATE, event);
                    msg.sendToTarget();
                }
                break;
        }
        Log.debug("TAG_DEBUG_MIQ_VIEWER_LIST", "recv event id:" + event.kind, false);
    }

    private final OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showActionDialog();
        }
    };

    /**
     * A new dialog is created on every tap. The nav-bar offset and the listener are set on that
     * instance right after the show call.
     */
    private void showActionDialog() {
        userActionDialog = new SearchViewerDialogFragment();
        DialogHelper.showFragmentIfAbsent(this.getActivity(),
                this.getChildFragmentManager(),
                userActionDialog);
        userActionDialog.setUseNavBarOffset(showUserActions);
        userActionDialog.listener = new SearchViewerDialogFragment.ViewerActionListener() {
            @Override
            public void onMenuAction(final UserListItemModel item, String fid) {
                actionTriggered = true;
                handleAction(item, fid);
            }
        };
    }

    // callback of SearchViewerDialogFragment
    private void handleAction(UserListItemModel item, String fid) {
        // fid must be non-null. Only "role_management" is acted on; every other menu id is
        // ignored.
        if (fid.equals("role_management")) {
            onRoleManagement(item);
        }
    }

    private void onRoleManagement(UserListItemModel item) {
        //todo 设置权限
    }

}
