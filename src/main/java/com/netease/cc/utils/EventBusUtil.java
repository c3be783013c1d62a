package com.netease.cc.utils;

/**
 * The same registration helper under the name some screens use.
 */
public class EventBusUtil extends EventBusHelper {
}
