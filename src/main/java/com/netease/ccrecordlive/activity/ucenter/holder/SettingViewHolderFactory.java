/*
 * Maps a SettingViewType constant to a new RecyclerView holder for one settings row.
 * createViewHolder is static and takes no parent view, so each holder inflates its own layout.
 * Every call builds a fresh holder and nothing is cached. A vType outside the fifteen handled
 * constants falls back to a style-1 separator, so an unknown row type renders as a separator
 * instead of failing.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.activity.ucenter.model.SettingViewType;

public class SettingViewHolderFactory {
    public static RecyclerView.ViewHolder createViewHolder(int vType) {
        RecyclerView.ViewHolder holder;
        switch (vType) {
            case SettingViewType.SEPARATOR_STYLE_1:
                holder = new Separator1Holder();
                break;
            case SettingViewType.SEPARATOR_STYLE_2:
                holder = new Separator2Holder();
                break;
            case SettingViewType.SEPARATOR_STYLE_3:
                holder = new Separator3Holder();
                break;
            case SettingViewType.PLAIN_TEXT_BUTTON:
                holder = new PlainTextButtonHolder();
                break;
            case SettingViewType.ICON_WITH_TAG_AND_TEXT_VALUE:
                holder = new IconTagTextValueHolder();
                break;
            case SettingViewType.PERSONAL_INFO:
                holder = new PersonalInfoHolder();
                break;
            case SettingViewType.TAG_WITH_CIRCLE_PIC:
                holder = new TagWithCirclePicViewHolder();
                break;
            case SettingViewType.TAG_WITH_TEXT_VALUE:
                holder = new TagWithTextValueViewHolder();
                break;
            case SettingViewType.TAG_WITH_EDITABLE_TEXT_VALUE:
                holder = new TagWithEditableTextValueViewHolder();
                break;
            // PLAIN_TEXT_WITH_ARROW is served by PlainGreyTextHolder, so here the holder name does
            // not follow the constant name.
            case SettingViewType.PLAIN_TEXT_WITH_ARROW:
                holder = new PlainGreyTextHolder();
                break;
            case SettingViewType.BINDING_GAME_ITEM:
                holder = new BindingGameHolder();
                break;
            case SettingViewType.ADD_BINDING_GAME_ITEM:
                holder = new AddBindingGameHolder();
                break;
            case SettingViewType.POS_CHECK_UPDATE:
                holder = new CheckAppUpdateHolder();
                break;
            case SettingViewType.TAG_PLAYBACK_SWITCH:
                holder = new PlayBackSwitchItemHolder();
                break;
            case SettingViewType.TAG_TEXT_REDPOINT_SWITCH:
                holder = new TextRedPointSwitchViewHolder();
                break;

            // Example: a vType of 0 or 16 matches no case and yields a Separator1Holder, the same
            // result as SEPARATOR_STYLE_1 (value 1), so a mistyped type shows up as a stray
            // separator and not as an exception.
            default:
                holder = new Separator1Holder();
        }
        return holder;
    }
}
