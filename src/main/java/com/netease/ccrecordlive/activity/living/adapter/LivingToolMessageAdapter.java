/*
 * Binds live room messages into the tool message row layout with a 200-message cap, reusing the
 * parent's text and custom face binding. Unlike the parent, it wires no click handlers and sets no
 * backgrounds, and it binds only message types 0 to 4.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.common.viewholder.CommonViewHolder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;

public class LivingToolMessageAdapter extends LivingMessageAdapter{

    public LivingToolMessageAdapter() {
        super(0, R.layout.list_item_living_room_tool_message);
    }

    @Override
    public void bindView(CommonViewHolder holder, ViewGroup parent, int position) {
        final MessageModel message = getItem(position);
        if (message.type == 0 || message.type == 1
                || message.type == 3 || message.type == 4){
            Spanned spanned = message.type != 1 && message.type != 3 && message.type != 4 ? message.chat.spann : message.gift;
            TextView txtMessage = (TextView) holder.getView(R.id.tv_message);
            txtMessage.setTag(message);
            bindText(txtMessage, message, spanned);
        } else if (message.type == 2) {
            bindCustomFace(holder, message);
        }
    }
}
