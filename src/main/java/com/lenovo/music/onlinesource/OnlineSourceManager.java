/*
 * Lazily created singleton that prepares the online music sources. The constructor replaces the
 * given context with its application context and passes it to init. init stores that context,
 * registers "BAIDU" with SdkRegistry, then initializes SdkManager. getConfigLoader reads the
 * stored field, so init must set it before that call.
 */
package com.lenovo.music.onlinesource;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.oauth.LoginFacade;
import com.lenovo.music.onlinesource.sdk.SdkManager;

public class OnlineSourceManager {

    private static volatile OnlineSourceManager instance;
    private Context context;

    /**
     * The second null check inside the class lock stops two threads that both passed the first
     * check from each building an instance.
     */
    public static OnlineSourceManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (OnlineSourceManager.class) {
            if (instance == null) {
                instance = new OnlineSourceManager(context);
            }
        }
        return instance;
    }

    public OnlineSourceManager(Context context) {
        // Reassigns the parameter rather than the field, so init receives the application context
        // and stores that.
        context = context.getApplicationContext();
        init(context);
    }

    /**
     * Uses the context passed in here, not the stored one.
     */
    public LoginFacade getOAuth(Context context) {
        return LoginFacade.getInstance(context);
    }

    /**
     * The argument is ignored; the application context stored by init is used instead.
     */
    public SdkManager getConfigLoader(Context context) {
        return SdkManager.getInstance(this.context);
    }

    public void init(Context context) {
        this.context = context;
        SdkRegistry.getInstance(this.context).addSupportedSdk("BAIDU");
        getConfigLoader(this.context).init();
    }

}
