/*
 * Binds the rows of the user-centre settings list, choosing a bind routine by each entity's vType:
 * update check, personal info, red-point switch, plain button, icon-with-value rows and playback
 * switch. The public update methods find a row by vType or SettingAction, change that entity in
 * place in the shared list and ask for a redraw, so the new value persists through later rebinds.
 * Icon rows share one value TextView whose look switches between a plain grey style, a fail colour
 * and a badge style. Each branch therefore resets or sets the style when it shows text.
 */
package com.netease.ccrecordlive.activity.ucenter.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.holder.CheckAppUpdateHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.IconTagTextValueHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.PersonalInfoHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.PlainTextButtonHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.PlayBackSwitchItemHolder;
import com.netease.ccrecordlive.activity.ucenter.holder.TextRedPointSwitchViewHolder;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterFansAdageEntity;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.fans.FansBadgeController;
import com.netease.ccrecordlive.controller.fans.model.FansBadgeInfo;

import java.util.List;

public class UCenterSettingsAdapter extends SettingsBaseAdapter {

    /**
     * Targets the first row of vType 13, the one bound by CheckAppUpdateHolder, and redraws only
     * that row; nothing happens if the list has no such row.
     */
    public void setShowReadPoint(boolean show) {
        int position = findPositionByType(13);
        if (position == -1) {
            return;
        }
        UCenterSettingEntity entity = getItem(position);
        if (entity != null) {
            entity.showReadPoint = show;
            notifyItemChanged(position);
        }
    }

    /**
     * Copies the given entity's data into the first existing row of the same vType via cloneData
     * and redraws that row. Returns false only when no row has that vType; the passed entity
     * itself is never added to the list.
     */
    public boolean updateItem(@NonNull UCenterSettingEntity entity) {
        int pos = findPositionByType(entity.vType);
        if (pos == -1) {
            return false;
        }
        UCenterSettingEntity e = getItem(pos);
        if (e != null) {
            e.cloneData(entity);
            notifyItemChanged(pos);
        }
        return true;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        UCenterSettingEntity entity = getItem(position);

        if (entity == null) {
            return;
        }
        // A null holder fails every instanceof check, so it is skipped without an explicit guard.
        // Rows of vType 13, 15 and 14 bind themselves; the rest use the methods below.
        switch (entity.vType) {

            case 13:
                if (holder instanceof CheckAppUpdateHolder) {
                    ((CheckAppUpdateHolder) holder).bind(entity);
                }
                break;
            case 6:
                if (holder instanceof PersonalInfoHolder) {
                    bindImageTextHolder((PersonalInfoHolder) holder, entity);
                }
                break;
            case 15:
                if (holder instanceof TextRedPointSwitchViewHolder) {
                    ((TextRedPointSwitchViewHolder) holder).bind(entity);
                }
                break;
            case 4:
                if (holder instanceof PlainTextButtonHolder) {
                    bindTextHolder((PlainTextButtonHolder) holder, entity);
                }
                break;
            case 5:
                if (holder instanceof IconTagTextValueHolder) {
                    bindIconHolder((IconTagTextValueHolder) holder, entity);
                }
                break;
            case 14:
                if (holder instanceof PlayBackSwitchItemHolder) {
                    ((PlayBackSwitchItemHolder) holder).bind(entity);
                }
                break;
            default:
                break;
        }
    }

    private void bindTextHolder(@NonNull PlainTextButtonHolder holder, UCenterSettingEntity entity) {
        if (holder.buttonText != null) {
            if (entity.tag != null) {
                holder.buttonText.setText(entity.tag);
            } else {
                holder.buttonText.setText("");
            }
        }
    }

    private void bindImageTextHolder(@NonNull PersonalInfoHolder holder, UCenterSettingEntity entity) {
        if (holder.avatar != null) {
            if (entity.imageUrl != null) {
                BitmapLoader.displayImage(AppContext.getInstance(), holder.avatar, ServerUrls.portraitUrl, entity.imageUrl, UserSettings.getUserPType());
            } else {
                BitmapLoader.displayWithDefaults("", holder.avatar);
            }
        }
        if (holder.nick != null) {
            // An empty tag, as well as a null one, shows the R.string.text_loading text.
            if (StringUtils.isNotEmpty(entity.tag)) {
                holder.nick.setText(entity.tag);
            } else {
                holder.nick.setText(R.string.text_loading);
            }
        }
    }

