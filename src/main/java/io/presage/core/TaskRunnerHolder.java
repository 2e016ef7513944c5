/*
 * A process-wide queue of Runnables: addTask stores a task, and runPendingTasks takes every stored
 * task and runs each once on the caller's thread. Both methods lock the instance. getInstance
 * creates the single instance on first use and ignores its context.
 */
package io.presage.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SDK's tasks that wait for the device to be idle, and runs them.
 */
public final class TaskRunnerHolder {
    private static TaskRunnerHolder instance;
    private final List<Runnable> pendingTasks = new ArrayList<>();

    private TaskRunnerHolder() {
    }

    public static synchronized TaskRunnerHolder getInstance(Context context) {
        if (instance == null) {
            instance = new TaskRunnerHolder();
        }
        return instance;
    }

    public final synchronized void addTask(Runnable task) {
        this.pendingTasks.add(task);
    }

    public final void runPendingTasks() {
        List<Runnable> tasks;
        synchronized (this) {
            // The tasks are copied and cleared under the lock and then run outside it, so a task
            // can call addTask without blocking on itself; a task added that way waits for the
            // next call. If a task throws, the tasks after it in this batch do not run and are no
            // longer held.
            tasks = new ArrayList<>(this.pendingTasks);
            this.pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
