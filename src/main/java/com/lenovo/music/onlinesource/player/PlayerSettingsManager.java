/*
 * Process-wide entry point for player storage settings. getInstance lazily builds one manager
 * using double-checked locking on a volatile field. The manager forwards cache path, save path and
 * auto-save to a ConfigurationPlayerSettings that it creates once, in its constructor.
 */
package com.lenovo.music.onlinesource.player;

import android.content.Context;

import java.io.FileNotFoundException;

public class PlayerSettingsManager {

    /**
     * Volatile, so a thread that skips the lock still sees a fully constructed instance.
     */
    private static volatile PlayerSettingsManager instance;

    private PlayerSettings settings;

    public PlayerSettingsManager(Context context) {
        settings = new ConfigurationPlayerSettings(context);
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass. The constructor is public, so calling it directly makes a separate
     * manager.
     */
    public static PlayerSettingsManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (PlayerSettingsManager.class) {
                if (instance == null) {
                    instance = new PlayerSettingsManager(context);
                }
            }
            return instance;
        }
    }

    /**
     * 设置缓存路径
     *
     * @param cachePath
     * @throws FileNotFoundException
     */
    public void setCachePath(final String cachePath) throws FileNotFoundException {
        // A FileNotFoundException from the underlying settings propagates unchanged.
        settings.setCachePath(cachePath);
    }

    /**
     * 设置保存路径
     *
     * @param savePath
     * @throws FileNotFoundException
     */
    public void setSavePath(final String savePath) throws FileNotFoundException {
        settings.setSavePath(savePath);
    }

    /**
     * Set auto save setting boolearn value
     *
     * @param autoSave
     */
    public void setAutoSave(final boolean autoSave) {
        settings.setAutoSave(autoSave);
    }

}
