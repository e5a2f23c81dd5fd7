package com.galvafen.sdk.common.task;

import android.os.Handler;
import android.os.Looper;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One unit of start-up work, run on the main looper or on the shared background executor.
 */
public abstract class Task {

    /** Cached pool of daemon threads, so a task waiting for the network blocks no other task. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "galvafen-task");
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String name;
    private final boolean onMainThread;

    public Task(String name) {
        // Runs on the background executor.
        this(name, false);
    }

    public Task(String name, boolean onMainThread) {
        this.name = name;
        this.onMainThread = onMainThread;
    }

    public String getName() {
        return name;
    }

    public abstract void run();

    /**
     * Runs the task on its thread, then calls onFinished; a task that throws still counts as finished.
     */
    void execute(final Runnable onFinished) {
        Runnable body = new Runnable() {
            @Override
            public void run() {
                try {
                    Task.this.run();
                } catch (Throwable t) {
                    LogUtils.e("task " + name + " failed", t);
                }
                onFinished.run();
            }
        };
        if (onMainThread) {
            // Main-thread tasks are always posted, never run inline, even when execute is called
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(body);
        } else {
            EXECUTOR.execute(body);
        }
    }
}
