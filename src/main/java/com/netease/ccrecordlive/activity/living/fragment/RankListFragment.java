/*
 * Shows one contribution rank list, daily or weekly, in a pull-to-refresh list, taking the type
 * from the "rank_type" argument. loadData asks RankController for a page, and handleRankResponse
 * turns the reply into RankItemModel rows or a state code. uiHandler applies that result on the
 * main thread, and isLoading, currentPage and requestPage are shared between the request path and
 * the UI. While the fragment exists it also listens for two server broadcasts, role changes and
 * mic-queue replies, which responseHandler turns into row updates or toasts. onDestroy drops both
 * subscriptions and any pending messages.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.LiveStateLayout;
import com.netease.cc.widget.pulltorefresh.PullToRefreshBase;
import com.netease.cc.widget.pulltorefresh.PullToRefreshListView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.RankListAdapter;
import com.netease.ccrecordlive.activity.living.listener.RankListener;
import com.netease.ccrecordlive.activity.living.model.rank.RankItemModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.rank.RankController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜入口界面
 */
public class RankListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    // 日贡榜
    public static final int RANK_TYPE_DAILY = 1;
    // 周贡榜
    public static final int RANK_TYPE_WEEKLY = 2;

    // 榜单类型
    public static final String RANK_TYPE = "rank_type";

    private PullToRefreshListView listView;

    private RankListAdapter adapter;

    private LiveStateLayout statusView;

    /**
     * 是否正在加载中
     */
    private boolean isLoading = false;

    /**
     * Read from the arguments in onCreate before any view or request uses it; only 1 and 2 lead to
     * a request in loadData.
     */
    private int rankType = RANK_TYPE_DAILY;

    /**
     * Page number the server reported in its last successful reply; pull-up loads currentPage + 1,
     * and the handler uses it to choose between replacing and appending.
     */
    private int currentPage = 1;

    /**
     * Page most recently requested, kept so an error on page 1 shows the full error view while an
     * error on a later page only shows a toast.
     */
    private int requestPage = 1;

    public static RankListFragment newInstance(int rankType) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RankListFragment.RANK_TYPE, rankType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            rankType = bundle.getInt(RankListFragment.RANK_TYPE);
        }

        // Subscribes responseHandler to two broadcasts keyed by tag, service id and command id;
        // onDestroy cancels the same three values, so the two places must be changed together.
        TcpHelper.getInstance().recvBroadcast("SID_6144", (short) 6144, (short) 71, true, responseHandler);

        TcpHelper.getInstance().recvBroadcast("SID_517_MICQUEUE", (short) 517, (short) 21, true, responseHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_rank_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.listview_rank);

        setupListView();

        setupExtra();
    }

    @Override
    public void onDestroy() {
        // Drops queued UI messages so a late reply does not touch the views after the fragment is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        TcpHelper.getInstance().cancelSingleTag((short) 6144, (short) 71, "SID_6144");
        TcpHelper.getInstance().cancelSingleTag((short) 517, (short) 21, "SID_517_MICQUEUE");
        super.onDestroy();
    }

    private void setupListView() {
        int emptyColor = AppResHelper.getColor(R.color.color_999999);
        adapter = new RankListAdapter(rankType);
        if (rankType == RANK_TYPE_DAILY) {
            adapter.setListener(new RankListener() {
                @Override
                public void onRankItemChanged(RankItemModel model) {
                }
            });
            // Only the daily list paginates, so only it gets pull-up; the weekly list keeps the
            // list's own mode.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        statusView = new LiveStateLayout(listView);
        statusView.setEmptyMessageFormatted(R.string.tip_rank_list_empty);
        statusView.setErrorMessageRes(R.string.tip_rank_list_error_retry);
        statusView.setEmptyTextSize(13);
        statusView.setErrorTextSize(13);
        statusView.setEmptyTextColor(emptyColor);
        statusView.setErrorTextColor(emptyColor);
        statusView.setEmptyImageRes(R.drawable.img_lucky_lottery_empty);
        statusView.setDrawablePadding(DisplayUtils.dpToPx(AppContext.getInstance(), 15.0F));

        statusView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showLoading();
                // Retries the page the list last showed, which is page 1 until a reply has
                // arrived.
                loadData(currentPage);

            }
        });
        statusView.setBackgroundColor(Color.TRANSPARENT);
        statusView.showLoading();
        // First load; currentPage is still 1 here.
        loadData(currentPage);

    }

    /**
     * 加载当前榜单数据
     */
    private void loadData(final int page) {
        // A second call while a request is pending is dropped, pull gestures included; the flag is
        // cleared only by the REFRESH, LOAD_ERROR and EMPTY handler messages.
        if (isLoading) {
            Log.debug("TAG_DEBUG_RANK", "is refreshing so ignore loading data.", false);
            return;
        }

        int uid = StringUtils.parseInt(UserSettings.getLoginUid());
        isLoading = true;
        // Recorded before the request so the error branch in uiHandler knows which page failed.
        requestPage = page;
        if (rankType == RANK_TYPE_DAILY) {
            Log.debug("TAG_DEBUG_RANK", "loading daily rank list ...", false);
            // Requests 20 rows per page; the handler compares the reply size with the same 20 to
            // decide whether another page can follow.
            RankController.getInstance().fetchDailyRank(uid, page, 20, new TcpResponseHandler() {
                @Override
                public void onResponse(String serviceName, short sid, short cid, JsonData data) {
                    int result = (Integer) data.mJsonData.opt("result");
                    // Replies are filtered by command id and by the current type, so a reply for
                    // another command is ignored.
                    if (cid == 9 && rankType == RANK_TYPE_DAILY) {
                        Log.debug("TAG_DEBUG_RANK", "日贡献榜 = " + data.mJsonData.toString(), false);
                        handleRankResponse(result, data);
                    }
                }

                @Override
                public void onTimeout(String serviceName, short sid, short cid) {
                    super.onTimeout(serviceName, sid, cid);
                    if (sid == -24518 && cid == 9 && rankType == RANK_TYPE_DAILY) {
                        // Timeouts go through uiHandler so isLoading is reset and the error state
                        // is shown on the main thread.
                        Message.obtain(uiHandler, UIHandlerMessageConstants.UI_HANDLER_MESSAGE_LOAD_ERROR).sendToTarget();
                    }
                }

            });
        } else if (rankType == RANK_TYPE_WEEKLY) {
            Log.debug("TAG_DEBUG_RANK", "loading week rank list ...", false);
            // The weekly list is fetched in one request with 0 as its argument and no paging; the
            // page number is only kept in requestPage.
            RankController.getInstance().fetchContributeRank(0, new TcpResponseHandler() {
                @Override
                public void onResponse(String serviceName, short sid, short cid, JsonData data) {
                    int result = (Integer) data.mJsonData.opt("result");
                    if (cid == 4 && rankType == RANK_TYPE_WEEKLY) {
                        Log.debug("TAG_DEBUG_RANK", "周贡献榜 = " + data.mJsonData.toString(), false);
                        handleRankResponse(result, data);
                    }
                }

                @Override
                public void onTimeout(String serviceName, short sid, short cid) {
                    super.onTimeout(serviceName, sid, cid);
                    if (sid == -24051 && cid == 4 && rankType == RANK_TYPE_WEEKLY) {
                        Message.obtain(uiHandler, UIHandlerMessageConstants.UI_HANDLER_MESSAGE_LOAD_ERROR).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Turns a reply into one handler message: a non-zero result or no "data" object gives
     * LOAD_ERROR, an empty or missing "rank_list" gives EMPTY, and otherwise the parsed rows go
     * out as REFRESH.
     */
    private void handleRankResponse(int result, JsonData data) {
        if (result == 0) {
            JSONObject rootData = data.mJsonData.optJSONObject("data");
            if (rootData != null) {
                JSONArray items = rootData.optJSONArray("rank_list");
                List<RankItemModel> models = new ArrayList<>();
                // Set here, on the reply thread, before any message is sent, so the handler's page
                // checks see the page the server returned; a reply without "page" counts as page
                // 1.
                currentPage = rootData.optInt("page", 1);
                if (items != null && items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        RankItemModel model = new RankItemModel();
                        model.parseFromJson(item);
                        models.add(model);
                    }
                    Message.obtain(uiHandler, UIHandlerMessageConstants.UI_HANDLER_MESSAGE_REFRESH, models).sendToTarget();
                } else {
                    uiHandler.sendEmptyMessage(UIHandlerMessageConstants.UI_HANDLER_MESSAGE_EMPTY);
                }
            } else {
                uiHandler.sendEmptyMessage(UIHandlerMessageConstants.UI_HANDLER_MESSAGE_LOAD_ERROR);
            }
        } else {
            uiHandler.sendEmptyMessage(UIHandlerMessageConstants.UI_HANDLER_MESSAGE_LOAD_ERROR);
        }
    }

    /**
     * Bound to the main looper, so every view change triggered by network callbacks runs on the UI
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UIHandlerMessageConstants.UI_HANDLER_MESSAGE_REFRESH: {
                    List<RankItemModel> models = (List<RankItemModel>) msg.obj;
                    // A full daily page of 20 rows keeps pull-up enabled; for example 13 rows on
                    // page 2 means the end was reached, so only pull-down stays.
                    PullToRefreshBase.Mode mode = (rankType == RANK_TYPE_DAILY && models.size() == 20) ?
                            PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
                    isLoading = false;
                    // Page 1 replaces the list, which is what a pull-down refresh needs; later
                    // pages are appended.
                    if (currentPage == 1) {
                        adapter.setItems(models);
                    } else {
                        adapter.appendItems(models);
                    }
                    listView.onRefreshComplete();
                    listView.setMode(mode);
                    statusView.showContent();
                }
                break;
                case UIHandlerMessageConstants.UI_HANDLER_MESSAGE_LOAD_ERROR: {
                    isLoading = false;
                    listView.onRefreshComplete();
                    // A failure on the first page shows the error view with its retry tap; on
                    // later pages a toast keeps the rows already loaded.
                    if (requestPage == 1) {
                        statusView.showError();
                    } else {
                        UITools.showToastByResId(AppContext.getInstance(), R.string.empty_msg_error, Toast.LENGTH_SHORT);
                    }
                }
                break;
                case UIHandlerMessageConstants.UI_HANDLER_MESSAGE_EMPTY: {
                    isLoading = false;
                    listView.onRefreshComplete();
                    // An empty first page shows the empty state; an empty later page, for example
                    // currentPage 3 after a pull-up, only shows a toast.
                    if (currentPage == 1) {
                        statusView.showEmpty();
                    } else {
                        UITools.showToastByResId(AppContext.getInstance(), R.string.empty_msg, Toast.LENGTH_SHORT);
                    }
                }
                break;
                case UIHandlerMessageConstants.UI_HANDLER_MESSAGE_ROLE_CHANGE: {
                    // arg1 carries the user id and arg2 the new role, as packed in
                    // responseHandler.
                    adapter.updateRole(msg.arg1, msg.arg2);
                }
                break;
            }
        }
    };

    /**
     * Shared by both broadcast subscriptions from onCreate, so it sorts incoming messages by
     * service and command id.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String serviceName, short sid, short cid, JsonData data) {
            int result = (Integer) data.mJsonData.opt("result");
            Log.debug("TAG_DEBUG_RANK", "接收 处理中心 = " + data.mJsonData.toString(), false);
            // Role change broadcasts only matter for the daily list, and only a zero result is
            // applied.
            if ((sid == 6144) && (cid == 71) && (rankType == RANK_TYPE_DAILY)) {
                Log.debug("TAG_DEBUG_RANK", "马甲变化 日贡献榜 = " + data.mJsonData.toString(), false);
                if (result == 0) {
                    int marqueeCid = data.mJsonData.optInt("uid");
                    int role = data.mJsonData.optInt("role");
                    //同步更新排行榜里马甲的角色
                    Message.obtain(uiHandler, UIHandlerMessageConstants.UI_HANDLER_MESSAGE_ROLE_CHANGE, marqueeCid, role).sendToTarget();
                }
            }
            // Mic-queue replies turn into one toast per result code, on the daily list only; 769,
            // 1286 and 1287 share one message, and any other non-zero code gets the generic
            // failure text.
            if (sid == 517 && cid == 21) {
                String errMsg;
                Log.debug("TAG_DEBUG_RANK", "加入麦序 日贡献榜才有操作 = " + data.mJsonData.toString(), false);
                if (rankType == RANK_TYPE_DAILY) {
                    switch (result) {
                        case 0:
                            UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_room_viewers_add_mic_suc, Toast.LENGTH_SHORT);
                            break;
                        case 7:
                            UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_room_viewers_add_mic_already_in_micqueue, Toast.LENGTH_SHORT);
                            break;
                        case 769:
                        case 1286:
                        case 1287:
                            UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_room_viewers_add_mic_not_in_room, Toast.LENGTH_SHORT);
                            break;
                        default: {
                            errMsg = AppResHelper.getString(R.string.txt_game_room_viewers_add_mic_failed);
                            UITools.showToast(AppContext.getInstance(), errMsg, Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                }
            }

        }

        @Override
        public void onTimeout(String serviceName, short sid, short cid) {
            super.onTimeout(serviceName, sid, cid);
        }
    };

    private void setupExtra() {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts from page 1.
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the page after the last one the server returned.
        loadData(currentPage + 1);
    }

    /**
     * Message what codes for uiHandler; each value is distinct so the switch can tell them apart.
     */
    static class UIHandlerMessageConstants {

        // 刷新数据
        static final int UI_HANDLER_MESSAGE_REFRESH = 1;

        // 刷新出错
        static final int UI_HANDLER_MESSAGE_LOAD_ERROR = -1;

        // 数据为空
        static final int UI_HANDLER_MESSAGE_EMPTY = 0;

        //修改角色
        static final int UI_HANDLER_MESSAGE_ROLE_CHANGE = 2;
    }

}
