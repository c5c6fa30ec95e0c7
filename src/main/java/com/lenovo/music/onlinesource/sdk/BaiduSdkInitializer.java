/*
 * Starts the music SDK and makes it available to the rest of the module. init sets up SDKEngine
 * with credentials and a callback whose methods do nothing. It then registers BAIDU in SdkRegistry
 * so that DownloadFacade accepts that provider. Finally it sets up ImageManager's image cache
 * under MusicUtils.cachePath and caps the cache database when caching is enabled. SdkManager
 * creates this class and runs it through its own init.
 */
package com.lenovo.music.onlinesource.sdk;

import android.content.Context;

import com.baidu.cache.CacheDBHelper;
import com.baidu.music.SDKEngine;
import com.baidu.music.SDKInterface;
import com.baidu.music.manager.ImageManager;
import com.lenovo.music.onlinesource.config.ServiceCategories;
import com.lenovo.music.utils.MusicUtils;

public class BaiduSdkInitializer extends SdkInitializer {

    private Context context;
    private SDKEngine sdkEngine;

    public BaiduSdkInitializer(Context context) {
        this.context = context;
        
        sdkEngine = SDKEngine.getInstance();
    }
    
    @Override
    public void init() {
        sdkEngine.init(context, "YOUR_BAIDU_API_KEY",  
                "YOUR_BAIDU_SECRET_KEY",  
                "basic", new SDKInterface() {  

                    @Override  
                    public void onOrdinaryInvalid() {  
                    }  

                    @Override  
                    public void onAccountTokenInvalid() {  
                    }  
        });

        // The managers and the song recognizer serve the SDKs registered here.
        com.lenovo.music.onlinesource.config.SdkRegistry.getInstance(context).addSupportedSdk("BAIDU");

        // 以下是初始化图片加载库
        ImageManager.init(context,
                ".jpg", MusicUtils.cachePath,
                1048576L);

        // The flag is read once, when init runs, so changing it later does not apply the cap.
        if (ServiceCategories.cacheEnabled) {
            CacheDBHelper.getInstance(context).setMaxCount(10);
        }
    }
}
