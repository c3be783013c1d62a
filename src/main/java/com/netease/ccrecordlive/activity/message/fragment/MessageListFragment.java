/*
 * Lists the user's messages from MessageListManager. It shows a login tip instead when the user is
 * logged out, and an empty view when the logged-in list has no items. The fragment stays
 * subscribed to EventBus from onCreate to onDestroy. A list-loaded event refills the adapter from
 * the manager and updates the login and empty views again. Tapping a type 15 message marks it read
 * and opens a web page built from its id.
 */
package com.netease.ccrecordlive.activity.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.base.fragment.BaseFragment;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.message.adapter.MessageListAdapter;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.message.MessageListChangedEvent;
import com.netease.ccrecordlive.controller.message.MessageListItem;
import com.netease.ccrecordlive.controller.message.MessageListManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListFragment extends BaseFragment {
	
	private MessageListAdapter messageAdapter;
	private ListView listView;

	private LinearLayout emptyView;
	private TextView loginTipView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy. Because registration happens here, events can
        // arrive before onCreateView has built the views.
        EventBus.getDefault().register(this);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_message_list, null);

        listView = (ListView) v.findViewById(R.id.lv_message_list);
        emptyView = (LinearLayout) v.findViewById(R.id.layout_msglist_emptyview);
        loginTipView = (TextView) v.findViewById(R.id.text_login_tip);

		// The adapter gets its own empty list and is then filled from the manager's items, so
		// later manager changes appear only after setItems runs again.
		messageAdapter = new MessageListAdapter(new ArrayList<MessageListItem>());
        messageAdapter.setItems(MessageListManager.getInstance().items);
		messageAdapter.setListener(itemClickListener);
		listView.setAdapter(messageAdapter);

		// Depends on listView, emptyView and loginTipView having been assigned above.
		updateLoginView();

		return v;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void refreshAdapter() {
        // messageAdapter stays null until onCreateView runs, so an early event changes nothing and
        // no view is touched.
        if (messageAdapter != null) {
            messageAdapter.setItems(MessageListManager.getInstance().items);
            updateLoginView();
        }
    }

    /**
     * Logged out hides both the list and the empty view. Logged in shows the list and leaves the
     * empty view to updateEmptyView.
     */
    private void updateLoginView() {
        boolean login = LoginManager.getInstance().isLoggedIn();
        if (login) {
            listView.setVisibility(View.VISIBLE);
            loginTipView.setVisibility(View.GONE);
            updateEmptyView();
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loginTipView.setVisibility(View.VISIBLE);
        }
    }

    private void updateEmptyView() {
        if (messageAdapter != null) {
            if (messageAdapter.getItems().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageListChangedEvent event) {
	    // 0 表示消息列表加载完成
	    if (event.type == 0) {
            refreshAdapter();
        }
    }

    private MessageListAdapter.OnItemClickListener itemClickListener = new MessageListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(MessageListItem item) {
            if (item == null) {
                return;
            }
            Intent intent = new Intent();
            // Only type 15 reacts; a tap on any other type does nothing.
            if (item.messageType.intValue() == 15) {
                //点击后，这条消息标记已读
                String messageId = item.messageId;
                MessageListManager.getInstance().updateUnreadCount(messageId, 0);

                // Drops the first two characters of messageId, so messageId ab123 gives 123;
                // messageId needs at least two characters here.
                String id = item.messageId.substring(2);
                intent.setClass(getActivity(), BannerActivity.class);
                // gameAssistantUrl is used as a format string with the id as its argument.
                // BannerActivity receives the result as linkurl and the message title as
                // title_text.
                String linkUrl = String.format(ServerUrls.gameAssistantUrl, id);
                intent.putExtra("linkurl", linkUrl);
                intent.putExtra("title_text", item.title);
                startActivity(intent);
            }
        }
    };
	
	@Override
	public void onNetworkStateChanged(int state) {

	}

    @Override
    public void onHandleMessage(Message msg) {

    }
}
