/*
 * Caches decoded SVGA video items by string key, and keeps per-key lists of observers waiting on a
 * load. Items are held only through weak references, so a cached item can disappear once nothing
 * else references it. Every instance method locks the singleton, so both maps are only touched
 * under that one monitor.
 */
package com.netease.cc.widget.svgaimageview.cache;

import com.netease.cc.common.log.Logger;
import com.netease.cc.rx.NoErrorObserver;
import com.netease.cc.svgaplayer.VideoItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvgaCache {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SvgaCache instance;

    private final Map<String, WeakReference<VideoItem>> weakItems = new HashMap<>();

    private final Map<String, List<NoErrorObserver<VideoItem>>> observers = new HashMap<>();

    public static SvgaCache getInstance() {
        if (instance == null) {
            synchronized (SvgaCache.class) {
                if (instance == null) {
                    instance = new SvgaCache();
                }
            }
        }

        return instance;
    }

    public synchronized VideoItem get(String key) {

        // Null comes back both for a key that was never stored and for an item the garbage
        // collector has already cleared.
        WeakReference<VideoItem> weakReference = weakItems.get(key);
        if (weakReference == null) {
            return null;
        }

        return weakReference.get();
    }

    public synchronized void put(String key, VideoItem videoItem) {
        weakItems.put(key, new WeakReference<>(videoItem));
    }

    /**
     * 添加观察者
     *
     * @return true表示观察者已经存在
     */
    public synchronized boolean addObserver(String key, NoErrorObserver<VideoItem> observer) {
        List<NoErrorObserver<VideoItem>> observerList = observers.get(key);
        // True only when a list already existed for the key, meaning an earlier caller is already
        // waiting on the same load. The notify methods remove the list, so the first caller after
        // a notification gets false again.
        boolean flag = true;
        if (observerList == null) {
            flag = false;
            observerList = new ArrayList<>();
        }
        observerList.add(observer);
        observers.put(key, observerList);
        return flag;

    }

    public synchronized void notifySuccess(String key, VideoItem videoItem) {
        List<NoErrorObserver<VideoItem>> observerList = observers.get(key);
        if (observerList == null) {
            return;
        }

        for (NoErrorObserver<VideoItem> o : observerList) {
            if (o == null) {
                continue;
            }
            try {
                // Each observer runs while the cache lock is held. An observer that throws is
                // logged, and the remaining observers are still notified.
                o.onNext(videoItem);
            } catch (Exception e) {
                Logger.warn("SVGACacheHelper", e);
            }
        }
        // Removing the list means each registration gets at most one notification.
        observers.remove(key);
    }

    public synchronized void notifyError(String key, Throwable t) {
        List<NoErrorObserver<VideoItem>> observerList = observers.get(key);
        if (observerList == null) {
            return;
        }

        for (NoErrorObserver<VideoItem> o : observerList) {
            if (o == null) {
                continue;
            }
            try {
                o.onError(t);
            } catch (Exception e) {
                Logger.warn("SVGACacheHelper", e);
            }
        }
        observers.remove(key);
    }
}
