/*
 * Lets the host search the room's viewers by keyword in a dialog and act on a chosen viewer.
 * performSearch sends the keyword through RoomUserListController. The reply is parsed into
 * results, and resultHandler shows them in the RecyclerView, while a timeout switches statusView
 * to its error state. Tapping a row opens a bottom popup menu whose entries depend on
 * LiveRoleController, and a picked entry is passed with the row's model to the public listener.
 * useNavBarOffset only takes effect if it is set before onCreateDialog runs.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.cui.tip.CTip;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.SimpleTextWatcher;
import com.netease.cc.widget.LiveStateLayout;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.ViewerListAdapter;
import com.netease.ccrecordlive.activity.living.model.rank.UserListItemModel;
import com.netease.ccrecordlive.activity.living.widget.SelectListener;
import com.netease.ccrecordlive.activity.living.widget.ViewerListMenuView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索直播间观众的列表界面
 *
 */
public class SearchViewerDialogFragment extends DialogFragment {

    RecyclerView recyclerView;

    // 数据适配器
    ViewerListAdapter userAdapter;

    private View rootView;

    private EditText searchInput;

    // 清空按钮
    private ImageView clearButton;

    private LiveStateLayout statusView;

    private View emptyView;

    private CTip tip;

    public SearchViewerDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_viewer_search_result, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view_user_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The adapter gets tipClickListener so rows can open the tip bubble anchored on the tapped
        // view.
        userAdapter = new ViewerListAdapter(recyclerView.getContext(), tipClickListener);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(userAdapter);
        userAdapter.setOnUserClickListener(itemClickListener);

        searchInput = rootView.findViewById(R.id.edit_search_content);
        setupSearchInput();

        clearButton = rootView.findViewById(R.id.image_clear_input);
        clearButton.setOnClickListener(actionClickListener);
        // Hidden until the text watcher in setupSearchInput sees text.
        clearButton.setVisibility(View.INVISIBLE);

        TextView cancelBtn = rootView.findViewById(R.id.text_view_cancel);
        cancelBtn.setOnClickListener(actionClickListener);

        statusView = new LiveStateLayout(recyclerView);
        // A tap on the status view, such as its error state, runs the search again with the
        // current input.
        statusView.setClickListener(searchClickListener);

