/*
 * Binds message items to item_message_list rows: a bold title, a relative time, the content and an
 * unread badge. Row taps go to the one OnItemClickListener set by the owner; with none set, taps
 * are only logged.
 */
package com.netease.ccrecordlive.activity.message.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.common.adapter.ListAdapter;
import com.netease.cc.common.viewholder.CommonViewHolder;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.date.DateUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.message.MessageListItem;

import java.util.Date;
import java.util.List;

public class MessageListAdapter extends ListAdapter<MessageListItem> {

    private OnItemClickListener listener;

    public MessageListAdapter(List<MessageListItem> list) {
        super(list, R.layout.item_message_list);
    }
    
    @Override
    public void setItems(List<MessageListItem> items) {
        getItems().clear();
        if (items != null) {
            getItems().addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindView(CommonViewHolder h, ViewGroup parent, int pos) {
        final MessageListItem item = getItem(pos);
        h.setText(R.id.text_msg_title, item.title);
        TextView txtTitle = (TextView) h.getView(R.id.text_msg_title);
        txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // item.time is taken as epoch milliseconds by java.util.Date before it is formatted as a
        // relative date.
        h.setText(R.id.text_msg_time, DateUtil.formatRelativeDate(new Date(item.time),1));
        h.setText(R.id.text_msg_content, item.content);

        // Badge rule: 1 to 99 shows the number, 100 or more shows 99+, and 0 or less hides it. The
        // dot icon is hidden in both branches.
        if (item.unreadCount > 0) {
            h.setVisible(R.id.text_msg_count, true);
            h.setText(R.id.text_msg_count, item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
            h.setVisible(R.id.icon_msg_point, false);
        } else {
            h.setVisible(R.id.text_msg_count, false);
            h.setVisible(R.id.icon_msg_point, false);
        }

        // A new listener is set on every bind and captures this position's item, so a recycled row
        // reports the item it currently shows.
        h.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/message/adapter/MessageListAdapter", "onClick", "66", v);
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(MessageListItem item);
    }
}
