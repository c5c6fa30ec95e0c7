/*
 * Lazily builds one shared pool for database jobs; submit binds a job to it and starts it, and
 * close shuts it down and clears it so the next getInstance builds a fresh one.
 */
package com.baidu.music.manager;

/**
 * Single thread for the download table and cache writes, so they run in order.
 */
public class DatabaseThreadPool extends ThreadPool {

    private static DatabaseThreadPool instance;

    private DatabaseThreadPool() {
        super(1, 1, 10, Thread.NORM_PRIORITY);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new DatabaseThreadPool();
        }
        return instance;
    }

    public static void submit(Job job) {
        // A null job is ignored.
        if (job != null) {
            job.setThreadPool(getInstance());
            job.start();
        }
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
