package com.lenovo.feedback.log;

/**
 * Remembers a collected log file so the next feedback screen can reuse it instead of collecting
 * again.
 */
public class LogCacheManager {
    private static final LogCacheManager instance = new LogCacheManager();
    private boolean cacheFlag;
    private String cachePath;

    public static LogCacheManager getInstance() {
        return instance;
    }

    public boolean hasCache() {
        return cacheFlag;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String path) {
        cachePath = path;
        cacheFlag = path != null;
    }

    public void setCacheFlag(boolean flag) {
        cacheFlag = flag;
    }
}
