/*
 * RecyclerView adapter that shows one landscape share item per ShareChannel in the list it is
 * given. At bind time it writes each item's position into the view tag. Every item view uses the
 * adapter itself as its click handler, which reads that tag back and passes it to the optional
 * LandscapeItemClickListener before logging the click. Until setListener is called, clicks are
 * only logged.
 */
package com.netease.cc.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.share.model.ShareChannel;
import com.netease.cc.share.viewholder.ShareViewHolder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.util.List;

public class LandscapeShareAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private List<ShareChannel> items;


    public LandscapeShareAdapter(List<ShareChannel> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {

        if (this.listener != null) {
            // The tag holds the position written in bindViewHolder, so the listener receives the
            // position from the view's most recent bind.
            this.listener.onItemClick(v, (Integer) v.getTag());
        }
        BehaviorLog.logClick("com/netease/cc/share/adapter/LandscapeShareAdapter","onClick","46",v);
    }


    private LandscapeShareAdapter.LandscapeItemClickListener listener = null;


    public void setListener(LandscapeShareAdapter.LandscapeItemClickListener listener) {
        this.listener = listener;
    }

    public interface LandscapeItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent,viewType);
    }

    public ShareViewHolder createShareViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false gives correct layout params while
        // leaving it to RecyclerView to add the view.
        View v = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_share_landscape, parent, false);
        // All item views share this adapter as their click listener, which is why the position
        // must travel in the view tag.
        v.setOnClickListener(this);
        return new ShareViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        bindViewHolder((ShareViewHolder) holder,position);
    }

    public void bindViewHolder(ShareViewHolder holder, int position) {
        // onClick relies on this tag, so it must be set on every bind, including for recycled
        // views.
        holder.itemView.setTag(position);
        holder.iconView.setImageResource(items.get(position).iconRes);
        holder.nameView.setText(items.get(position).label);
        ShareChannel channel = items.get(position);
        // The recommend badge is hidden on every bind, whatever the channel.
        holder.recommendIconView.setVisibility(View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the ShareChannel typed as Object, so callers cast it back.
     */
    public Object getItem(int position) {
        return items.get(position);
    }
}
