package com.netease.cc.stats;

/**
 * The click statistics of {@link ClickEventReporter} under the name the live entry uses.
 */
public class EventReporter extends ClickEventReporter {
}
