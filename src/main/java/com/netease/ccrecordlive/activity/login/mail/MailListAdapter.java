/*
 * Supplies a list view with one text row per mail string, reusing recycled rows through a
 * MailItemHolder kept in each row's tag.
 */
package com.netease.ccrecordlive.activity.login.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.holder.MailItemHolder;

import java.util.List;

public class MailListAdapter extends BaseAdapter {
    private List<String> mails;
    private Context context;

    /**
     * The list must be non-null, because getCount reads its size.
     */
    public MailListAdapter(Context context, List<String> mails) {
        this.mails = mails;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mails.size();
    }

    @Override
    public Object getItem(int position) {
        return mails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailItemHolder holder;
        // New rows are inflated with attachToRoot false so the list view attaches them itself.
        // Recycled rows reuse the holder from their tag.
        if (convertView == null) {
            holder = new MailItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mail, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.text_mail);
            convertView.setTag(holder);
        } else {
            holder = (MailItemHolder) convertView.getTag();
        }
        holder.textView.setText(mails.get(position));
        return convertView;
    }

    /**
     * Only swaps the reference; the list view redraws after notifyDataSetChanged is called.
     */
    public void setMails(List<String> mails) {
        this.mails = mails;
    }

}
