/*
 * Shows the room's viewers as a RecyclerView list sorted by weight, heaviest first. Each model's
 * type field picks the row kind: type 1 is a user row and type 2 is a notice row showing
 * firstPageCount. setData replaces the whole list, sorts it and redraws every row, and binding
 * dispatches on the same type to fill in stealth state, avatar, nickname and badges. A row click
 * looks up the model at the holder's current position in users and opens the stealth-mode dialog
 * for stealth entries, or passes the model to the OnUserClickListener given to
 * setOnUserClickListener. dragEnabled is read only when rows are created.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.wealth.WealthIconView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.fragment.HorseStealthModeDialogFragment;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.activity.living.model.rank.UserListItemModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewerListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "user_list_Adapter";

    private Context context;
    private View.OnClickListener clickListener;

    /**
     * Number formatted into the type-2 row's text; the constructor always overwrites this
     * initializer, with 5 in debug mode and 100 otherwise.
     */
    private int firstPageCount = 5;

    /**
     * Owned by the adapter: setData copies the caller's elements into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private final List<UserListItemModel> users = new ArrayList<>();

    public ViewerListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.firstPageCount = ServerUrls.debugMode ? 5 : 100;
    }

    /**
     * A null or empty list is ignored and the previous rows stay on screen, so this cannot be used
     * to clear the list.
     */
    public void setData(List<UserListItemModel> list) {
        if (list == null || list.size() == 0) {
            Log.info("TAG_DEBUG_MIQ_VIEWER_LIST", "set Data s list size is 0 ", false);
            return;
        }
        Log.info("TAG_DEBUG_MIQ_VIEWER_LIST", "set Data s list size is " + list.size(), false);
        // The old contents are replaced, not merged; duplicate entries are kept exactly as given.
        this.users.clear();
        this.users.addAll(list);
        this.sort();

        // The whole list may have been replaced and reordered, so every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Descending by weight because the arguments to Long.compare are swapped: weights 3 and 10 end
     * up as 10 then 3. Collections.sort is stable, so equal weights keep the order they had in
     * setData.
     */
    private void sort() {
        Collections.sort(users, new Comparator<UserListItemModel>() {

            @Override
            public int compare(UserListItemModel current, UserListItemModel other) {
                return Long.compare(other.getWeight(), current.getWeight());
            }
        });
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.userClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes straight from the model; only types 1 and 2 have layouts and binders.
        UserListItemModel user = users.get(position);
        return user.type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_viewer, parent, false);
                // dragEnabled is checked only here, so it must be set before rows are created, and
                // a recycled row keeps the background it got at creation.
                if (dragEnabled) {
                    View dragHandle = view.findViewById(R.id.drag_handle);
                    dragHandle.setBackgroundResource(R.drawable.selector_bg_room_list_item);
                }
                return new ViewerViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_viewer_last, parent, false);
                return new FirstPageViewHolder(view);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is checked against the current list so a stale position does not throw.
        if (users == null || users.isEmpty() || position >= users.size()) {
            return;
        }
        switch (getItemViewType(position)) {
            case 1:
                bindUserViewHolder(position, holder);
                break;
            case 2:
                bindFirstPageViewHolder(holder);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定 列表条目 用户 的 view
     *
     * @param holder
     */
    private void bindUserViewHolder(int position, RecyclerView.ViewHolder holder) {
        if (users == null || users.isEmpty() || position >= users.size()) {
            return;
        }
        UserListItemModel user = users.get(position);
        if (user == null || !(holder instanceof ViewerViewHolder)) {
            return;
        }
        ViewerViewHolder viewHolder = (ViewerViewHolder) holder;
        // 是否是自己
        boolean isMe = StringUtils.toInt(UserSettings.getLoginUid()) == user.uid;

        // A stealth entry shows a placeholder avatar and text and hides the badge layout; the
        // stealth mark appears only on the user's own entry, where its click goes to the adapter's
        // clickListener.
        if (user.isStealth) {
            // 显示隐身模式
            viewHolder.avatarImage.setImageResource(R.drawable.icon_stealth);
            viewHolder.nameText.setText(R.string.text_stealth);
            viewHolder.iconLayout.setVisibility(View.GONE);
            viewHolder.stealthMark.setVisibility(isMe ? View.VISIBLE : View.GONE);

        } else {
            // 显示头像
            viewHolder.avatarImage.setImageResource(R.drawable.default_icon);
            // Only for the user's own entry with no avatorUrl does the avatar fall back to purl
            // and ptype; any other entry loads avatorUrl.
            if ((user.avatorUrl == null || user.avatorUrl.equals("")) && isMe) {
                BitmapLoader.displayConstantImage(
                        AppContext.getInstance(),
                        viewHolder.avatarImage,
                        user.purl,
                        user.ptype
                );
            } else {
                BitmapLoader.displayWithDefaults(user.avatorUrl, viewHolder.avatarImage);
            }

            // 显示昵称
            viewHolder.nameText.setText(user.getShowNick());
            viewHolder.iconLayout.setVisibility(View.VISIBLE);
            viewHolder.stealthMark.setVisibility(View.GONE);
        }

        // 房管标签
        if (user.isRoomManager) {
            viewHolder.roomManagerIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.roomManagerIcon.setVisibility(View.GONE);
        }

        //坐骑
        if (user.role < 0) {
            viewHolder.horseIcon.setVisibility(View.GONE);
        } else {
            viewHolder.horseIcon.setImageDrawable(ChannelMessageUtils.getRoleDrawable(user.role));
            viewHolder.horseIcon.setVisibility(View.VISIBLE);
        }

        // 贵族
        if (user.noble <= 0) {
            viewHolder.nobleIcon.setVisibility(View.GONE);
        } else {
            viewHolder.nobleIcon.setImageDrawable(ChannelMessageUtils.getNobilityDrawable(user.noble));
            viewHolder.nobleIcon.setVisibility(View.VISIBLE);
        }

        // 守护
        if (user.guard <= 0) {
            viewHolder.guardIcon.setVisibility(View.GONE);
        } else {
            viewHolder.guardIcon.setImageDrawable(ChannelMessageUtils.getProtectorDrawable(user.guard));
            viewHolder.guardIcon.setVisibility(View.VISIBLE);
        }

        // 财富等级
        if (user.wealthLevel <= 0) {
            viewHolder.wealthIcon.setVisibility(View.GONE);
        } else {
            viewHolder.wealthIcon.setWealthLevel(user.wealthLevel);
            viewHolder.wealthIcon.setVisibility(View.VISIBLE);
        }

        // 登录终端
        if (user.loginClientType == 4000) {
            viewHolder.loginTerminalIcon.setImageDrawable(ChannelMessageUtils.getWebLoginDrawable(user.loginClientType));
            viewHolder.loginTerminalIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.loginTerminalIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定最后一页提示
     *
     * @param holder
     */
    private void bindFirstPageViewHolder(RecyclerView.ViewHolder holder) {
        // The cast is guarded so that a holder of another kind is silently skipped.
        if (holder instanceof FirstPageViewHolder) {
            FirstPageViewHolder viewHolder = (FirstPageViewHolder) holder;
            viewHolder.countText.setText(AppResHelper.getString(R.string.txt_game_room_viewers_first_page, firstPageCount));
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    /**
     * An inner class rather than a static one because it reads the adapter's users, clickListener
     * and userClickListener.
     */
    public class ViewerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView roomManagerIcon;
        private ImageView avatarImage;
        private ImageView horseIcon;
        private ImageView nobleIcon;
        private ImageView guardIcon;
        private WealthIconView wealthIcon;
        private ImageView loginTerminalIcon;
        private TextView nameText;
        private View iconLayout;
        private View stealthMark;

        public ViewerViewHolder(View itemView) {
            super(itemView);
            roomManagerIcon = itemView.findViewById(R.id.icon_room_manager);
            avatarImage = itemView.findViewById(R.id.img_avatar);
            horseIcon = itemView.findViewById(R.id.icon_horse);
            nobleIcon = itemView.findViewById(R.id.icon_noble);
            guardIcon = itemView.findViewById(R.id.icon_guard);
            wealthIcon = itemView.findViewById(R.id.icon_wealth_level);
            loginTerminalIcon = itemView.findViewById(R.id.icon_login_terminal);
            nameText = itemView.findViewById(R.id.tv_user_name);
            iconLayout = itemView.findViewById(R.id.layout_icon);
            stealthMark = itemView.findViewById(R.id.iv_stealth_mark);

            itemView.setOnClickListener(this);
            // Clicks on the stealth mark go to the clickListener passed to the adapter's
            // constructor, not to this holder's onClick.
            stealthMark.setOnClickListener(clickListener);
        }

        @Override
        public void onClick(View view) {
            Log.info(TAG, "click nick name", false);

            // 获取对应的用户Model
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer bound to an adapter item, so there is no
            // model to read.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The model is read from the current list at click time, so it matches what setData
            // last stored.
            UserListItemModel listItemModel = users.get(position);
            if (listItemModel != null && listItemModel.isStealth) {
                // 点击隐身模式的item跳出stealth mode 的对话框
                HorseStealthModeDialogFragment.show(listItemModel.uid, HorseStealthModeDialogFragment.From.USER_LIST);

            } else if(userClickListener != null) {
                // 正常的item
                userClickListener.onUserClick(listItemModel);
            }

            // 不要移除
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/adapter/ViewerListAdapter", "onClick", "246", view);
        }
    }

    public class FirstPageViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;

        public FirstPageViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tv_first_100_viewers);
        }
    }

    private OnUserClickListener userClickListener;

    public interface OnUserClickListener {
        void onUserClick(UserListItemModel user);
    }

    /**
     * Public and read only in onCreateViewHolder; changing it does not affect rows that already
     * exist.
     */
    public boolean dragEnabled = false;
}
