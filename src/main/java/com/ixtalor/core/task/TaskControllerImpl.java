/*
 * Singleton over a cached thread pool: run reuses an idle thread or makes a new one named xt-task.
 */
package com.ixtalor.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on background threads.
 */
public class TaskControllerImpl {

    private static final TaskControllerImpl controller = new TaskControllerImpl();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "xt-task");
        // Daemon threads do not keep the JVM alive, so pending work can be cut off at exit.
        thread.setDaemon(true);
        return thread;
    });

    public static TaskControllerImpl with() {
        return controller;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
