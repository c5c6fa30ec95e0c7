/*
 * Holds one audio file's properties as strings that parseFields reads from a JSON object. Each key
 * is read with optString, so a missing key gives an empty string rather than null. clone and copy
 * both hand the work to ModelCopier, and toString lists the inherited error code and description
 * along with every field.
 */
package com.lenovo.music.onlinesource.model;

import org.json.JSONObject;

/**
 *
 * @brief 音乐文件属性
 */
public class AudioFile extends BaseObject2 {

    /**文件比特率*/
    public String bitrate;

    /**文件链接地址*/
    public String link;

    /**文件格式*/
    public String extension;

    public String isUditionUrl;

    /**文件大小*/
    public String size;

    /**文件时长*/
    public String duration;
    
    public String preload;
    
    public String showLink;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "AudioFile [mErrorCode=" + errorCode
                + ", mErrorDescription=" + errorDescription
                + ", mFileBitrate=" + bitrate + ", mFileLink=" + link
                + ", mFileExt=" + extension + ", mIsUditionUrl="
                + isUditionUrl + ", mFileSize=" + size
                + ", mFileDuration=" + duration
                + ", mPreload=" + preload
                + ", mShowLink="+showLink+"]";
    }
    
    /**
     * Every value is kept as text, including bitrate, size and duration; nothing is parsed into a
     * number here, so callers convert values themselves when they need numbers.
     */
    @Override
    protected void parseFields(JSONObject obj) {
        bitrate = obj.optString("file_bitrate");
        link = obj.optString("file_link");
        extension = obj.optString("file_extension");
        size = obj.optString("file_size");
        duration = obj.optString("file_duration");
        isUditionUrl = obj.optString("is_udition_url");
        preload = obj.optString("preload");
        showLink = obj.optString("show_link");
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyMusicFile(this);
    }
}
