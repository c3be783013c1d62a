/*
 * Shows live-room messages in two lists, chat and gifts, each backed by its own
 * LivingMessageAdapter. Messages arrive three ways: from a main-looper Handler registered with
 * ChatManager once the views exist, from an EventBus event, and as default entries added on
 * resume. Views and adapters are created in onViewCreated, so the handler, the event and
 * loadDefaultMessages all depend on that having run. A gift message is split: the original goes to
 * the chat list, and a copy carrying the built gift text goes to the gift list. onDetach
 * unregisters the handler and then drops any messages still queued on it.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.LivingMessageAdapter;
import com.netease.ccrecordlive.activity.living.model.chat.GiftMessageModel;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.activity.living.helper.ScrollListenerHelper;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.chat.ChatManager;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomMessageController extends BaseLiveController implements LivingMessageAdapter.DataChangeListener {
    private Context context;
    private ListView giftListView;
    private ListView chatListView;
    private TextView moreMsgButton;
    private LivingMessageAdapter giftAdapter;
    private LivingMessageAdapter chatAdapter;
    /**
     * Limits loadDefaultMessages to one batch of default entries per view creation; onViewCreated
     * sets it back to false.
     */
    private boolean defaultMsgAdded = false;

    /**
     * Bound to the main looper, so adapter and list updates from ChatManager run on the UI thread.
     * Code 1002 carries its data in a Bundle; codes 1001 and 1003 carry a MessageModel in obj that
     * goes straight to the chat list.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002:

                    Bundle bundle = msg.getData();
                    handleGiftMessage(bundle);
                    break;
                case 1001:
                case 1003:
                    MessageModel message = (MessageModel)msg.obj;
                    chatAdapter.addMessage(message);
                    // Attaches the adapter only if the list has none yet; on every later message
                    // this call changes nothing.
                    bindAdapter(chatListView, chatAdapter);
                    break;
            }
        }
    };

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // Paired with the unregister in onDetach; the event handler writes to chatAdapter, which
        // only exists after onViewCreated.
        EventBusHelper.register(this);
    }

    /**
     * 页面销毁
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBusHelper.unregister(this);
        // Unregistering comes before clearing the queue, so ChatManager posts nothing new and then
        // the messages already queued are removed.
        ChatManager.getInstance().unregisterHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 视图创建
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        context = root.getContext();
        // Reset so the new views get the default entries again on the next resume.
        defaultMsgAdded = false;
        giftListView = (ListView) root.findViewById(R.id.listview_gift_msg);
        chatListView = (ListView) root.findViewById(R.id.listview_chat_msg);
        // Adapter type 1 is the gift list and type 0 the chat list; bindAdapter reads viewType to
        // choose each list's scroll behavior.
        giftAdapter = new LivingMessageAdapter(1);
        chatAdapter = new LivingMessageAdapter(0);

        moreMsgButton = (TextView) root.findViewById(R.id.btn_bottom_more_msg);
        moreMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting the position equal to the item count moves the chat list to its very
                // end, past the last message.
                chatListView.setSelection(chatListView.getCount());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/RoomMessageController",
                        "onClick", "90", view);
            }
        });

        bindAdapter(giftListView, giftAdapter);
        bindAdapter(chatListView, chatAdapter);

        // Registered last, after both adapters are bound, because the handler writes to
        // chatAdapter and both list views.
        ChatManager.getInstance().registerHandler(handler);
    }

    /**
     * 视图可见
     */
    @Override
    public void onStart() {
        if (chatAdapter != null) {
            // chatAdapter is null only if onStart runs before onViewCreated has created it.
            ScrollListenerHelper.registerListener(chatAdapter, this);
        }
        super.onStart();
    }

    /**
     * 页面获取到焦点
     */
    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; the defaultMsgAdded flag keeps the defaults from being added
        // twice.
        loadDefaultMessages();
    }

    /**
     * 加载默认消息
     */
    public void loadDefaultMessages() {
        if (defaultMsgAdded) {
            return;
        }
        chatAdapter.addMessage(
                createMessage(AppResHelper.getString(R.string.default_msg_sys_nick), AppResHelper.getString(R.string.default_msg_txt)));
        chatAdapter.addMessage(
                createMessage("", AppResHelper.getString(R.string.default_young_msg_txt)));
        chatAdapter.notifyDataSetChanged();

        giftAdapter.addMessage(
                createMessage(AppResHelper.getString(R.string.default_msg_sys_nick), AppResHelper.getString(R.string.default_gift_msg_txt)));
        giftAdapter.notifyDataSetChanged();

        defaultMsgAdded = true;
    }

    /**
     * 创建消息model
     *
     * @param nick          nick
     * @param data          data
     * @return MessageModel
     */
    private MessageModel createMessage(String nick, String data) {
        MessageModel chatMessage = new MessageModel();
        chatMessage.nickName = nick;
        chatMessage.official = 0;
        chatMessage.uid = "";
        chatMessage.role = 0;
        chatMessage.vip = 0;
        chatMessage.protector = 0;
        chatMessage.wealth = 0;
        chatMessage.nameplateID = 0;
        chatMessage.badgeLevel = 0;
        chatMessage.badgeName = null;
        chatMessage.chatContent = data;
        // Marks the entry as a default message; uid is empty and every rank and badge field is
        // zeroed.
        chatMessage.defaultMsg = true;
        chatMessage.anchorMgr = 0;
        // Built after the other fields are set, since buildChatMessage receives the filled model.
        chatMessage.chat = ChannelMessageUtils.buildChatMessage(AppContext.getInstance(), chatMessage);
        chatMessage.type = 0;
        chatMessage.isStealth = false;
        return chatMessage;
    }

    /**
     * 将数据绑定到列表
     *
     * @param listView      listview
     * @param adapter       adapter
     */
    private void bindAdapter(ListView listView, LivingMessageAdapter adapter) {
        // Adding the 10 dp footer and choosing the scroll mode happen only on the first call per
        // list. The footer is added before setAdapter, which older ListView versions require.
        if (listView.getAdapter() == null) {
            View footer = new View(context);
            footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(AppContext.getInstance(), 10.0f)));
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            // The chat list gets the scroll listener that drives moreMsgButton; the gift list
            // instead always scrolls to its newest item.
            if (adapter.viewType == 0) {
                ScrollListenerHelper.bindScrollListener(adapter, moreMsgButton, chatListView, this);
            } else {
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    /**
     * 添加到消息列表
     */
    @Override
    public void onMessageAdded() {
        // DataChangeListener callback; it shows the button whose click jumps to the end of the
        // chat list.
        moreMsgButton.setVisibility(View.VISIBLE);
    }

    /**
     * 添加到giftListview
     *
     * @param bundle bundle
     */
    private void handleGiftMessage(Bundle bundle) {
        MessageModel giftMessage = (MessageModel)bundle.getSerializable("gift_message");
        GiftMessageModel giftMsgModel = (GiftMessageModel) bundle.getSerializable("gift_msg_model");
        // The copy gets the gift text and goes to the gift list, so the chat list entry is left as
        // received. A null copy ends the method before either list changes.
        MessageModel giftChatMessage = MessageModel.copy(giftMessage);
        if (giftChatMessage == null) {
            return;
        }
        chatAdapter.addMessage(giftMessage);
        bindAdapter(chatListView, chatAdapter);
        // Stealth senders are shown under the text_stealth string instead of their nick.
        String nickName = giftChatMessage.isStealth ? AppResHelper.getString(R.string.text_stealth) : giftChatMessage.nickName;
        giftChatMessage.gift = ChannelMessageUtils.buildGiftMessage(nickName, giftMsgModel, giftChatMessage.isStealth);
        giftAdapter.addMessage(giftChatMessage);
        bindAdapter(giftListView, giftAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ObjectIntHolder holder) {
        // Only number 5 is handled, and its tag must be a MessageModel. This path notifies the
        // adapter directly and does not call bindAdapter.
        switch (holder.number) {
            case 5:
                MessageModel chat = (MessageModel)holder.tag;
                chatAdapter.addMessage(chat);
                chatAdapter.notifyDataSetChanged();
                break;
        }
    }
}
