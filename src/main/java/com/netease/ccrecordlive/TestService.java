/*
 * A debug service that, while it runs, logs the stack trace of every live thread every 3 seconds.
 * onCreate starts a named worker thread that loops on the volatile stopped flag. onDestroy sets
 * the flag, and the worker leaves the loop at its next check, which can be up to one sleep later.
 */
package com.netease.ccrecordlive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;

public class TestService extends  Service {
    /**
     * Volatile so the worker thread sees the change onDestroy makes.
     */
    private volatile boolean stopped = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset because the flag may still be true from an earlier run.
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!stopped) {

                    dumpThreads();

                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        Log.e("TestService", "sleep err  = " + e.toString());
                    }
                }
                Log.e("TestService", "Thread die");
            }

        }, "TestService").start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    /**
     * Logs the thread count at error level, then each thread's frames at info level, framed by
     * start and end lines that carry the thread name.
     */
    private void dumpThreads() {

        Map<Thread,StackTraceElement[]> ts = Thread.getAllStackTraces();
        Log.e("TestService", "print thread size : " + ts.size());
        for(Thread t:ts.keySet()) {
            StackTraceElement[] te = ts.get(t);
            Log.i("TestService", "---- print thread: " + t.getName() + " start ----");
            for(int i=0; i<te.length; i++)
                Log.i("TestService", "StackTraceElement: " + te[i].toString());
            Log.i("TestService", "---- print thread: " + t.getName() + " end ----");
        }
    }


}
