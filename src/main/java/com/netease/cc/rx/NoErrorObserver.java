/*
 * RxJava 2 observer base whose subclasses supply only onNext. Errors are logged and reported
 * instead of thrown, and completion is ignored.
 */
package com.netease.cc.rx;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.ReportUtils;

public abstract class NoErrorObserver<T> extends io.reactivex.observers.DisposableObserver<T> {

    @Override
    public void onError(Throwable throwable) {
        Logger.error("ConsumerNoError", throwable);
        String stackMsg = formatError(throwable);
        // Only the cause is reported, so a throwable without a cause is sent with an empty
        // description and empty stack text.
        ReportUtils.reportRxError(throwable.getCause() != null ? throwable.getCause().toString() : "", stackMsg);
    }

    @Override
    public void onComplete() {}

    /**
     * Builds text from the cause's stack only, with each part followed by " \n ". A cause
     * "java.io.IOException: x" with two frames gives that string followed by each frame, all
     * separated that way. Null input or a missing cause gives "".
     */
    public static String formatError(Throwable throwable) {
        if (null == throwable) {
            return "";
        }

        if (throwable.getCause() == null || throwable.getCause().getStackTrace() == null) {
            return "";
        }
        String result = throwable.getCause().toString() + " \n ";
        Logger.warn("ConsumerNoError", throwable.getCause().toString());
        for (StackTraceElement stackTraceElement : throwable.getCause().getStackTrace()) {
            if (stackTraceElement != null) {
                Logger.warn("ConsumerNoError", stackTraceElement.toString());
                result += stackTraceElement.toString() + " \n ";
            }
        }
        return result;
    }
}
