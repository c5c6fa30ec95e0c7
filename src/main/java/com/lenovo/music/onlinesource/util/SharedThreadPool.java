/*
 * Process-wide ThreadPool that Job2 binds to by default, built lazily with double-checked locking.
 * It keeps 2 core threads, allows up to 8, lets extra idle threads end after 3 seconds, and runs
 * them at normal priority.
 */
package com.lenovo.music.onlinesource.util;

public class SharedThreadPool extends ThreadPool {

    private static volatile SharedThreadPool instance;

    private SharedThreadPool() {
        super(2, 8, 3, Thread.NORM_PRIORITY);
    }

    public static SharedThreadPool getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (SharedThreadPool.class) {
                if (instance == null) {
                    instance = new SharedThreadPool();
                }
            }

            return instance;
        }
    }
}
