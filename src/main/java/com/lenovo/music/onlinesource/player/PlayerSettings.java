package com.lenovo.music.onlinesource.player;

import java.io.FileNotFoundException;

/**
 * Player settings contract; both path setters may throw FileNotFoundException, which callers must
 * handle.
 */
public abstract class PlayerSettings {

    /**
     * 设置缓存路径
     *
     * @param cachePath
     * @throws FileNotFoundException
     */
    public abstract void setCachePath(final String cachePath) throws FileNotFoundException;

    /**
     * 设置保存路径
     *
     * @param savePath
     * @throws FileNotFoundException
     */
    public abstract void setSavePath(final String savePath) throws FileNotFoundException;

    /**
     * Set auto save setting boolearn value
     *
     * @param autoSave
     */
    public abstract void setAutoSave(final boolean autoSave);
}