    private void bindIconHolder(@NonNull IconTagTextValueHolder holder, UCenterSettingEntity entity) {
        if (holder.icon != null) {
            // A positive iconRes wins over imageUrl; with neither, the icon view is not touched.
            if (entity.iconRes > 0) {
                holder.icon.setImageResource(entity.iconRes);
            } else if (StringUtils.isNotEmpty(entity.imageUrl)) {
                BitmapLoader.displayWithDefaults(entity.imageUrl, holder.icon);
            }
        }
        if (holder.text != null) {
            if (entity.tag != null) {
                holder.text.setText(entity.tag);
            } else {
                holder.text.setText("");
            }
        }
        if (holder.value != null) {
            // Game-role rows always show the value view in the plain style, with a fixed
            // placeholder text when configValue is empty.
            if (entity.action == SettingAction.GAME_ROLE_BIND) {
                resetStyle(holder.value);
                holder.value.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(entity.configValue)) {

                    // The shortened text is written back to the entity and stays stable. A
                    // 20-character value becomes its first 15 characters plus "...", 18 in all,
                    // and a later bind cuts it to the same string.
                    if (entity.configValue.length() > 15) {
                        entity.configValue = entity.configValue.substring(0, 15) + "...";
                    }
                    holder.value.setText(entity.configValue);
                } else {
                    holder.value.setText("未设置");
                }
            } else if (entity.configValue != null) {
                // Badge rows hand the view to bindFansBadge only when the entity is a
                // UCenterFansAdageEntity; web-page rows leave the value view as it is.
                if (entity.action == SettingAction.FANS_BADGE_SETTING) {
                    if (entity instanceof UCenterFansAdageEntity) {
                        bindFansBadge((UCenterFansAdageEntity) entity, holder.value);
                    }
                } else if (entity.action == SettingAction.WEB_PAGE) {
                } else {
                    holder.value.setText(entity.configValue);
                    resetStyle(holder.value);
                    holder.value.setVisibility(View.VISIBLE);
                }
            } else {
                // Null values get the plain style and empty text, but the view's visibility stays
                // as it was.
                resetStyle(holder.value);
                holder.value.setText("");
            }
        }
        // The game icon shows only on game-role rows with a non-empty gameIcon; every other row
        // hides it, so a reused view loses it.
        if (entity.action == SettingAction.GAME_ROLE_BIND) {
            if (holder.gameIcon != null) {
                if (StringUtils.isNotEmpty(entity.gameIcon)) {
                    holder.gameIcon.setVisibility(View.VISIBLE);
                    BitmapLoader.displayWithDefaults(entity.gameIcon, holder.gameIcon);
                } else {
                    holder.gameIcon.setVisibility(View.GONE);
                }
            }
        } else if (holder.gameIcon != null) {
            holder.gameIcon.setVisibility(View.GONE);
        }
    }

    private void bindFansBadge(UCenterFansAdageEntity entity, TextView value) {
        FansBadgeInfo fansBadgeInfo = entity.mFansBadgeInfo;
        // No badge info, or a certificateAnchor other than 1, hides the value.
        if (fansBadgeInfo == null || fansBadgeInfo.certificateAnchor != 1) {
            value.setVisibility(View.GONE);
            return;
        }
        // First sets a default from badgeOpen; the state switch may then override it. States 2, 3
        // and 1 each restyle the view, show it and set its text, while other states keep the
        // default. E.g. badgeOpen 1 with state 1 is first hidden, then shown with the badge name.
        if (fansBadgeInfo.badgeOpen != 0) {
            value.setVisibility(View.GONE);
        } else {
            resetStyle(value);
            value.setText(AppResHelper.getString(R.string.fan_badge_cant_set));
        }
        switch (fansBadgeInfo.state) {
            case 2://审核中
                resetStyle(value);
                value.setVisibility(View.VISIBLE);
                value.setText(AppResHelper.getString(R.string.fan_badge_checking));
                break;
            case 3:
                applyFailStyle(value);
                value.setVisibility(View.VISIBLE);
                value.setText(AppResHelper.getString(R.string.fan_badge_check_fail));
                break;
            case 1:
                applyBadgeStyle(value);
                value.setVisibility(View.VISIBLE);
                value.setText(fansBadgeInfo.badgename);
                break;
            default:
                break;
        }
    }

    public void updateGameRole(String value, String icon) {
        List<UCenterSettingEntity> list = getItems();
        if (list != null) {
            for (UCenterSettingEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                // Only the first game-role row is updated, and null and empty count as equal. So a
                // stored null with "" given changes nothing, while "A" replaced by "B" does; the
                // list redraws only if the value or the icon changed.
                if (entity.action == SettingAction.GAME_ROLE_BIND) {
                    boolean v = false;
                    boolean ic = false;
                    if ((StringUtils.isEmpty(entity.configValue) && StringUtils.isEmpty(value)) || (value != null && value.equals(entity.configValue))) {
                    } else {
                        entity.configValue = value;
                        v = true;
                    }
                    if ((StringUtils.isEmpty(entity.gameIcon) && StringUtils.isEmpty(icon)) || (icon != null && icon.equals(entity.gameIcon))) {
                    } else {
                        entity.gameIcon = icon;
                        ic = true;
                    }

                    if (v || ic) {
                        notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    public void updateClearCache(String result) {
        List<UCenterSettingEntity> list = getItems();
        if (list != null) {
            for (UCenterSettingEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                // Stores the result text on the first CLEAR_CACHE row and redraws.
                if (entity.action == SettingAction.CLEAR_CACHE) {
                    entity.configValue = result;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void updateVerification(boolean verified) {
        List<UCenterSettingEntity> list = getItems();
        if (list != null) {
            for (UCenterSettingEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                if (entity.action == SettingAction.MY_VERIFICATION) {
                    // The text comes from one of two string resources, chosen by the flag.
                    entity.configValue = AppResHelper.getString(verified ? R.string.text_ucenter_my_verification_verified : R.string.text_ucenter_my_verification_unverified);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Resets first, so no badge background or padding remains, then applies the color_ed4858 text
     * colour.
     */
    private void applyFailStyle(TextView textView) {
        resetStyle(textView);
        textView.setTextColor(AppResHelper.getColor(R.color.color_ed4858));
    }

    private void applyBadgeStyle(TextView textView) {
        textView.setBackground(AppResHelper.getDrawable(R.drawable.icon_fans_badge));
        // A right padding of 22dp, converted with DisplayUtils.dp2px, goes with the badge
        // background.
        textView.setPadding(0, 0, DisplayUtils.dp2px(AppContext.getInstance(), 22.0F), 0);
        textView.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
    }

    /**
     * Undoes applyBadgeStyle and applyFailStyle; this is needed because a reused TextView may
     * still carry another row's style.
     */
    private void resetStyle(TextView textView) {
        textView.setBackground(null);
        textView.setPadding(0, 0, 0, 0);
        textView.setTextColor(AppResHelper.getColor(R.color.color_999999));
    }

    public void refreshFansBadge() {
        List<UCenterSettingEntity> list = getItems();
        if (list != null && list.size() > 0) {
            for (UCenterSettingEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                if (entity.action == SettingAction.FANS_BADGE_SETTING && entity instanceof UCenterFansAdageEntity) {
                    ((UCenterFansAdageEntity) entity).mFansBadgeInfo = FansBadgeController.getInstance().badgeInfo;
                    break;
                }
            }
        }
        // Redraws even when no badge row was found or the list is empty.
        notifyDataSetChanged();
    }

    public void updateImageAndTag(String url, String tag) {
        List<UCenterSettingEntity> list = getItems();
        if (list != null) {
            for (UCenterSettingEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                // vType 6 is the personal-info row bound by bindImageTextHolder; only the first
                // such row is changed.
                if (entity.vType == 6) {
                    entity.imageUrl = url;
                    entity.tag = tag;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

}
