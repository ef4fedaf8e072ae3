/*
 * Bundles three executors and lets callers supply their own. By default there is a single-thread
 * serial executor, a six-thread worker pool, and a main-thread executor that posts each task to a
 * Handler on the main Looper.
 */
package com.tellerix.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadExecutors {
    private final Executor serialExecutor;

    private final Executor mainExecutor;

    private final Executor workerExecutor;

    public ThreadExecutors(Executor serialExecutor, Executor workerExecutor, Executor mainExecutor) {
        this.serialExecutor = serialExecutor;
        this.workerExecutor = workerExecutor;
        this.mainExecutor = mainExecutor;
    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Executor getWorkerExecutor() {
        return workerExecutor;
    }

    public ThreadExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(6),
                new MainThreadExecutor());
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main Looper, so it can be created on any thread. Posted tasks run later in
         * FIFO order, even when execute is called from the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
