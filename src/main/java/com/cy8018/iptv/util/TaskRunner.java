/*
 * Splits work between two threads: the callable runs on a worker thread from a shared pool, and
 * its result is handed to the callback on the main thread. Each instance posts through its own
 * main-looper Handler, while all instances share one static pool.
 */
package com.cy8018.iptv.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its result to the callback on the main thread. A task
 * that throws hands on null.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    /**
     * A cached pool makes threads as they are needed and reuses idle ones, with no upper limit on
     * how many run at once.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                Log.e(TAG, "Task failed: " + e.getMessage());
            }
            final R finalResult = result;
            handler.post(() -> callback.onComplete(finalResult));
        });
    }
}
