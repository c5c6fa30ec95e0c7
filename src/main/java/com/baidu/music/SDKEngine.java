/*
 * Lazily created singleton that stores the app credentials, scope and callback interface passed to
 * init and hands them back through getters, which return null until init succeeds. It also holds
 * an int resource setting, and destory closes six thread pools.
 */
package com.baidu.music;

import android.content.Context;

import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.DatabaseThreadPool;
import com.baidu.music.manager.ImageThreadPool;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.MinPriorityThreadPool;
import com.baidu.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.baidu.utils.StringUtils;

public class SDKEngine {
    /**
     * Stays -1 until setAllResource is called.
     */
    private int allResourceType = -1;
    private String appkey;
    private String secretKey;
    private String scope;
    private SDKInterface sdkInterface;

    /**
     * volatile lets the unlocked first check in getInstance see only a fully constructed engine.
     */
    private static volatile SDKEngine engine;

    private SDKEngine() {}

    public static SDKEngine getInstance() {
        if (engine != null) {
            return engine;
        }
        // Rechecks under the lock so racing callers create only one instance.
        synchronized (SDKEngine.class) {
            if (engine == null) {
                engine = new SDKEngine();
            }
        }
        return engine;
    }

    /**
     * 初始化SDK engine
     */
    public void init(Context context, String appkey, String secretkey, String scope,
            SDKInterface sdkInterface) {
        // Rejects the call before assigning anything, so a failed init leaves earlier values in
        // place.
        if (StringUtils.isBlank(appkey) || StringUtils.isBlank(secretkey)
                || StringUtils.isBlank(scope)) {
            throw new IllegalArgumentException("the appkey or secretkey or scope is invalid");
        }
        if (null == sdkInterface) {
            throw new NullPointerException("sdk interface is null");
        }
        this.appkey = appkey;
        this.secretKey = secretkey;
        this.scope = scope;
        this.sdkInterface = sdkInterface;
    }

    public SDKInterface getInterface() {
        return this.sdkInterface;
    }

    public String getAppkey() {
        return this.appkey;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getScope() {
        return this.scope;
    }
    
    public void setAllResource(int resourceType) {
        this.allResourceType = resourceType;
    }

    public int getAllResource() {
        return this.allResourceType;
    }
    
    /**
     * Only shuts down the pools; the credentials and the singleton instance stay set.
     */
    public void destory() {
        DatabaseThreadPool.close();
        DataRequestThreadPool.close();
        ImageThreadPool.close();
        InstantThreadPool.close();
        MinPriorityThreadPool.close();
        StreamPlayerDownloadMusicThreadPool.close();
    }
}
