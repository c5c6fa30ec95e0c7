/*
 * Keeps one lazily built pool at Thread.MIN_PRIORITY, which is 1 and the lowest priority Java
 * allows. submit binds each non-null job to it and starts the job.
 */
package com.baidu.music.manager;

/**
 * Lowest priority pool (logs).
 */
public class MinPriorityThreadPool extends ThreadPool {

    private static MinPriorityThreadPool instance;

    private MinPriorityThreadPool() {
        super(1, 1, 10, Thread.MIN_PRIORITY);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new MinPriorityThreadPool();
        }
        return instance;
    }

    public static void submit(Job job) {
        if (job != null) {
            job.setThreadPool(getInstance());
            job.start();
        }
    }

    /**
     * Clearing instance after shutdown lets the next getInstance build a fresh pool.
     */
    public static synchronized void close() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
