/*
 * Base FragmentActivity that destroys its ActivityController list when it is itself destroyed. It
 * also hides the soft keyboard when a touch starts outside the parent layout of the focused
 * EditText. Subclasses fill activityControllers and may override onSoftInputHidden to react after
 * the keyboard is hidden.
 */
package com.netease.cc.base.controller.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.base.controller.ActivityController;

import java.util.List;

public class FragmentActivityBase extends FragmentActivity {

	/**
	 * May stay null; onDestroy calls destroy on each entry in order and then drops the list.
	 */
	protected List<ActivityController> activityControllers;
	
	@Override
	protected void onDestroy() {
		if (activityControllers != null) {
			for (int i = 0; i < activityControllers.size(); i++) {
				activityControllers.get(i).destroy();
			}
			activityControllers = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 用户touch事件处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isTouchOutsideEditText(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Called only when an InputMethodManager was obtained and the hide request was
					// sent.
					onSoftInputHidden();
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Non-down events skip super and go straight to the window and then to onTouchEvent, which
		// leaves out only the onUserInteraction call that Activity makes on down events.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}
	
	protected void onSoftInputHidden() {
	}
	
	/**
	 * 点击位置是否在输入框父布局之外
	 */
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if ((v == null) || !(v instanceof EditText)) {
			return false;
		}
		ViewGroup view = (ViewGroup) v.getParent();
		int[] location = new int[] { 0, 0 };
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		// w holds the parent's height and h holds its width, so the tested box runs from x to x+h
		// across and from y to y+w down; points on an edge count as outside.
		int w = view.getHeight();
		int h = view.getWidth();
		return !((event.getX() > x) && (event.getX() < (x + h)) && (event.getY() > y) && (event.getY() < (y + w)));
	}
}
