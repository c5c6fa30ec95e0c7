/*
 * Lazily builds one shared pool for data request jobs; submit binds a job to it and starts it, and
 * close shuts it down so the next getInstance builds a fresh one.
 */
package com.baidu.music.manager;

/**
 * Pool for the online data requests.
 */
public class DataRequestThreadPool extends ThreadPool {

    private static DataRequestThreadPool instance;

    private DataRequestThreadPool() {
        super(3, 8, 10, Thread.NORM_PRIORITY);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new DataRequestThreadPool();
        }
        return instance;
    }

    public static void submit(Job job) {
        // Null jobs are ignored.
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