        emptyView = rootView.findViewById(R.id.layout_search_empty);

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // When this check on the activity's requested orientation is true, the dialog takes the
        // full screen height with the fullscreen portrait style and no nav bar offset.
        if (DeviceUtils.isNetwork2G(getActivity().getRequestedOrientation())) {
            int height = DeviceUtils.getScreenHeight(AppContext.getInstance());
            return DialogUtil.createDialogWithSize(getActivity(), -1, height, R.style.FullscreenPortraitDialogFragment, -1, false);
        }
        else {
            int offsetH = 0;
            if (useNavBarOffset) {
                offsetH = DisplayUtils.getNavBarHeight(AppContext.getInstance());
            }

            // For example a 2000 px screen with a 120 px nav bar and the offset on gives a 1880 px
            // dialog; after setUseNavBarOffset(false) it is 2000 px.
            int height = DeviceUtils.getScreenHeight(AppContext.getInstance()) - offsetH;
            return DialogUtil.createDialogWithOrientation(getActivity(), -1, height, -1, -1, false, true);
        }
    }

    @Override
    public void onDestroyView() {
        if (tip != null) {
            // Closes an open tip so it does not stay on screen after the views are gone.
            tip.dismiss();
        }
        super.onDestroyView();
    }

    private final View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tip != null) {
                // Only one tip is shown at a time; the previous one is closed before a new one is
                // built.
                tip.dismiss();
            }
            // The tip sits above the tapped view, shifted 30 dp left and 4 dp up, and closes on
            // touch or after 3000 ms.
            tip = new CTip.TipBuilder()
                    .setText(AppResHelper.getString(R.string.text_stealth_from_viewer))
                    .setAnchor(v)
                    .setDismissOnTouch(true)
                    .setAbove(true)
                    .setDuration(3000L)
                    .setOffsetX(-DisplayUtils.dpToPx(AppContext.getInstance(), 30.0F))
                    .setOffsetY(-DisplayUtils.dpToPx(AppContext.getInstance(), 4.0F))
                    .build();
            tip.show();
        }
    };

    /**
     * One listener serves both the clear icon and the cancel text, told apart by view id.
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.image_clear_input) {
                searchInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            } else if (id == R.id.text_view_cancel) {
                dismiss();
            }
        }
    };

    /**
     * Implemented by the host to act on a menu entry; action is the entry string, "add_mic" or
     * "role_management".
     */
    public interface ViewerActionListener {
        void onMenuAction(UserListItemModel model, String action);
    }

    /**
     * Read when an entry is picked, so it can be set any time before then; while null, a pick only
     * closes the popup.
     */
    public ViewerActionListener listener = null;

    private ViewerListAdapter.OnUserClickListener itemClickListener = new ViewerListAdapter.OnUserClickListener() {
        @Override
        public void onUserClick(UserListItemModel model) {
            if (model == null) {
                return;
            }

            showViewerMenu(model);
        }
    };

    private void showViewerMenu(UserListItemModel model) {
        int extraRole = 0;
        // A sub-channel role above 200 adds the "add_mic" entry.
        if (LiveRoleController.getInstance().currentSubcidRole > 200) {
            extraRole = 1;
        }
        // Without that role and without live permission over this viewer the menu would be empty,
        // so onViewerSelected runs instead and no popup opens.
        if ((extraRole == 0) && !LiveRoleController.getInstance().canStartLive(model.role, model.uid)) {
            onViewerSelected(model);
            return;
        }

        final List<String> menuItems = Collections.synchronizedList(new ArrayList<String>());
        ViewerListMenuView menuView = new ViewerListMenuView(getActivity());
        menuView.setModel(model);
        if (extraRole != 0) {
            menuItems.add("add_mic");
        }
        // For example role 250 with no live permission over the viewer gives only "add_mic"; role
        // 100 with permission gives only "role_management".
        if (LiveRoleController.getInstance().canStartLive(model.role, model.uid)) {
            menuItems.add("role_management");
        }
        menuView.setMenuItemList(menuItems);
        // Full width at the bottom of the screen; the same window is dismissed by both listeners
        // below.
        final PopupWindow popupWindow = UITools.showPopupWindow(this, menuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM,
                android.R.color.transparent, 1.0f);
        menuView.setListener(new SelectListener() {
            @Override
            public void onSelected(String item) {
                if (listener != null) {
                    listener.onMenuAction(model, item);
                }
                popupWindow.dismiss();
            }
        });
        menuView.setCancelListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void onViewerSelected(UserListItemModel model) {
    }

    private void setupSearchInput() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                // Returning true consumes every editor action, so actions other than search do
                // nothing.
                return true;
            }
        });

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = TextUtils.isEmpty(searchInput.getText());
                clearButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Focus comes first so the forced keyboard opens for the search field.
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 强制显示键盘
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performSearch();
        }
    };

    private void performSearch() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 收起键盘
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        // An empty keyword shows a toast and sends no request; the keyboard has already been
        // hidden.
        if (TextUtils.isEmpty(searchInput.getText())) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.tips_search_content_cannot_empty, Toast.LENGTH_SHORT);
            return;
        }

        String keyword = searchInput.getText().toString();

        RoomUserListController.getInstance().searchViewer(keyword, new TcpResponseHandler() {
            @Override
            public void onResponse(String serviceName, short sid, short cid, JsonData data) {
                // Only the search reply with this sid and cid is used; results is replaced here on
                // the callback thread and resultHandler applies it.
                if (sid == -24547 && cid == 3) {
                    JSONObject dataObj = data.mJsonData.optJSONObject("data");
                    results = UserListItemModel.parseFromSearchResponse(dataObj);
                    resultHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onTimeout(String serviceName, short sid, short cid) {
                super.onTimeout(serviceName, sid, cid);
                // Posted to the main thread because the timeout branch touches views.
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sid == -24547 && cid == 3) {
                            statusView.showError();
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // The loading state is set after the request is sent; the reply later replaces it through
        // resultHandler.
        statusView.showLoading();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Written by the search callback and read by resultHandler; starts empty.
     */
    private List<UserListItemModel> results = new ArrayList<>();

    /**
     * Created without a looper, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The content state is shown even for zero results; the two lines below then
                // choose between the list and the empty view.
                userAdapter.setData(results);
                statusView.showContent();
                // The empty view shows only when the search returned no users. setData keeps the
                // previous rows on an empty list, so the list is hidden then.
                emptyView.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * 是否使用底部navbar高度
     */
    private boolean useNavBarOffset = true;

    /**
     * 控制底部navbar高度是否需偏移
     */
    public void setUseNavBarOffset(boolean use) {
        // Read only in onCreateDialog, so a change after the dialog exists does not resize it.
        useNavBarOffset = use;
    }
}
