/*
 * Creates non-daemon, normal-priority threads, each named from a group label, a per-factory pool
 * number and a per-thread counter.
 */
package com.netease.cc.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory with thread name
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Shared by all instances, so the first factory gets 1 and the next gets 2. Factories "io"
     * then "net" name their threads "io-1-thread-1", "io-1-thread-2", then "net-2-thread-1".
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public NamedThreadFactory(final String group) {
        SecurityManager s = System.getSecurityManager();
        this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = group + "-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 lets the VM choose. Daemon status and priority are reset below because
        // a new thread inherits both from the thread that creates it.
        Thread t =
                new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
