/*
 * Holds one process-wide SdkManager that always uses BaiduSdkInitializer. getInstance builds it
 * lazily, using double-checked locking on the volatile instance, and init runs the initializer.
 */
package com.lenovo.music.onlinesource.sdk;

import android.content.Context;

public class SdkManager {
    
    protected Context context;

    private static volatile SdkManager instance;
    private SdkInitializer initializer;

    private SdkManager(Context context) {
        this.context = context;
        initializer = new BaiduSdkInitializer(context);
    }
    
    /**
     * The context from the first call is the one kept, and contexts passed in later calls are
     * ignored.
     */
    public static SdkManager getInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager(context);
                }
            }
            return instance;
        }
    }

    public void init() {
        initializer.init();
    }
}
