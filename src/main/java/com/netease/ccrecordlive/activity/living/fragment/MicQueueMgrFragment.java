/*
 * Manages a speaker queue: a drag-sortable list, three control buttons, a mode label, a timer
 * label and an empty or error state. MicQueueManager2 is created in onViewCreated with this
 * fragment as both its menu callback and its state callback. It drives the UI through the callback
 * methods here, which set button text, enabled state and visibility, the list adapter, drag
 * enabling and the empty, error or content state. User actions go back to the manager through list
 * drops, item taps and the button listener. onDestroyView dismisses the tip and the options popup,
 * then releases the manager.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.cui.tip.CTip;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.widget.LiveStateLayout;
import com.netease.cc.widget.dragsortlistview.DragSortController;
import com.netease.cc.widget.dragsortlistview.DragSortListView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.MicQueueAdapter;
import com.netease.ccrecordlive.activity.living.widget.micqueue.MicQueueMenuCallback;
import com.netease.ccrecordlive.activity.living.widget.micqueue.MicStateCallback;
import com.netease.ccrecordlive.activity.living.widget.micqueue.SpeakerMgrPopWin;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager2;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;

public class MicQueueMgrFragment extends Fragment implements MicQueueMenuCallback, MicStateCallback {
    private ImageView speakingIcon;
    private TextView speakingModeText;
    private TextView pauseMicButton;
    private TextView blockMicButton;
    private TextView removeMicButton;
    private TextView micTimerText;
    private View separator1, separator2;
    /**
     * Serves as both the list's float view manager and its touch listener, and onEnabledChanged
     * switches its sorting on and off.
     */
    private DragSortController dragController;
    /**
     * Holds the popup currently shown; onRefresh dismisses it and clears the reference.
     */
    private SpeakerMgrPopWin micQueueOptionsDialog;
    private MicQueueManager2 micQueueManager;
    private LiveStateLayout emptyView;
    private DragSortListView speakerList;
    private CTip tipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_living_room_mic_queue, container, false);
        speakingIcon = view.findViewById(R.id.img_speaking);
        speakingModeText = view.findViewById(R.id.tv_speaking_mode);
        pauseMicButton = view.findViewById(R.id.btn_pause_mic);
        blockMicButton = view.findViewById(R.id.btn_block_mic);
        removeMicButton = view.findViewById(R.id.btn_remove_mic);
        micTimerText = view.findViewById(R.id.tv_mic_control_timer);
        separator1 = view.findViewById(R.id.separator1);
        separator2 = view.findViewById(R.id.separator2);
        speakerList = view.findViewById(R.id.listview_speaker);

        // All three buttons share one debounced listener that dispatches on the view id.
        pauseMicButton.setOnClickListener(micControlClick);
        blockMicButton.setOnClickListener(micControlClick);
        removeMicButton.setOnClickListener(micControlClick);

        // The list must be set up first, because the empty-state layout wraps speakerList. Both
        // run before the manager is created in onViewCreated, so its callbacks find the views
        // ready.
        setupSpeakerList();
        setupEmptyView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is passed twice, once per callback interface. The tip listener is handed
        // over for the manager to attach.
        micQueueManager = new MicQueueManager2(
                getActivity(), this, this, stealthTipClick);
    }

    @Override
    public void onDestroyView() {
        if (tipView != null) {
            tipView.dismiss();
        }
        // Any open options popup is closed before the manager is released.
        onRefresh();
        micQueueManager.release();
        super.onDestroyView();
    }

    @Override
    public void onMove(int from, int to) {
        micQueueManager.moveMic(from, to);
    }

    @Override
    public void onRemove(int which) {
        micQueueManager.removeMic(which);
    }

    @Override
    public void onStateChanged(boolean isMic, int joinType, int position) {
        // Each call builds a new popup from the given values, with this fragment as its callback,
        // and keeps it in the field for onRefresh.
        micQueueOptionsDialog = new SpeakerMgrPopWin(getActivity(), isMic, joinType, position);
        micQueueOptionsDialog.setCallback(this);
        micQueueOptionsDialog.show(this);
    }

    @Override
    public void onRefresh() {
        // The popup is dismissed and forgotten only while it is showing; otherwise the reference
        // stays as it is.
        if (micQueueOptionsDialog != null && micQueueOptionsDialog.isShowing()) {
            micQueueOptionsDialog.dismiss();
            micQueueOptionsDialog = null;
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // The controller and the list are switched together. A drop listener is attached only when
        // enabled, so drops reach onMove only then.
        dragController.setSortEnabled(enabled);
        speakerList.setDragEnabled(enabled);

        if (enabled) {
            speakerList.setDropListener(new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    onMove(from, to);
                }
            });
        } else {
            speakerList.setDropListener(null);
        }
    }

    /**
     * true shows the empty state when the network is available and the error state when it is not;
     * false shows the list content. Each state is applied only if it is not already shown.
     */
    @Override
    public void onSortChanged(boolean enabled) {
        if (emptyView == null)
            return;
        if (enabled) {
            if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
                if (!emptyView.isEmptyShown()) {
                    emptyView.showEmpty();
                }
            } else {
                if (!emptyView.isErrorShown()) {
                    emptyView.showError();
                }
            }
        } else {
            if (!emptyView.isContentShown()) {
                emptyView.showContent();
            }
        }
    }

    @Override
    public void onAdapterCreated(MicQueueAdapter adapter) {
        speakerList.setAdapter(adapter);
    }

    @Override
    public void onMuteChanged(boolean isBlocked) {
        // isBlocked controls the pause and block buttons and both separators together. The remove
        // button becomes visible in either case.
        if (isBlocked) {
            pauseMicButton.setVisibility(View.VISIBLE);
            blockMicButton.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
        } else {
            pauseMicButton.setVisibility(View.GONE);
            blockMicButton.setVisibility(View.GONE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        }
        removeMicButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOnlineChanged(boolean isOnline, String resultText) {
        // Each of these three callbacks sets one button's text and enabled state; onOnlineChanged
        // covers the pause button.
        pauseMicButton.setText(resultText);
        pauseMicButton.setEnabled(isOnline);
    }

    @Override
    public void onSpeakingChanged(boolean isVideo, String resultText) {
        blockMicButton.setText(resultText);
        blockMicButton.setEnabled(isVideo);
    }

    @Override
    public void onBanChanged(boolean isMic, String resultText) {
        removeMicButton.setText(resultText);
        removeMicButton.setEnabled(isMic);
    }

    @Override
    public void onClear() {
        // Hides the icon, the buttons and the separators, but leaves the mode text and the timer
        // text as they are.
        speakingIcon.setVisibility(View.GONE);
        pauseMicButton.setVisibility(View.GONE);
        blockMicButton.setVisibility(View.GONE);
        removeMicButton.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
    }

    @Override
    public void onVideoChanged(boolean SpeakingVideo) {
        // These three callbacks change only the enabled state of a button, never its text.
        blockMicButton.setEnabled(SpeakingVideo);
    }

    @Override
    public void onAudioChanged(boolean SpeakingAudio) {
        pauseMicButton.setEnabled(SpeakingAudio);
    }

    @Override
    public void onHandChanged(boolean SpeakingDown) {
        removeMicButton.setEnabled(SpeakingDown);
    }

    @Override
    public void onNameChanged(String name) {
        speakingModeText.setText(name);
    }

    @Override
    public void onNameRemoved(String name) {
        // The given string is written into the timer label, not the mode label.
        micTimerText.setText(name);
    }

    @Override
    public void onCameraChanged(boolean isVideo) {
        // GONE removes the timer from the layout, and INVISIBLE below keeps the icon's space.
        micTimerText.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScreenChanged(boolean isScreenOn) {
        speakingIcon.setVisibility(isScreenOn ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupSpeakerList() {
        // Transparent 2 dp header and footer views that share one set of layout params and pad the
        // list at both ends.
        View dummyHeader = new View(AppContext.getInstance());
        View dummyFooter = new View(AppContext.getInstance());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(AppContext.getInstance(), 2));
        dummyHeader.setBackgroundColor(Color.TRANSPARENT);
        dummyHeader.setLayoutParams(layoutParams);
        dummyFooter.setBackgroundColor(Color.TRANSPARENT);
        dummyFooter.setLayoutParams(layoutParams);
        speakerList.addHeaderView(dummyHeader);
        speakerList.addFooterView(dummyFooter);

        dragController = createDragController(speakerList);
        speakerList.setFloatViewManager(dragController);
        speakerList.setOnTouchListener(dragController);
        speakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions count the header, so with one header a tap on the first speaker
                // gives position 1 and index 0 for the manager.
                int pos = position - speakerList.getHeaderViewsCount();
                micQueueManager.onClickItem(pos);
            }
        });
    }

    private void setupEmptyView() {
        emptyView = new LiveStateLayout(speakerList);
        emptyView.setBackgroundColor(android.R.color.transparent);
        emptyView.setEmptyImageRes(R.drawable.img_empty);
        emptyView.setEmptyMessage(AppResHelper.getString(R.string.room_page_stat_empty_nospeaker));
        emptyView.setErrorImageRes(R.drawable.img_unlive);
        emptyView.setErrorMessage(AppResHelper.getString(R.string.room_list_network_notice));
        // Retry asks the MicQueueManager singleton to query the list again, with a null handler
        // and a null string.
        emptyView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MicQueueManager.getInstance().queryMicList((TcpResponseHandler) null, (String) null);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/MicQueueMgrFragment", "onClick", "310",
                        v);
            }
        });
    }

    private DragSortController createDragController(DragSortListView dragSortListView) {
        DragSortController controller = new DragSortController(dragSortListView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        // Removal is off and sorting is on by default, and onEnabledChanged may change sorting
        // later.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(2);
        controller.setRemoveMode(0);
        controller.setBackgroundColor(AppResHelper.getColor(R.color.color_e7e7e7));
        return controller;
    }

    final View.OnClickListener micControlClick = new AbsDebounceOnClickListener() {
        @Override
        public void onDebouncedClick(final View v) {
            // Ids other than these three only get logged.
            switch (v.getId()) {
                case R.id.btn_pause_mic:
                    micQueueManager.toggleMicPaused();
                    break;
                case R.id.btn_block_mic:
                    micQueueManager.toggleMicBlocked();
                    break;
                case R.id.btn_remove_mic:
                    micQueueManager.requestOrReleaseMic();
                    break;
            }
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/MicQueueMgrFragment", "onSingleClick",
                    "337", v);
        }
    };
    private final View.OnClickListener stealthTipClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any earlier tip is closed first, so at most one is shown. The new tip is anchored to
            // the tapped view and shifted 30 dp up and 4 dp left. It lasts 3 s and closes on an
            // outside touch.
            if (tipView != null) {
                tipView.dismiss();
            }
            tipView = new CTip.TipBuilder().setText(AppResHelper.getString(R.string.text_stealth_from_mic_list))
                    .setAnchor(view)
                    .setShowArrow(true).setCancelOnTouchOutside(true)
                    .setDuration(3000L)
                    .setOffsetY(-DisplayUtils.dpToPx(AppContext.getInstance(), 30))
                    .setOffsetX(-DisplayUtils.dpToPx(AppContext.getInstance(), 4))
                    .build();
            tipView.show();
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/MicQueueMgrFragment", "onClick", "59",
                    view);
        }
    };
}
