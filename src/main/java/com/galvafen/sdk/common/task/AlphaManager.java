package com.galvafen.sdk.common.task;

import android.content.Context;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues projects and starts them.
 */
public class AlphaManager {

    private static AlphaManager mInstance;

    private final List<Project> pending = new ArrayList<>();

    /**
     * The context is part of the callers' API; the scheduler itself does not need it.
     */
    public static synchronized AlphaManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AlphaManager();
        }
        return mInstance;
    }

    public synchronized void addProject(Project project) {
        pending.add(project);
    }

    /**
     * Starts every project added since the last start.
     */
    public void start() {
        List<Project> projects;
        synchronized (this) {
            // Copying and clearing under the lock starts each project once; projects added
            // meanwhile wait for the next start.
            projects = new ArrayList<>(pending);
            pending.clear();
        }
        for (Project project : projects) {
            // Projects run concurrently, and start returns without waiting for them.
            project.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("project finished");
                }
            });
        }
    }
}
