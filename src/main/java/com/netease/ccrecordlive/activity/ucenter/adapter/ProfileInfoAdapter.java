/*
 * Binds profile rows of view types 7, 8 and 9 to their holders: an avatar row with a title and a
 * picture, and two kinds of title-and-value rows. SettingsBaseAdapter creates the holders by view
 * type and sets the click handling before bindItem runs, so this class only fills views.
 * updateProfile edits matching entities in the shared item list in place and then redraws, which
 * is how a new avatar or nickname reaches the screen.
 */
package com.netease.ccrecordlive.activity.ucenter.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.activity.ucenter.holder.TagWithCirclePicViewHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.TagWithEditableTextValueViewHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.TagWithTextValueViewHolder;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.List;

public class ProfileInfoAdapter extends SettingsBaseAdapter {

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        UCenterSettingEntity entity = getItem(position);

        if (entity == null) {
            return;
        }
        // The holder must also match the expected class; for example, a vType 8 entity whose
        // holder is not a TagWithTextValueViewHolder is left unfilled. Other types get nothing
        // here.
        switch (entity.vType) {
            case 7:
                if (holder instanceof TagWithCirclePicViewHolder) {
                    bindAvatarRow((TagWithCirclePicViewHolder) holder, entity);
                }
                break;
            case 8:
                if (holder instanceof TagWithTextValueViewHolder) {
                    bindTextValueRow((TagWithTextValueViewHolder) holder, entity);
                }
                break;
            case 9:
                if (holder instanceof TagWithEditableTextValueViewHolder) {
                    bindTagValueRow((TagWithEditableTextValueViewHolder) holder, entity);
                }
                break;
            default:
                break;
        }
    }

    private void bindAvatarRow(@NonNull TagWithCirclePicViewHolder holder, UCenterSettingEntity entity) {
        if (holder.titleText != null) {
            // A null tag clears the title, so a reused view never keeps text from an earlier row.
            if (entity.tag != null) {
                holder.titleText.setText(entity.tag);
            } else {
                holder.titleText.setText("");
            }
        }
        if (holder.avatarImage != null) {
            // Only a non-null URL is loaded through the portrait base URL with
            // UserSettings.getUserPType(); a null one calls displayWithDefaults with an empty
            // string instead.
            if (entity.imageUrl != null) {
                BitmapLoader.displayImage(AppContext.getInstance(), holder.avatarImage, ServerUrls.portraitUrl, entity.imageUrl, UserSettings.getUserPType());
            } else {
                BitmapLoader.displayWithDefaults("", holder.avatarImage);
            }
        }
    }

    /**
     * Same null-to-empty rule as the avatar row, applied to the title and to configValue.
     */
    private void bindTextValueRow(@NonNull TagWithTextValueViewHolder holder, UCenterSettingEntity entity) {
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

    /**
     * Fills the editable holder exactly like bindTextValueRow; only the holder class differs.
     */
    private void bindTagValueRow(@NonNull TagWithEditableTextValueViewHolder holder, UCenterSettingEntity entity) {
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

    /**
     * Walks every item, not just the first match: EDIT_AVATAR rows get the new image URL and
     * EDIT_NICKNAME rows get the new name. A single full redraw then covers all the edits.
     * getItems returns the adapter's own list, so the changes stick for later binds.
     */
    public void updateProfile(String userIconUrl, String nickName) {
        List<UCenterSettingEntity> list = getItems();
        if (list != null) {
            for (UCenterSettingEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                if (entity.action == SettingAction.EDIT_AVATAR) {
                    entity.imageUrl = userIconUrl;
                }
                if (entity.action == SettingAction.EDIT_NICKNAME) {
                    entity.configValue = nickName;
                }
            }
            notifyDataSetChanged();
        }
    }
}
