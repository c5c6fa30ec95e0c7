/*
 * Implements PlayerSettings by forwarding the cache path, the save path and the auto-save flag to
 * the Configuration object that Configuration.getInstance returns for the given context.
 * PlayerSettingsManager creates one of these and routes its setters here.
 */
package com.lenovo.music.onlinesource.player;

import android.content.Context;

import com.baidu.music.player.Configuration;

import java.io.FileNotFoundException;

public class ConfigurationPlayerSettings extends PlayerSettings {

    private Configuration configuration;

    public ConfigurationPlayerSettings(Context context) {
        this.configuration = Configuration.getInstance(context);
    }

    /**
     * 设置缓存路径
     *
     * @param cachePath
     * @throws FileNotFoundException
     */
    public void setCachePath(final String cachePath) throws FileNotFoundException {
        // Any FileNotFoundException from Configuration.setCachePath propagates to the caller
        // unchanged; setSavePath below behaves the same way.
        configuration.setCachePath(cachePath);
    }

    /**
     * 设置保存路径
     *
     * @param savePath
     * @throws FileNotFoundException
     */
    public void setSavePath(final String savePath) throws FileNotFoundException {
        configuration.setSavePath(savePath);
    }

    /**
     * Set auto save setting boolearn value
     *
     * @param autoSave
     */
    public void setAutoSave(final boolean autoSave) {
        configuration.setAutoSave(autoSave);
    }
}
