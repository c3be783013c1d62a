/*
 * BaseAdapter for a single page of share channels shown in a grid. Each cell shows the channel's
 * label and icon. An entry whose iconRes is 0 is drawn as an invisible placeholder, so it still
 * takes up its grid cell.
 */
package com.netease.cc.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.cc.share.model.ShareChannel;
import com.netease.cc.utils.ViewHolder;
import com.netease.ccrecordlive.R;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

    private Context context;
    private List<ShareChannel> items;

    public ShareGridAdapter(Context context, List<ShareChannel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if(items!=null){
            return items.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder svh = ViewHolder.create(context, convertView, null, R.layout.grid_item_share);

        ShareChannel item = items.get(position);
        // An iconRes of 0 marks a blank cell, and INVISIBLE rather than GONE keeps its space so
        // the other cells do not shift; the fragment's click handlers also ignore such entries.
        if (item.iconRes == 0) {
            svh.findView(R.id.img_icon).setVisibility(View.INVISIBLE);
            svh.findView(R.id.text_name).setVisibility(View.INVISIBLE);
        } else {
            // Both views are made visible again explicitly, because a reused view may come from an
            // earlier blank cell.
            svh.findView(R.id.img_icon).setVisibility(View.VISIBLE);
            svh.findView(R.id.text_name).setVisibility(View.VISIBLE);
            svh.setText(R.id.text_name, item.label);
            svh.setImageResource(R.id.img_icon, item.iconRes);

            // The recommend badge is hidden for every visible channel.
            svh.findView(R.id.iv_icon_recommend).setVisibility(View.INVISIBLE);
        }
        return svh.rootView;
    }
}
