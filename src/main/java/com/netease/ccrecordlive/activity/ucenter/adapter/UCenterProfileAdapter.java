/*
 * Fills the bound-game row (view type 11) of the profile list: the game icon from imageUrl, the
 * nickname from tag and the server name from configValue. Rows of other types get only the click
 * handling from SettingsBaseAdapter.
 */
package com.netease.ccrecordlive.activity.ucenter.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.activity.ucenter.holder.BindingGameHolder;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

public class UCenterProfileAdapter extends SettingsBaseAdapter {

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        UCenterSettingEntity entity = getItem(position);

        if (entity == null) {
            return;
        }
        // A vType 11 entity is bound only when its holder is a BindingGameHolder.
        switch (entity.vType) {
            case 11:
                if (holder instanceof BindingGameHolder) {
                    bindHeaderHolder((BindingGameHolder) holder, entity);
                }
                break;

            default:
                break;
        }
    }

    private void bindHeaderHolder(BindingGameHolder holder, UCenterSettingEntity entity) {
        if (holder.gameIcon != null) {
            // A null URL goes to displayWithDefaults with an empty string rather than being loaded
            // through the portrait base URL.
            if (entity.imageUrl != null) {
                BitmapLoader.displayImage(AppContext.getInstance(), holder.gameIcon, ServerUrls.portraitUrl, entity.imageUrl, UserSettings.getUserPType());
            } else {
                BitmapLoader.displayWithDefaults("", holder.gameIcon);
            }
        }
        if (holder.nickname != null) {
            // Null text becomes empty, so a reused view doesn't show stale values.
            if (entity.tag != null) {
                holder.nickname.setText(entity.tag);
            } else {
                holder.nickname.setText("");
            }
        }
        if (holder.serverName != null) {
            if (entity.configValue != null) {
                holder.serverName.setText(entity.configValue);
            } else {
                holder.serverName.setText("");
            }
        }
    }
}
