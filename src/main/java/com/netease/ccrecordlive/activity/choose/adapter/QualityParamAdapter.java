/*
 * Lists the stream quality choices as tappable buttons and keeps the chosen one in a static field
 * that all instances share. The constructor builds the list, adding three extra qualities only
 * when QualityParamController.isBlueGame() is true, and starts from the quality stored in the
 * ChooseSessionHolder session. A tap stores the new choice and posts an IntHolder event on the
 * default EventBus. It then redraws every row, so each holder works out its selected state again.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.controller.QualityParamController;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.model.QualityItem.Quality;
import com.netease.ccrecordlive.holder.IntHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QualityParamAdapter extends RecyclerView.Adapter<QualityParamAdapter.QualityViewHolder> {
    private Context mContext;
    /**
     * Because this field is static, the choice outlives the adapter and every view holder reads
     * it. Each constructor call resets it to the session's quality.
     */
    public static Quality sSelectedQuality;
    private final List<Quality> mQualities = new ArrayList<>();

    /**
     * Insertion order is display order: HD, SD, BLUE3, optionally BLUE4, BLUE6 and BLUE8, then
     * CUSTOM last.
     */
    public QualityParamAdapter() {
        mQualities.add(Quality.HD);
        mQualities.add(Quality.SD);
        mQualities.add(Quality.BLUE3);
        if (QualityParamController.isBlueGame()) {
            mQualities.add(Quality.BLUE4);
            mQualities.add(Quality.BLUE6);
            mQualities.add(Quality.BLUE8);
        }
        mQualities.add(Quality.CUSTOM);
        sSelectedQuality = ChooseSessionHolder.getInstance().quality;
    }

    @NonNull
    @Override
    public QualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken once, from the first parent, and reused for every later inflation.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_param_quality, parent, false);
        return new QualityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final QualityViewHolder holder, int position) {
        final Quality quality = mQualities.get(position);
        // Items whose viewType is 0 get the handler that posts IntHolder(1); all others post
        // IntHolder(2). Both handlers then store the choice the same way.
        if (quality.viewType == 0) {
            holder.itemView.setOnClickListener(v -> onBlueQualityClick(quality, v));
        } else {
            holder.itemView.setOnClickListener(v -> onQualityClick(quality, v));
        }
        holder.bind(quality);
    }

    private void onBlueQualityClick(Quality quality, View view) {
        EventBus.getDefault().post(new IntHolder(1));
        sSelectedQuality = quality;
        // A full refresh is used because the row that was selected before must also lose its
        // selected state.
        notifyDataSetChanged();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/QualityParamAdapter", "onClick", "64", view);
    }

    private void onQualityClick(Quality quality, View view) {
        EventBus.getDefault().post(new IntHolder(2));
        sSelectedQuality = quality;
        notifyDataSetChanged();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/QualityParamAdapter", "onClick", "70", view);
    }

    @Override
    public int getItemCount() {
        return mQualities == null ? 0 : mQualities.size();
    }

    static class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView chooseButton;
        ImageView recommendTag;

        QualityViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseButton = itemView.findViewById(R.id.btn_choose_quality);
            recommendTag = itemView.findViewById(R.id.iv_recommend_tag);
        }

        public void bind(Quality quality) {
            chooseButton.setText(quality.qualityName);
            // Which flag controls the recommend badge depends on the game check: isRecommend in
            // that case, defShowTag otherwise. INVISIBLE keeps the badge's space in the layout.
            if (QualityParamController.isBlueGame()) {
                recommendTag.setVisibility(quality.isRecommend ? View.VISIBLE : View.INVISIBLE);
            } else {
                recommendTag.setVisibility(quality.defShowTag ? View.VISIBLE : View.INVISIBLE);
            }
            // With no stored choice, the holder falls back to SD and writes it into the shared
            // static field, so later binds agree.
            if (sSelectedQuality == null) {
                sSelectedQuality = Quality.SD;
            }
            // Selection is matched by viewType, not by identity, so any quality that shares the
            // chosen one's viewType is drawn selected too.
            boolean selected = sSelectedQuality.viewType == quality.viewType;
            chooseButton.setSelected(selected);
        }
    }
}
