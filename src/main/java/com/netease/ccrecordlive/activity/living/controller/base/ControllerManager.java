/*
 * Keeps named controllers in insertion order and forwards each lifecycle call to them one by one
 * in that order. Subclasses fill the map by overriding registerControllers, which the constructor
 * calls. dispatchDestroy detaches every controller, then empties the map and drops the host, so
 * the manager cannot be used afterwards.
 */
package com.netease.ccrecordlive.activity.living.controller.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.netease.cc.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControllerManager<C extends BaseController> {

	private static String tag = "BaseRoomControllerManager";
	private Handler handler;
	protected Map<String, C> controllers = new LinkedHashMap<>();
	protected HostProvider host;

	public HostProvider getHost() {
		return host;
	}

	public ControllerManager(HostProvider host) {
		this.host = host;
		// This runs inside the superclass constructor, before a subclass's own field initializers
		// and constructor body, so an override must not depend on subclass fields.
		registerControllers();
	}

	protected boolean registerController(String name, C callback) {

		// With assertions disabled, a null controller is skipped and false is returned. A
		// successful registration also sets the controller's manager back-reference.
		assert callback != null;
		if(callback != null) {
			controllers.put(name, callback);
			callback.manager = this;
			return true;
		}

		return false;
	}

	public C getController(String name) {
		// An empty name returns null without a lookup. A key that was never registered also yields
		// null from the map.
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		return controllers.get(name);
	}

	public void dispatchCreate(Bundle savedInstanceState) {
		for (C callback : controllers.values()) {
			callback.onCreate(savedInstanceState);
		}
	}

	public void dispatchDestroy() {
		for (C callback : controllers.values()) {
			callback.onDetach();
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		controllers.clear();
		host = null;
	}

	public void dispatchViewCreated(View contentView, Bundle savedInstanceState) {
		for (C callback : controllers.values()) {
			callback.onViewCreated(contentView, savedInstanceState);
		}
	}

	public void dispatchStart() {
		for (C callback : controllers.values()) {
			callback.onStart();
		}
	}

	public void dispatchResume() {
		for (C callback : controllers.values()) {
			callback.onResume();
		}
	}

	public void dispatchPause() {
		for (C callback : controllers.values()) {
			callback.onPause();
		}
	}

	/**
	 * 需要注册子 controller，子类实现实际功能
	 */
	public void registerControllers() {

	}

}
