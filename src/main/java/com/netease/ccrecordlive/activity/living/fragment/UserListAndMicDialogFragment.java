/*
 * Shows a two-tab dialog, with viewers on page 0 and the mic queue on page 1, in a ViewPager
 * driven by LivingTabAdapter. The tab labels carry counts read from RoomUserListController and
 * MicQueueManager. onCreate reads the arguments, registers on the EventBus and installs a TCP
 * broadcast handler that turns mic-queue replies into toasts. onDestroy cancels that handler,
 * unregisters, and drops any pending dismiss message. onCreateView wires the pager and tab clicks,
 * selects page 0, and asks for viewer page 1 when the cached list is empty. Later bus events
 * refresh the counts or close the dialog.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.living.adapter.LivingTabAdapter;
import com.netease.ccrecordlive.activity.living.event.StateEvent;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.micqueue.MicQueueEvent;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserListAndMicDialogFragment extends DialogFragment {

    /**
     * Overwritten in onCreate by the "is_anchor" argument, which newInstance always sets to true.
     */
    private boolean isAnchor = true;
    /**
     * Set in onCreateDialog from DeviceUtils.hasStatusBar and read by initViewPager. It only holds
     * that value because a shown DialogFragment builds its dialog before calling onCreateView.
     */
    private boolean isLandscape = false;
    private TextView viewerTab;
    private TextView micTab;
    private ViewPager viewPager;
    private LivingTabAdapter pagerAdapter;
    /**
     * Built lazily and kept across view recreations, so both tabs share one listener instance.
     */
    private OnClickListener tabClickListener;

    /**
     * onCreate calls getArguments().getBoolean with no null check, so instances must come from
     * here (or carry a Bundle). A bare constructor would make onCreate throw.
     */
    public static UserListAndMicDialogFragment newInstance() {
        UserListAndMicDialogFragment instance = new UserListAndMicDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_anchor", true);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        isAnchor = getArguments().getBoolean("is_anchor");
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // The tag "SID_517_MICQUEUE" and the pair 517 / 0x15 must match the cancelSingleTag call
        // in onDestroy. If one changes without the other, the handler outlives the fragment.
        TcpHelper.getInstance().recvBroadcast("SID_517_MICQUEUE", (short) 517, (short) 0x15, false, new TcpResponseHandler() {
            @Override
            public void onResponse(String s, short s1, short s2, JsonData jsonData) {
                // Replies are ignored once the fragment is detached. The toasts use the
                // application context, so they never touch the host activity.
                if (s2 == 0x15) {
                    if (isDetached()) {
                        return;
                    }

                    // Any result other than 0 or 7 falls through to the generic failure toast.
                    int result = jsonData.mJsonData.optInt("result");
                    if (result == 0) {  //上麦成功
                        com.netease.cc.common.ui.UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_room_viewers_add_mic_suc, Toast.LENGTH_SHORT);
                    } else if (result == 7) {   //已经在麦上了
                        com.netease.cc.common.ui.UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_room_viewers_add_mic_already_in_micqueue, Toast.LENGTH_SHORT);
                    } else {
                        com.netease.cc.common.ui.UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_room_viewers_add_mic_failed, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three views must be found before the calls below. initViewPager writes the tab
        // counts, and loadInitialData's selectTab dereferences both tabs without a null check.
        View root = inflater.inflate(R.layout.fragment_room_user_list, container, false);
        viewerTab = root.findViewById(R.id.tv_viewer_tab);
        micTab = root.findViewById(R.id.tv_mic_tab);
        viewPager = root.findViewById(R.id.user_list_view_pager);

        initViewPager();
        bindTabClicks();
        loadInitialData();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with dispatchRoomHidden in onDestroyView, so the room controllers see this view's
        // lifetime only when the host is a LivingRoomActivity.
        if (getActivity() instanceof LivingRoomActivity) {
            ((LivingRoomActivity) getActivity()).getRoomControllerManager().dispatchViewReady(view, savedInstanceState);
        }
        // getDialog() is used here because the dialog already exists by the time the view has been
        // created.
        DialogUtils.setupDialog(getDialog(), false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The activity's requested orientation and the status-bar flag both go to
        // DialogUtil.createDialog. The flag is also kept in isLandscape for the pager adapter.
        int orientation = getActivity().getRequestedOrientation();
        isLandscape = DeviceUtils.hasStatusBar(getActivity());
        return DialogUtil.createDialog(getActivity(), orientation, isLandscape);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof LivingRoomActivity) {
            if (((LivingRoomActivity) getActivity()).getRoomControllerManager() != null) {
                ((LivingRoomActivity) getActivity()).getRoomControllerManager().dispatchRoomHidden();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Same tag and ids as the recvBroadcast registration in onCreate.
        TcpHelper.getInstance().cancelSingleTag((short) 517, (short) 0x15, "SID_517_MICQUEUE");
        // Removes a queued dismiss, so dismissAllowingStateLoss is not run on a destroyed
        // fragment.
        dismissHandler.removeMessages(MSG_DISMISS_DIALOG);
    }


    /**
     * The counts are written before the adapter is attached. userCount is parsed with
     * StringUtils.toInt, and the mic count is read from the same MicQueueManager that later
     * MicQueueEvents re-read. The page listener keeps the tab highlight in step when the user
     * swipes.
     */
    private void initViewPager() {
        pagerAdapter = new LivingTabAdapter(getChildFragmentManager());
        pagerAdapter.setFirstTabEnabled(isLandscape);
        setViewerNum(StringUtils.toInt(RoomUserListController.getInstance().userCount));
        int micCount = MicQueueManager.getInstance().getMicCount();
        setSpeakerNum(micCount);

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    selectTab(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * The mic tab maps to page 1 and every other id to page 0. selectTab is also called directly
     * because setCurrentItem on the already-current page does not fire onPageSelected. Without it,
     * tapping the current tab would not refresh the highlight.
     */
    private void bindTabClicks() {
        if (tabClickListener == null) {
            tabClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int page = 0;
                    switch (view.getId()) {
                        case R.id.tv_mic_tab:
                            page = 1;
                            break;
                        default:
                    }
                    setCurrentTab(page);
                    selectTab(page);
                }
            };
        }
        viewerTab.setOnClickListener(tabClickListener);
        micTab.setOnClickListener(tabClickListener);
    }

    /**
     * Page 0 is selected up front. A request is sent only when the cached list is null or empty;
     * otherwise the cached list is shown as it is.
     */
    private void loadInitialData() {
        selectTab(0);
        setCurrentTab(0);
        if (RoomUserListController.getInstance().getUserList() == null || RoomUserListController.getInstance().getUserList().size() == 0) {
            RoomUserListController.getInstance().requestViewerList(1);
        }

    }

    /**
     * Only pages 0 and 1 change the highlight; any other value leaves both tabs as they were.
     */
    private void selectTab(int page) {
        switch (page) {
            case 0:
                viewerTab.setSelected(true);
                micTab.setSelected(false);
                break;
            case 1:
                viewerTab.setSelected(false);
                micTab.setSelected(true);
            default:
                break;

        }
    }

    /**
     * The count is formatted into the audience-number string. For example, a count of 12 fills
     * that string's placeholder with 12.
     */
    private void setViewerNum(int count) {
        Log.debug("TAG_DEBUG_MIC", "setViewerNum = " + count, false);
        if (viewerTab != null) {
            viewerTab.setText(AppResHelper.getString(R.string.txt_game_room_audience_num, count));
        }
    }

    private void setSpeakerNum(int count) {
        if (micTab != null) {
            micTab.setText(AppResHelper.getString(R.string.room_speaker_tag, count));
        }
    }

    private void setCurrentTab(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Runs on the main thread. Kind 2 carries the viewer count in event.count and is applied only
     * after initViewPager has created pagerAdapter. Kind 4 closes the dialog, 500 ms later when
     * UserSettings reports a login and at once otherwise. Other kinds are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateEvent event) {
        switch (event.kind) {
            case 2:
                int audienceNum = event.count;
                if (pagerAdapter != null) {
                    setViewerNum(audienceNum);
                }
                break;
            case 4:
                if (UserSettings.isLoggedIn()) {
                    dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 500);
                } else {
                    dismissHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                }

                break;
        }
        Log.debug("User_list_dialog", "recv event:" + event.kind, false);
    }

    /**
     * The same code is used to post the dismiss and to clear it in onDestroy.
     */
    private final int MSG_DISMISS_DIALOG = 0x3;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * dismissAllowingStateLoss lets the delayed dismiss run even after the activity has saved its
     * state.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    dismissAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Type 2 re-reads the count from MicQueueManager instead of taking it from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MicQueueEvent event) {
        if (event.type == 2) {
            setSpeakerNum(MicQueueManager.getInstance().getMicCount());
        }
    }
}
