/*
 * A menu that inflates pop_game_room_viewer_list_menu into itself. setMenuItemList rebuilds the
 * rows from ID strings, and only "add_mic" and "view_profile" produce a row. A debounced listener
 * handles row clicks. For "add_mic" it parses the model's eid as an int and appends it to the mic
 * queue. For each clicked ID it then calls the select listener. setModel must precede an "add_mic"
 * click.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.rank.UserListItemModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;

import java.util.List;

public class ViewerListMenuView extends LinearLayout {

	private UserListItemModel model = null;
	private SelectListener listener = null;

	public ViewerListMenuView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_game_room_viewer_list_menu, this, false);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		this.addView(view);
		setLayoutParams(lp);
	}

	public void setMenuItemList(List<String> idStrs) {
		LinearLayout container = (LinearLayout) findViewById(R.id.menu_items_layout);
		// Old rows are cleared so that repeated calls rebuild the list instead of appending to it.
		container.removeAllViews();
		for (int i = 0; i < idStrs.size(); i++) {
			String idStr = idStrs.get(i);
			LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(
					AppContext.getInstance()).inflate(
					R.layout.pop_game_room_viewer_list_menu_item, null);
			TextView tv = (TextView) itemLayout.findViewById(R.id.menu_item_tv);

			// IDs other than the two recognised ones add no row. For example, ["add_mic",
			// "role_management"] yields one row.
			if (idStr.equals("add_mic")) {
				tv.setText(R.string.txt_game_speaker_mgr_add);
				tv.setTag(idStr);
				container.addView(itemLayout);
				tv.setOnClickListener(itemClickListener);
			} else if (idStr.equals("view_profile")) {
				tv.setText(R.string.txt_game_speaker_mgr_view_speaker_info);
				tv.setTag(idStr);
				container.addView(itemLayout);
				tv.setOnClickListener(itemClickListener);
			}
			// The last added item shows no separator.
			if (i == idStrs.size() - 1 && container.getChildCount() > 0) {
				// This runs only at the last input index and hides the separator of whatever row
				// was added last. For example, with ["add_mic", "x"], it hides the separator of
				// the add_mic row at i = 1.
				View separator = container.getChildAt(container.getChildCount() - 1)
						.findViewById(R.id.separator);
				separator.setVisibility(View.GONE);
			}

		}
	}

	View.OnClickListener itemClickListener = new AbsDebounceOnClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// Only the row text views carry an ID string in their tag, so other views skip the
			// actions.
			if (v.getId() == R.id.menu_item_tv) {
				String idStr = (String) v.getTag();
				if (idStr.equals("add_mic")) {
					try {
						// A null model, a null eid or a non-numeric eid throws here and is caught.
						// The mic append is then skipped, but onSelected still runs.
						int[] ids = {Integer.valueOf(model.eid)};
						MicQueueManager.getInstance().appendMic(ids);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else if (idStr.equals("role_management")) {
					// role management needs no action here
				} else if (idStr.equals("view_profile")) {
					UserListItemModel tmpModel = model;

				}
				// The listener gets the ID after the action for every row ID, including those with
				// no local action.
				if (listener != null) {
					listener.onSelected(idStr);
				}
			}
			BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/ViewerListMenuView", "onSingleClick", "85", v);
		}

	};

	public void setListener(SelectListener listener) {
		this.listener = listener;
	}

	public void setModel(UserListItemModel model) {
		this.model = model;
	}

	public void setCancelListener(AbsDebounceOnClickListener listener) {
		// Each call replaces the cancel button's click listener with the one given.
		TextView cancelListener = (TextView) findViewById(R.id.btn_cancel);
		cancelListener.setOnClickListener(listener);
	}
}
