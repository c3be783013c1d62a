/*
 * Fills two kinds of plain text rows: vType 9 with a title and value on the editable holder, and
 * vType 10 with a single grey text line. Holders come from SettingsBaseAdapter by view type, and a
 * row whose holder class doesn't match its vType is left unfilled.
 */
package com.netease.ccrecordlive.activity.ucenter.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.activity.ucenter.holder.PlainGreyTextHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.TagWithEditableTextValueViewHolder;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;

public class UCenterTextAdapter extends SettingsBaseAdapter {

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        UCenterSettingEntity entity = getItem(position);

        if (entity == null) {
            return;
        }
        // Entity types other than 9 and 10 get only the click handling set by the base class.
        switch (entity.vType) {
            case 9:
                if (holder instanceof TagWithEditableTextValueViewHolder) {
                    bindTagValueHolder((TagWithEditableTextValueViewHolder) holder, entity);
                }
                break;
            case 10:
                if (holder instanceof PlainGreyTextHolder) {
                    bindTagHolder((PlainGreyTextHolder) holder, entity);
                }
                break;
            default:
                break;
        }
    }

    private void bindTagHolder(@NonNull PlainGreyTextHolder holder, UCenterSettingEntity entity) {
        if (holder.text != null) {
            // Null becomes empty text, so a reused row does not show the previous row's text.
            if (entity.tag != null) {
                holder.text.setText(entity.tag);
            } else {
                holder.text.setText("");
            }
        }
    }

    /**
     * The title comes from tag and the value from configValue, each cleared when null.
     */
    private void bindTagValueHolder(@NonNull TagWithEditableTextValueViewHolder holder, UCenterSettingEntity entity) {
        if (holder.titleText != null) {
            if (entity.tag != null) {
                holder.titleText.setText(entity.tag);
            } else {
                holder.titleText.setText("");
            }
        }
        if (holder.valueText != null) {
            if (entity.configValue != null) {
                holder.valueText.setText(entity.configValue);
            } else {
                holder.valueText.setText("");
            }
        }
    }
}
