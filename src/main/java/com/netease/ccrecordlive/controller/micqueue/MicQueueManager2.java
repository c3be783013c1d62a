/*
 * Keeps the live room's mic queue views in step with the shared MicQueueManager singleton by
 * copying its list into micQueueList and the adapter, and by pushing its pause, block,
 * visitor-block, mode, timer and role flags to the two callback views. The constructor registers
 * for MicQueueEvent and runs initData. Each event type then re-reads the matching singleton field.
 * User actions send TCP requests whose replies overwrite singleton fields before the views are
 * redrawn. A Handler runs queued UI updates and polls speaking state every two seconds until
 * release clears its messages and unregisters from the bus.
 */
package com.netease.ccrecordlive.controller.micqueue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.MicQueueAdapter;
import com.netease.ccrecordlive.activity.living.widget.micqueue.MicQueueMenuCallback;
import com.netease.ccrecordlive.activity.living.widget.micqueue.MicStateCallback;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.OnlineStringHelper;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.session.SessionManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class MicQueueManager2 {

    /**
     * 开播界面传递过来的Activity，用来在里面显示弹窗。
     */
    private Activity activity = null;
    /**
     * 麦序表状态回调，回调到麦序表，麦序控制面板上
     */
    private MicStateCallback micControlView;
    /**
     * 麦序表状态回调，回调到麦序表，麦序菜单面板上
     */
    private MicQueueMenuCallback micPanelView;
    /**
     * 左侧麦序表的Adapter列表
     */
    private MicQueueAdapter adapter;
    /**
     * 麦序表内容列表
     */
    private List<MicQueueUserModel> micQueueList = new ArrayList<MicQueueUserModel>();

    /**
     * 直播间界面中麦序表开关注册的点击事件
     */
    private final View.OnClickListener clickListener;

    /**
     * 麦序定时器消息
     */
    private Handler handler = new Handler() {
        // Dispatches on msg.what: 1 formats an Integer remaining time into text, 2 passes a
        // Boolean, 3 refreshes speaking flags, and 4 reports whether micQueueList is empty. The
        // casts of msg.obj rely on setMicTime and setMicQueueList posting boxed int and boolean
        // values; another obj type would throw ClassCastException.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://麦序定时器
                    micControlView.onNameRemoved(AppResHelper.getString(R.string.txt_game_speaker_mic_timer, (Integer) msg.obj));
                    break;
                case 2://麦序控制面板
                    micControlView.onCameraChanged((Boolean) msg.obj);
                    break;
                case 3://麦序是否在麦序列表中(正在发言)
                    refreshSpeakingState();
                    // Re-posts itself, so the speaking-state poll repeats every 2000 ms until
                    // release removes all pending messages; initData posts the first message 3.
                    sendEmptyMessageDelayed(3, 2000);
                    break;

                case 4: //是否有麦序
                    // Passes true when the local list is empty; message 4 is posted after the
                    // adapter is built and after every list rebuild.
                    micPanelView.onSortChanged(micQueueList.isEmpty());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * @param activity        开播界面Activity
     * @param micControlView  麦序图标界面回调结构体
     * @param mMicQueuePanel 麦序表本身界面的回调结构体
     */
    public MicQueueManager2(Activity activity, MicStateCallback micControlView, MicQueueMenuCallback mMicQueuePanel, View.OnClickListener clickListener) {
        // All four fields are assigned first because onEnabledChanged and initData immediately
        // call into micPanelView and micControlView.
        this.activity = activity;
        this.micControlView = micControlView;
        this.micPanelView = mMicQueuePanel;
        this.clickListener = clickListener;

        micPanelView.onEnabledChanged(isUserChannelLimited());
        // From here on, onEvent receives MicQueueEvent posts; release undoes this registration.
        EventBusHelper.register(this);
        initData();
    }


    /**
     * Teardown: stops the handler loop and event delivery and empties the local list; the views,
     * the adapter and the singleton state are left as they are.
     */
    public void release() {
        // A null token removes every pending message and callback, including the self-rescheduling
        // message 3 that would otherwise keep polling.
        handler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(this);
        micQueueList.clear();

        // removeMic checks this null and does nothing afterwards, so no dialog is built on a
        // released manager.
        activity = null;
    }


    /**
     * The event only says which singleton field changed; the current value is always read from
     * MicQueueManager or LiveRoleController, not from the event. Types not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MicQueueEvent event) {
        switch (event.type) {
            case 4:
                setMicPaused(MicQueueManager.getInstance().isPaused);
                break;
            case 5:
                setMicBlocked(MicQueueManager.getInstance().isBlocked);
                break;
            case 6:
                setMicBlockedVisitor(MicQueueManager.getInstance().dirty);
                break;
            case 7:
                setUserChannelModel(MicQueueManager.getInstance().mode);
                // A mode change rebuilds the list as empty: micQueueList is cleared, message 2 is
                // posted with false and the adapter is given no items.
                setMicQueueList(null);
                break;
            case 10: //麦序剩余时间变化
                setMicTime(MicQueueManager.getInstance().remainingTime);
                break;
            case 2://麦序列表变化
                // Copies the singleton list's references into a new list so later changes to the
                // singleton list do not alter this pass; the model objects are still shared, and
                // initSpeakingState writes isSpeaking on them.
                List<MicQueueUserModel> micList = Collections.synchronizedList(new ArrayList<MicQueueUserModel>());
                micList.addAll(MicQueueManager.getInstance().micList);
                setMicQueueList(micList);
                break;
            case 8: //权限变化
                setUserChannelLimits(LiveRoleController.getInstance().currentSubcidRole);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores positions the adapter has no item for, then hands the limited flag, item count and
     * position to micPanelView, which decides what to offer; myEvtId is read only for the log
     * line.
     */
    public void onClickItem(int position) {
        //如果没有点击到有效项，则返回
        if (adapter.getItemAt(position) == null) {
            return;
        }
        //用户自己的麦序
        int myEvtId = MicQueueManager.getInstance().currentEventId;
        //是否是限麦模式
        boolean _isUserChannelLimited = isUserChannelLimited();
        Log.info("TAG_MICQUEUE", "on click item >>> position:" + position + ", selectedPos:" + position + ", myEvtId:" + myEvtId, false);
        //直接回调，在回调方法中决定是否显示上麦等操作
        micPanelView.onStateChanged(_isUserChannelLimited, adapter.getCount(), position);
    }

    /**
     * 切换控麦/放麦
     */
    public void toggleMicPaused() {
        //取反，用来表示 开麦还是播放状态
        final boolean targetPaused = !MicQueueManager.getInstance().isPaused;
        Log.info("TAG_MICQUEUE", targetPaused ? "\u63a7\u9ea6..." : "\u653e\u9ea6...", false);
        // Called with false while the request is outstanding; setMicPaused in the reply path and
        // onTimeout both call it with true again.
        micControlView.onAudioChanged(false);
        // The target is the inverse of the singleton flag at click time, but only the server's
        // reply, not the target, becomes the new value.
        MicQueueManager.getInstance().setPaused(targetPaused, new TcpResponseHandler() {

            @Override
            public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                int result = jsonData.mJsonData.optInt("result");
                Log.info("TAG_MICQUEUE", (targetPaused ? "\u63a7\u9ea6" : "\u653e\u9ea6") + "==>" + jsonData.mJsonData, true);

                // On success the singleton flag is overwritten from the reply's paused field, so
                // {result:0, paused:1} sets it true; any other result keeps the old flag and
                // toasts the reason. Both outcomes then redraw through setMicPaused.
                if (result == 0) {
                    //是否暂停 1是暂停  0是通畅
                    MicQueueManager.getInstance().isPaused = (jsonData.mJsonData.optInt("paused") == 1);
                } else {
                    //取出错误文案
                    String reason = jsonData.mJsonData.optString("reason");
                    showErrorToast(group, seq, result, reason);
                }
                //对UI做出修改
                setMicPaused(MicQueueManager.getInstance().isPaused);
            }


            // A timeout leaves isPaused and the paused UI untouched and only restores the audio
            // callback.
            @Override
            public void onTimeout(String uri, short group, short seq) {
                Log.info("TAG_MICQUEUE", targetPaused ? "\u63a7\u9ea6\u8d85\u65f6" : "\u653e\u9ea6\u8d85\u65f6", true);
                micControlView.onAudioChanged(true);
            }
        });

    }


    /**
     * 切换禁麦/开麦
     */
    public void toggleMicBlocked() {
        //isMicBlocked这个值取反
        final boolean targetBlocked = !MicQueueManager.getInstance().isBlocked;
        Log.info("TAG_MICQUEUE", targetBlocked ? "\u7981\u9ea6..." : "\u5f00\u9ea6...", false);

        // The timeout handler calls onVideoChanged(true) again, while the reply path redraws
        // through setMicBlocked instead.
        micControlView.onVideoChanged(false);

        MicQueueManager.getInstance().setBlocked(targetBlocked, new TcpResponseHandler() {
            @Override
            public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                int result = jsonData.mJsonData.optInt("result");
                Log.info("TAG_MICQUEUE", (targetBlocked ? "\u7981\u9ea6" : "\u5f00\u9ea6") + "==>" + jsonData.mJsonData, true);

                if (result == 0) {
                    // On success the flag comes from the reply's blocked field (1 gives true);
                    // otherwise it is kept and the server reason is toasted.
                    MicQueueManager.getInstance().isBlocked = (jsonData.mJsonData.optInt("blocked") == 1);
                } else {
                    //失败的弹窗，要显示错误原因
                    String reason = jsonData.mJsonData.optString("reason");
                    showErrorToast(group, seq, result, reason);
                }
                // setMicBlocked also reads currentEventId, so the request button is relabelled
                // only while the user holds no queue slot.
                setMicBlocked(MicQueueManager.getInstance().isBlocked);
            }


            @Override
            public void onTimeout(String uri, short group, short seq) {
                Log.info("TAG_MICQUEUE", targetBlocked ? "\u7981\u9ea6\u8d85\u65f6" : "\u5f00\u9ea6\u8d85\u65f6", true);
                micControlView.onVideoChanged(true);
            }
        });
    }

    /**
     * 上麦下麦
     */
    public void requestOrReleaseMic() {
        //用户自己的麦序ID
        if (MicQueueManager.getInstance().currentEventId != 0) {
            // A nonzero currentEventId means the user already holds a slot, so this branch
            // releases it; zero leads to the else branch, which asks for one.
            Log.info("TAG_MICQUEUE", "\u4e0b\u9ea6...", false);
            // Shows the pending label with false before sending; handleReleaseResponse later
            // redraws the button through updateMicRequestUi.
            micControlView.onBanChanged(false, AppResHelper.getString(R.string.txt_game_speaker_mic_remove));
            // The release goes through requestMicDetail, and its reply zeroes currentEventId on
            // result 0 or 2053.
            MicQueueManager.getInstance().requestMicDetail(new TcpResponseHandler() {
                @Override
                public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                    Log.info("TAG_MICQUEUE", "\u4e0b\u9ea6==>" + jsonData.mJsonData, true);
                    handleReleaseResponse(group, seq, jsonData);
                }

                @Override
                public void onTimeout(String uri, short group, short seq) {
                    Log.info("TAG_MICQUEUE", "\u4e0b\u9ea6\u8d85\u65f6", true);
                    // On timeout currentEventId is unchanged and only onHandChanged(true) is
                    // called; the pending label set above stays.
                    micControlView.onHandChanged(true);
                }
            });
        } else {
            Log.info("TAG_MICQUEUE", "\u62a2\u9ea6...", false);
            micControlView.onBanChanged(false, AppResHelper.getString(R.string.txt_game_speaker_mic_req));
            // The reply goes to handleRequestResponse, which stores the returned evtid as
            // currentEventId.
            MicQueueManager.getInstance().requestQueue(new TcpResponseHandler() {

                @Override
                public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                    Log.info("TAG_MICQUEUE", "\u62a2\u9ea6==>" + jsonData.mJsonData, true);
                    handleRequestResponse(group, seq, jsonData);
                }

                @Override
                public void onTimeout(String uri, short group, short seq) {
                    Log.info("TAG_MICQUEUE", "\u62a2\u9ea6\u8d85\u65f6", false);
                    micControlView.onHandChanged(true);
                }
            });
        }
    }


    /**
     * 按下移动某麦序
     *
     * @param from
     * @param to
     */
    public void moveMic(final int from, int to) {
        Log.info("TAG_MICQUEUE", "on move mic >>> from:" + from + ", to:" + to, true);
        //不允许移动第0麦
        if (from == 0) {
            // Slot 0 cannot be moved: the method toasts and returns without touching the adapter
            // or sending anything.
            Log.info(EventBus.TAG, "can't move mic0", false);
            UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_speaker_mgr_cannt_move_mic0, 0);
            return;
        }
        //不允许移动到第0麦，改为移动到第1麦
        if (to == 0) {
            Log.info("TAG_MICQUEUE", "can't move to mic0", false);
            UITools.showToastByResId(AppContext.getInstance(), R.string.txt_game_speaker_mgr_cannt_move_to_mic0, 0);
            // A drop onto slot 0 is clamped to slot 1 after the toast, so the move still goes
            // ahead.
            to = 1;
        }
        // Read before moveItem so the model is the entry originally at from, not whatever lands
        // there after the move.
        MicQueueUserModel userModel = adapter.getItemAt(from);
        //目的：是移动之前的麦序。to是要移动到列表中的位置。
        if (adapter.moveItem(from, to)) {
            // The offset is from minus to, so moving from 5 to 2 sends 3, and from 2 to 4 sends
            // -2.
            int step = from - to;
            int evtId = StringUtils.toInt(userModel.evtid);
            Log.info("TAG_MICQUEUE", "move mic evtid: " + evtId + ", offset: " + step, false);
            //原来的麦序号和现在要移动到的麦序号差值
            MicQueueManager.getInstance().moveMic(evtId, step, new TcpResponseHandler() {
                @Override
                public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                    handleMoveResponse(group, seq, jsonData);
                }
            });
        }
    }


    /**
     * 移除某麦序
     *
     * @param position
     */
    public void removeMic(final int position) {
        // After release, activity is null and no dialog can be built, so the call does nothing.
        if (activity == null) {
            return;
        }
        final MicQueueUserModel userModel = adapter.getItemAt(position);
        if (userModel == null) {
            return;
        }
        Log.info("TAG_MICQUEUE", "on remove mic >>> position:" + position, false);

        // The uid comparison picks both the confirmation text and the request: the user's own
        // entry goes through the release request, anyone else's through removal by evtid.
        final boolean isMine = userModel.uid.equals(UInfoController.getInstance().uid);
        String mess = isMine ? AppResHelper.getString(R.string.txt_game_speaker_mgr_remove2_confirm) : AppResHelper.getString(R.string.txt_game_speaker_mgr_remove_confirm, userModel.nick);
        // Both buttons dismiss the dialog; the confirm handler does it in finally so the dialog
        // closes even if building the request throws.
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(activity);
        DialogHelper.showTextDialogWithButtons(dialog, null, mess, AppResHelper.getString(R.string.text_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("TAG_MICQUEUE", "cancel erase mic position: " + position, false);
                dialog.dismiss();
            }
        }, AppResHelper.getString(R.string.text_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int evtId = StringUtils.toInt(userModel.evtid);
                    if (isMine) {

                        Log.info("TAG_MICQUEUE", "remove mic evtid: " + evtId + ",position: " + position, false);
                        // This is the same release request requestOrReleaseMic sends, so
                        // currentEventId is cleared by handleReleaseResponse.
                        MicQueueManager.getInstance().requestMicDetail(new TcpResponseHandler() {
                            @Override
                            public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                                handleReleaseResponse(group, seq, jsonData);
                            }
                        });

                    } else {

                        Log.info("TAG_MICQUEUE", "erase mic evtid: " + evtId + ",position: " + position, false);
                        // The reply lists the removed evtids, which handleQueueListResponse drops
                        // from the adapter.
                        MicQueueManager.getInstance().removeMic(evtId, new TcpResponseHandler() {
                            @Override
                            public void onResponse(String uri, short group, short seq, JsonData jsonData) {
                                handleQueueListResponse(group, seq, jsonData);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }, true);
    }


    private void initData() {
        final MicQueueManager manager = MicQueueManager.getInstance();

        // The adapter must exist first, because message 4 and the message 3 poll started below
        // both read micQueueList and write through adapter.
        initAdapter();//初始化adapter

        setMicPaused(manager.isPaused);//对麦序暂停,放麦状态做出 设置
        setMicBlocked(manager.isBlocked);//对麦序是否禁麦做出 设置
        setMicBlockedVisitor(manager.dirty);//是否开启禁止访客上麦
        updateVisitorBlockState();  //刷新麦序状态
        setUserChannelLimits(LiveRoleController.getInstance().currentSubcidRole);//按当前角色设置限麦
        setMicTime(manager.remainingTime);//麦序剩余时间

        // setMicTime above only posts messages, so its timer text and camera flag are applied
        // after this synchronous mode update, once the looper next runs.
        setUserChannelModel(manager.mode);//用户的频道模式设置显示
        // Starts the two-second speaking-state poll; each run of message 3 re-posts itself.
        Message.obtain(handler, 3).sendToTarget();//麦序是否在麦序列表中(正在发言)
    }


    /**
     * 初始化adapter
     */
    private void initAdapter() {
        //从麦序单例中获取麦序列表
        List<MicQueueUserModel> micList = MicQueueManager.getInstance().micList;
        // A null or empty singleton list leaves micQueueList empty; the adapter is then handed the
        // micQueueList reference itself.
        if (micList != null && micList.size() > 0) {
            micQueueList.addAll(micList);
        }
        //以麦序列表，为数据源，构造adapter
        adapter = new MicQueueAdapter(micQueueList, clickListener);
        //adpter安装在麦序表上
        micPanelView.onAdapterCreated(adapter);


        Message.obtain(handler, 4).sendToTarget();//是否有麦序
    }

    /**
     * 麦序列表状态更改时调用，初始化麦序表
     *
     * @param micQueueList
     */
    private void setMicQueueList(List<MicQueueUserModel> micQueueList) {
        // Rebuilds micQueueList from the given list: null or empty leaves it empty and posts
        // message 2 with false, otherwise initSpeakingState refills it with speaking flags set.
        // The adapter then gets the rebuilt list, and message 4 is posted.
        micPanelView.onRefresh();
        // Cleared first because initSpeakingState only appends, so entries missing from the new
        // list are dropped.
        this.micQueueList.clear();
        Log.info("TAG_MICQUEUE", "set mic queue list:" + micQueueList, false);

        if (micQueueList != null && micQueueList.size() > 0) {
            initSpeakingState(micQueueList);
        } else {
            //刷新UI面板，标识当前麦序为空

            Message.obtain(handler, 2, false).sendToTarget();
        }

        // Runs after initSpeakingState because that may set currentEventId when the user's uid is
        // in the list, and both this call and the request-button update below read it.
        updateVisitorBlockState();

        //用户自己在麦序中，就显示下麦，反之显示申请麦序
        updateMicRequestUi(MicQueueManager.getInstance().currentEventId != 0);

        //将处理完成的数据源set入adapter，重新填充小窗格
        adapter.setItems(this.micQueueList);

        Message.obtain(handler, 4).sendToTarget();//是否有麦序
    }

    /**
     * 1.拿到SessionCenter中的数据,重新遍历麦序,更改麦序中每个Item的 发言状态
     * 2.并把这些处理过的数据组合到麦序列表中去
     *
     * @param micQueueList
     */
    private void initSpeakingState(final List<MicQueueUserModel> micQueueList) {
        // Each entry's eid is looked up in the session id list, so with ids [101, 205] an entry
        // with eid "205" is marked speaking and one with "300" is not. Entries are modified in
        // place and appended to the field, so the caller's list and micQueueList share the same
        // model objects.
        List<Integer> eidList = SessionManager.getInstance().getIds();
        Log.info("TAG_MICQUEUE", "init speaking state list >>> eidList: " + eidList, false);

        String _uid = UInfoController.getInstance().uid;
        for (MicQueueUserModel bean : micQueueList) {
            // equals is called on the local uid, so a null bean.uid is simply no match.
            if (_uid.equals(bean.uid)) {
                //用户自己的麦序
                int evtId = StringUtils.toInt(bean.evtid);

                // The singleton slot id is overwritten whenever the local user's entry is found,
                // so the later button updates see the user as queued.
                MicQueueManager.getInstance().currentEventId = evtId;
            }

            //已经在语音频道中了，就让他回复自己的语音状态
            int key = StringUtils.toInt(bean.eid);
            boolean isSpeaking = eidList.contains(key);
            bean.isSpeaking = isSpeaking;

            this.micQueueList.add(bean);
        }
    }

    /**
     * 麦序，暂停，放麦状态修改
     *
     * @param isPause
     */
    private void setMicPaused(boolean isPause) {
        Log.info("TAG_MICQUEUE", "set is mic paused >>> isMicPaused: " + isPause, false);

        updateMicPausedUi(isPause);
        // Every path that reports a pause state ends here with onAudioChanged(true), including the
        // reply path of toggleMicPaused.
        micControlView.onAudioChanged(true);
    }

    /**
     * 禁麦状态修改
     *
     * @param isBlock
     */
    private void setMicBlocked(boolean isBlock) {
        Log.info("TAG_MICQUEUE", "set is mic blocked >>> isMicBlocked: " + isBlock, false);
        updateMicBlockedUi(isBlock, MicQueueManager.getInstance().currentEventId);
    }

    /**
     * 是否开启禁止访客上麦
     *
     * @param isBlockVisit
     */
    private void setMicBlockedVisitor(boolean isBlockVisit) {
        Log.info("TAG_MICQUEUE", "set is mic blocked visitor >>> isMicBlockedVisitor: " + isBlockVisit, false);
        if (!isUserChannelLimited()) { //只有无限麦时才需要更新UI
            if (isBlockVisit) {
                // While visitors are blocked, the button shows the visitor-block text with false
                // whatever currentEventId is.
                micControlView.onBanChanged(false, AppResHelper.getString(R.string.txt_game_speaker_mic_block_visitor));
            } else {
                //上面就是通过currentEventId?show：hid ,显示的，现在不能只用他来作为判断是否显示。
                updateMicBlockedUi(MicQueueManager.getInstance().isBlocked, MicQueueManager.getInstance().currentEventId);
            }
        }
    }

    /**
     * 对用户的频道模式设置显示
     *
     * @param voiceMode
     */
    private void setUserChannelModel(int voiceMode) {
        Log.info("TAG_MICQUEUE", "set user channel model >>> voiceMode: " + voiceMode, false);
        switch (voiceMode) {
            //1自由发言、
            //2 主席麦模式、
            //3 麦序模式
            case 1:
                micControlView.onNameChanged(AppResHelper.getString(R.string.txt_game_speaker_free_speech));
                //清除小麦序表的麦序
                micControlView.onClear();
                break;
            case 2:
                micControlView.onNameChanged(AppResHelper.getString(R.string.txt_game_speaker_chairman_mode));
                //清除小麦序表的麦序
                micControlView.onClear();
                break;
            case 3:
                micControlView.onNameChanged(AppResHelper.getString(R.string.txt_game_speaker_mic_speech));
                // Only mode 3 pushes the limited flag; any other mode value leaves the views
                // unchanged.
                micControlView.onMuteChanged(isUserChannelLimited());
                break;
            default:
                break;
        }
    }

    /**
     * 按角色设置限麦状态
     *
     * @param userChannelLimits
     */
    private void setUserChannelLimits(int userChannelLimits) {
        Log.info("TAG_MICQUEUE", "set user channel limits >>> userChannelLimits: " + userChannelLimits, true);
        // Same threshold test as isUserChannelLimited, so a role of 200 gives false, 300 gives
        // true and 450 gives false.
        boolean isLimit = isChannelLimitReached(userChannelLimits);
        micControlView.onMuteChanged(isLimit);

        //刷新麦序表的UI面板
        micPanelView.onRefresh();
        //设置麦序表的限麦状态
        micPanelView.onEnabledChanged(isLimit);
    }

    /**
     * @param time 麦序剩余时间
     */
    private void setMicTime(int time) {
        Log.info("TAG_MICQUEUE", "set mic time >>> micTime: " + time, false);
        // Reads the singleton's micList, not the local copy. For example, 30 with two queued users
        // and no pause posts the timer text and message 2 with true, while a pause or an empty
        // list posts only message 2 with false.
        if (!MicQueueManager.getInstance().isPaused && MicQueueManager.getInstance().micList.size() > 0) {
            Message.obtain(handler, 1, time).sendToTarget();
            Message.obtain(handler, 2, true).sendToTarget();
        } else {
            //如果当前处于暂停状态，或者麦序列表为空，设置麦序时间为false
            Message.obtain(handler, 2, false).sendToTarget();
        }
    }

    /**
     * 更改麦序表的UI面板显示
     *
     * @param isPaused
     */
    private void updateMicPausedUi(boolean isPaused) {
        // The text runs opposite to the state: a paused state gets the not_paused string and an
        // unpaused state gets the paused string.
        micControlView.onScreenChanged(isPaused);
        //暂停
        if (isPaused) {
            micControlView.onOnlineChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_not_paused));
            // When paused, the camera flag is cleared directly, matching what setMicTime posts
            // through message 2 in the paused case.
            micControlView.onCameraChanged(false);
        } else { //开始
            micControlView.onOnlineChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_paused));
        }
    }


    /**
     * 根据禁麦状态和麦序号，更新麦序表上麦按钮
     *
     * @param isBlocked
     * @param eventId
     */
    private void updateMicBlockedUi(boolean isBlocked, int eventId) {
        // The speaking control is always relabelled with the opposite string to the state, but the
        // request button is only relabelled when eventId is 0, so a user who holds a slot keeps
        // the release label.
        if (isBlocked) {
            micControlView.onSpeakingChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_not_block));
            if (eventId == 0) { //用户不在麦序中
                micControlView.onBanChanged(false, AppResHelper.getString(R.string.txt_game_speaker_mic_block));
            }
        } else {
            micControlView.onSpeakingChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_block));
            if (eventId == 0) {
                micControlView.onBanChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_req));
            }
        }
    }

    /**
     * 用户有麦序时显示下麦，否则按禁麦状态显示。
     *
     * @param hasMicQueue
     */
    private void updateMicRequestUi(boolean hasMicQueue) {
        // Holding a slot wins over the block flag: the release label is shown with true even while
        // the queue is blocked.
        if (hasMicQueue) {
            micControlView.onBanChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_remove));
        } else {
            if (MicQueueManager.getInstance().isBlocked) {
                micControlView.onBanChanged(false, AppResHelper.getString(R.string.txt_game_speaker_mic_block));
            } else {//显示上麦
                micControlView.onBanChanged(true, AppResHelper.getString(R.string.txt_game_speaker_mic_req));
            }
        }
    }


    /**
     * @param userChannelLimits 用户角色
     */
    private boolean isChannelLimitReached(int userChannelLimits) {
        // Limited for values of 300 and above except exactly 450, so 299 gives false, 300 true,
        // 450 false and 451 true.
        return userChannelLimits >= 300 && userChannelLimits != 450;
    }

    /**
     * 当前角色是否受限麦
     */
    private boolean isUserChannelLimited() {
        return isChannelLimitReached(LiveRoleController.getInstance().currentSubcidRole);
    }


    /**
     * 1.取出当前SessionCenter中的麦序中的麦序号
     * 2.去麦序列表中,为每个用户设置发言状态
     */
    private void refreshSpeakingState() {
        // Called every two seconds by message 3; with an empty list the session ids are not even
        // fetched.
        if (micQueueList.isEmpty()) {
            return;
        }
        List<Integer> eids = SessionManager.getInstance().getIds();
        Log.info("TAG_MICQUEUE", "refresh speaking state >>> eidList: " + eids, false);
        for (int i = 0; i < micQueueList.size(); i++) {
            MicQueueUserModel item = micQueueList.get(i);
            boolean isSpeaking = eids.contains(StringUtils.toInt(item.eid));
            // Only entries whose flag changed are written to the adapter, so a poll without
            // changes makes no adapter calls.
            if (item.isSpeaking != isSpeaking) {
                item.isSpeaking = isSpeaking;
                Log.info("TAG_MICQUEUE", "refresh speaking state >>> position: " + i + ", isSpeaking: " + isSpeaking, true);

                micQueueList.set(i, item);
                adapter.setItemAt(i, item);
            }

        }
    }

    /**
     * 重新加载麦序列表，当有麦序的变化时，就会进行调用
     */
    private void reloadMicQueueList() {
        // Copies the adapter's items back after the adapter was changed first by a move or a
        // removal, making the adapter's order the new baseline; before initAdapter has run it does
        // nothing.
        if (adapter != null) {
            //获取麦序的麦序列表信息
            List<MicQueueUserModel> list = adapter.getItems();
            //拷贝成新的麦序列表
            micQueueList.clear();
            micQueueList.addAll(list);
        }
    }


    /**
     * 接受到移动麦序响应，看是否需要重新刷新麦序列表
     *
     * @param group
     * @param seq
     * @param jsonData
     */
    private void handleMoveResponse(short group, short seq, JsonData jsonData) {
        int result = jsonData.mJsonData.optInt("result");
        // On success the adapter's already-moved order is kept and copied; on failure the server
        // reason is toasted and the adapter is handed micQueueList again.
        if (result == 0) {
            reloadMicQueueList();
        } else {
            String reason = jsonData.mJsonData.optString("reason");
            showErrorToast(group, seq, result, reason);
            adapter.setItems(this.micQueueList);
        }
    }

    /**
     * 接受上麦请求响应
     *
     * @param group
     * @param seq
     * @param jsonData
     */
    private void handleRequestResponse(short group, short seq, JsonData jsonData) {
        int result = jsonData.mJsonData.optInt("result");
        // Success stores the reply's evtid, and a missing evtid reads as 0 through optInt, which
        // leaves the user shown as not queued. Result 7 just redraws from the current id without a
        // toast, and any other result toasts and draws the not-queued state.
        if (result == 0) {
            //麦序号
            int myNewEventId = jsonData.mJsonData.optInt("evtid");
            MicQueueManager.getInstance().currentEventId = myNewEventId;

            //更新控制按钮的显示
            updateMicRequestUi(myNewEventId != 0);
        }
        else if (result == 7) {
            //更新控制按钮的显示
            updateMicRequestUi(MicQueueManager.getInstance().currentEventId != 0);
        } else {
            String reason = jsonData.mJsonData.optString("reason");
            showErrorToast(group, seq, result, reason);
            updateMicRequestUi(false);
        }
    }


    //麦序列表内容，点击下麦，回调的消息处理

    private void handleReleaseResponse(short group, short seq, JsonData jsonData) {
        int result = jsonData.mJsonData.optInt("result");
        // Results 0 and 2053 both clear currentEventId, and only other results show a toast. The
        // request button is redrawn afterwards.
        if (result == 0) {
            //清空麦序号
            MicQueueManager.getInstance().currentEventId = 0;
        }
        else if (result == 2053) {
            MicQueueManager.getInstance().currentEventId = 0;

        } else {
            String reason = jsonData.mJsonData.optString("reason");
            showErrorToast(group, seq, result, reason);
        }
        // Shows the request label once the id is cleared, or keeps the release label when a
        // failure left currentEventId nonzero.
        updateMicRequestUi(MicQueueManager.getInstance().currentEventId != 0);
    }


    /**
     * 移除麦序响应
     */
    private void handleQueueListResponse(short group, short seq, JsonData jsonData) {
        int result = jsonData.mJsonData.optInt("result");
        if (result == 0) {
            // evtlist holds the slot ids to drop, and optInt turns a non-numeric entry into 0; a
            // missing or empty array leaves the adapter and micQueueList unchanged.
            JSONArray array = jsonData.mJsonData.optJSONArray("evtlist");
            if (array != null && array.length() > 0) {
                List<Integer> evtIds = new ArrayList<Integer>();
                for (int i = 0; i < array.length(); i++) {
                    evtIds.add(array.optInt(i));
                }
                // The adapter is changed first, then reloadMicQueueList copies it back so
                // micQueueList matches the new contents.
                adapter.removeByEvtIds(evtIds);
                reloadMicQueueList();

                updateVisitorBlockState();
            }
        } else {
            String reason = jsonData.mJsonData.optString("reason");
            showErrorToast(group, seq, result, reason);
        }
    }


    /**
     * Same decision as setMicBlockedVisitor but reads the dirty flag straight from the singleton;
     * under a limited role nothing is drawn.
     */
    private void updateVisitorBlockState() {
        if (!isUserChannelLimited()) {
            if (MicQueueManager.getInstance().dirty) {
                micControlView.onBanChanged(false, AppResHelper.getString(R.string.txt_game_speaker_mic_block_visitor));
            } else {
                //上面就是通过currentEventId?show：hid ,显示的，现在不能只用他来作为判断是否显示。
                updateMicBlockedUi(MicQueueManager.getInstance().isBlocked, MicQueueManager.getInstance().currentEventId);
            }
        }
    }

    private void showErrorToast(short group, short seq, int result, String reason) {
        // The text is looked up from the request's group, seq and result, with the server reason
        // passed along, and shown as a toast with duration argument 0.
        String error = OnlineStringHelper.getErrorMessage(group, seq, result, reason);
        UITools.showToast(AppContext.getInstance(), error, 0);
    }
}
