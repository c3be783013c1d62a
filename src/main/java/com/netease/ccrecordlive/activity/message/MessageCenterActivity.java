/*
 * Shows the message center screen: it inflates the layout, bolds the title and closes the activity
 * when the back icon is tapped. start is the way to launch it from any Context.
 */
package com.netease.ccrecordlive.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.ccrecordlive.R;

public class MessageCenterActivity extends BaseFragmentActivity {
	

    private TextView titleView;
	private ImageView backView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
        initViews();
	}

	/**
	 * Must run after setContentView, because both views are looked up in that layout.
	 * backClickListener4 is already assigned here, since field initializers run when the activity
	 * is constructed, before onCreate.
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_top_back);
		titleView = (TextView) findViewById(R.id.tv_msg_list_title);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		backView.setOnClickListener(backClickListener4);
	}
	
	private final View.OnClickListener backClickListener4 = new AbsDebounceOnClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// The click is logged whether or not the tapped view is the back icon.
			if (v.getId() == R.id.iv_top_back) {
				MessageCenterActivity.this.finish();
			}

			BehaviorLog.logClick("com/netease/ccrecordlive/activity/message/MessageCenterActivity", "onSingleClick", "46", v);
		}
	};

	public static void start(Context context) {
		// A null context is logged and ignored instead of throwing.
		if (context == null) {
			Log.e("TAG_MESSAGE_CENTER", "UCenterActivity.startActivity context is null", true);
			return;
		}
		Intent intent = new Intent(context, MessageCenterActivity.class);
		context.startActivity(intent);
	}
}
