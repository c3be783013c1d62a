/*
 * Holds red point state for the whole process: a flag, a count, a cancelled flag and a retry
 * count, plus a list of change listeners. The setters only store values and never notify anyone.
 * Listeners hear of a change only when a caller invokes notifyListeners after updating state.
 * reset returns every value to its default and also drops all listeners.
 */
package com.netease.ccrecordlive.controller.chat;

import java.util.ArrayList;

public class RedPointManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile RedPointManager redPointManager;
    private boolean redPoint = false;
    private int count = 0;
    private boolean cancelled = false;
    private int retryCount = 0;
    private ArrayList<RedPointListener> listeners;

    /**
     * The constructor is public, so instances made with new exist apart from the one shared
     * through getInstance.
     */
    public RedPointManager() {
        listeners = new ArrayList<>();
    }

    public static RedPointManager getInstance() {
        if (redPointManager == null) {
            synchronized (RedPointManager.class) {
                if (redPointManager == null) {
                    redPointManager = new RedPointManager();
                }
            }
        }
        return redPointManager;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public boolean getRedPoint() {
        return redPoint;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public interface RedPointListener {
        void onRedPointChanged();
    }

    public void addListener(RedPointListener listener) {
        // Null and already-registered listeners are skipped, so each listener is called at most
        // once per notifyListeners.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RedPointListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners() {
        for (RedPointListener listener : listeners) {
            listener.onRedPointChanged();
        }
    }

    public void reset() {
        // Listeners are cleared as well as the counters, so anything still interested must call
        // addListener again after a reset.
        listeners.clear();
        count = 0;
        retryCount = 0;
        cancelled = false;
        redPoint = false;
    }
}
