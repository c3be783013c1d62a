/*
 * Measures and deletes the on-disk image and update caches off the main thread, and hands a
 * formatted size string back to a callback on the Android main thread. Each public operation wraps
 * a blocking file-system job in an RxJava Observable that runs on the io scheduler and is observed
 * on the main thread. Every resulting Subscription goes into one lazily created
 * CompositeSubscription, so a single unsubscribe call cancels all pending jobs together.
 */
package com.netease.ccrecordlive.controller.cache;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.file.CcFileUtil;
import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 缓存控制器
 */
public class CacheController {

    /**
     * Created on first use by addSubscription. It is never reset to null, so once unsubscribe has
     * run, later jobs are added to the same, already unsubscribed composite.
     */
    private CompositeSubscription subscriptions;

    /**
     * In RxJava 1, a subscription added to a composite that is already unsubscribed is
     * unsubscribed at once.
     */
    private void addSubscription(Subscription subscription) {
        if (subscriptions == null)
            subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);
    }

    /**
     * Does nothing if no job was ever started.
     */
    public void unsubscribe() {
        if (subscriptions != null)
            subscriptions.unsubscribe();
    }

    /**
     * computeCacheSize runs on an io thread, and the callback receives its formatted total on the
     * main thread. A null callback still runs the measurement but discards the result.
     */
    public void loadCacheSize(final CacheSizeCallback callback) {
        addSubscription(
                Observable.create(new Observable
                        .OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        subscriber.onNext(computeCacheSize());
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                if (callback != null) {
                                    callback.onSizeLoaded(s);
                                }
                            }
                        })
        );
    }

    /**
     * Blocking. It sums the images folder under rootDir and the update folder, and leaves the log
     * folder out even though trimCache may delete it.
     */
    private String computeCacheSize() {
        long imgCacheSize = CcFileUtil.getFolderSize(new File(CcDirectories.rootDir + "/images"));
        long updateApkCacheSize = CcFileUtil.getFolderSize(new File(CcDirectories.updateDir));
        Log.warn("TAG_UCENTER",
                String.format("imgCacheSize = %s updateApkCacheSize = %s thread = %s ",
                        CcFileUtil.formatSize(imgCacheSize),
                        CcFileUtil.formatSize(updateApkCacheSize),
                        Thread.currentThread().getName()),
                false);

        // Both sizes are summed in raw units before formatting, so the string is the total of the
        // two folders, not a join of two formatted values.
        long totalSize = imgCacheSize + updateApkCacheSize;
        return CcFileUtil.formatSize(totalSize);
    }

    /**
     * Always reports "0.00M" once trimCache returns, without measuring again. The chain is kept
     * in subscriptions so unsubscribe can end it.
     */
    public void clearCache(final CacheSizeCallback callback) {
        addSubscription(Observable.create(new Observable
                .OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                trimCache();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (callback != null) {
                            callback.onSizeLoaded("0.00M");
                        }
                    }
                }));
    }

    /**
     * Deletes in a fixed order: images, then logs, then updates. An exception at any step is
     * logged and skips the steps after it.
     */
    private void trimCache() {
        try {
            CcFileUtil.deleteDir(new File(CcDirectories.rootDir + "/images"));
            File logDir = new File(CcDirectories.logDir);
            // The log folder is removed only when it exceeds 10 * 1024 * 1024 = 10,485,760 bytes.
            // A 9 MB log folder survives a clear.
            if (CcFileUtil.getFileSize(logDir) > 10 * 1024 * 1024) {
                CcFileUtil.deleteFile(logDir);
            }
            CcFileUtil.deleteDir(new File(CcDirectories.updateDir));
        } catch (Exception e) {
            Log.warn("TAG_UCENTER", e, true);
        }
    }

    /**
     * Receives a formatted size string on the main thread, from both the measure and the clear
     * path.
     */
    public interface CacheSizeCallback {
        void onSizeLoaded(String cacheSize);
    }
}
