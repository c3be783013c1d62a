/*
 * Reports call activity on EventBus as PhoneStateEvent objects, for both call state changes and
 * outgoing calls.
 */
package com.netease.cc.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;

public class PhoneStateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PhoneStateEvent phoneStateEvent = new PhoneStateEvent();
		if ("android.intent.action.PHONE_STATE".equals(action)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager at the moment of receipt, not from the
			// intent extras; a value outside the three call states posts nothing.
			switch (telephonyManager.getCallState()){
				case TelephonyManager.CALL_STATE_IDLE:
					phoneStateEvent.state = TelephonyManager.CALL_STATE_IDLE;
					EventBus.getDefault().post(phoneStateEvent);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					phoneStateEvent.state = TelephonyManager.CALL_STATE_RINGING;
					EventBus.getDefault().post(phoneStateEvent);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					phoneStateEvent.state = TelephonyManager.CALL_STATE_OFFHOOK;
					EventBus.getDefault().post(phoneStateEvent);
					break;
			}
		}else if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
			// An outgoing call posts an event whose state keeps its int default of 0.
			EventBus.getDefault().post(phoneStateEvent);
		}
	}	
}
