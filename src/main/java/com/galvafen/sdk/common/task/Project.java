/*
 * Runs a graph of tasks that wait for other tasks. Tasks with nothing to wait for start at once.
 * As each task finishes, it lowers the count of every task waiting on it and starts those that
 * reach zero. onFinished runs after the last task finishes, and because Project is itself a Task,
 * a project can be a step in another project.
 */
package com.galvafen.sdk.common.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A graph of tasks; it finishes when all its tasks have finished, so it can be a task of another
 * project.
 */
public class Project extends Task {

    /** Each task with the tasks it waits for, in the order added. */
    private final Map<Task, Set<Task>> graph;

    /**
     * Private, so a graph is only built through Builder.
     */
    private Project(Map<Task, Set<Task>> graph) {
        super("Project");
        this.graph = graph;
    }

    @Override
    public void run() {
        // Starts the graph and returns without waiting; nothing is told when it finishes.
        execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    void execute(final Runnable onFinished) {
        // With no tasks, no completion would ever call onFinished, so it is called here directly.
        if (graph.isEmpty()) {
            onFinished.run();
            return;
        }
        // Counts are copied per run, so the graph is not changed and each execute starts with
        // fresh counts.
        final Map<Task, Integer> waiting = new LinkedHashMap<>();
        for (Map.Entry<Task, Set<Task>> entry : graph.entrySet()) {
            waiting.put(entry.getKey(), entry.getValue().size());
        }
        // Held in a one-element array so the anonymous callbacks can decrement it.
        final int[] left = {graph.size()};
        final Object lock = new Object();

        final List<Task> ready = new ArrayList<>();
        for (Map.Entry<Task, Integer> entry : waiting.entrySet()) {
            // Only tasks with no waits start here. If every task waits, or a task waits for one
            // that was never added, those tasks never start and onFinished is not called.
            if (entry.getValue() == 0) {
                ready.add(entry.getKey());
            }
        }
        // Starts the given tasks; each one, when finished, starts the tasks it was the last wait of.
        class Runner {
            void start(List<Task> tasks) {
                for (final Task task : tasks) {
                    task.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Task> unblocked = new ArrayList<>();
                            boolean done;
                            synchronized (lock) {
                                for (Map.Entry<Task, Set<Task>> entry : graph.entrySet()) {
                                    // Example: A; B after A; C after A and B. A finishes, so B
                                    // goes to 0 and C to 1, and B starts. B finishes, so C goes to
                                    // 0 and starts.
                                    if (entry.getValue().contains(task)) {
                                        int count = waiting.get(entry.getKey()) - 1;
                                        waiting.put(entry.getKey(), count);
                                        if (count == 0) {
                                            unblocked.add(entry.getKey());
                                        }
                                    }
                                }
                                // The check is done under the lock, so exactly one completion sees
                                // the count reach zero.
                                done = --left[0] == 0;
                            }
                            // The lock is already released here, so starting tasks never happens
                            // while it is held.
                            start(unblocked);
                            // When done is true, every task has finished, so unblocked is empty
                            // and nothing is still starting.
                            if (done) {
                                onFinished.run();
                            }
                        }
                    });
                }
            }
        }
        new Runner().start(ready);
    }

    public static class Builder {
        private final Map<Task, Set<Task>> graph = new LinkedHashMap<>();
        private Task last;

        public Builder add(Task task) {
            // Adding a task again resets its waits to none, and the task keeps its first position.
            graph.put(task, new LinkedHashSet<Task>());
            last = task;
            return this;
        }

        /**
         * The task added last waits for the given one.
         */
        public Builder after(Task task) {
            // add must be called first; otherwise last is null and this throws.
            graph.get(last).add(task);
            return this;
        }

        public Project create() {
            return new Project(graph);
        }
    }
}
