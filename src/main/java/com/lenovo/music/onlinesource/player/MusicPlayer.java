/*
 * Front door for playback. The constructor checks the SdkRegistry's set of supported SDK names
 * and, for BAIDU, builds a BaiduPlayer as the PlayerBase delegate. Every public method after that
 * forwards to the delegate. The nested listener interfaces are the callback types that PlayerBase
 * implementations adapt onto their SDK. The delegate is picked once, during construction, so a
 * different source needs a new MusicPlayer.
 */
package com.lenovo.music.onlinesource.player;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;

import java.util.Set;

public class MusicPlayer {

    /**
     * Delegate for every playback call, assigned only inside initPlayer.
     */
    private PlayerBase player;

    private Context context;

    /**
     * initPlayer selects the source by the sourceName string, not by these numeric ids.
     */
    public static int SOURCE_BAIDU = 1;
    public static int SOURCE_ATMD = 2;
    public static int SOURCE_LESERVER = 3;
    public static int SOURCE_OTHER = 4;

    // default use baidu sdk
    private String sourceName;

    /**
     * sourceName is fixed to BAIDU before initPlayer runs. If initPlayer throws, the constructor
     * throws IllegalStateException carrying the ConfigurationException as its cause.
     */
    public MusicPlayer(Context context) {
        this.context = context;
        this.sourceName = "BAIDU";
        try {
            initPlayer(context);
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The registry set must be non-null and contain sourceName, or a ConfigurationException is
     * thrown. For example, a registry returning {"BAIDU"} yields a BaiduPlayer, while a null set
     * or one without "BAIDU" throws. Only the BAIDU branch assigns player.
     */
    private void initPlayer(Context context) throws ConfigurationException{
        Set<String> supportedSdkNames = SdkRegistry.getInstance(context).getSupportedSdks();
        if (supportedSdkNames != null && supportedSdkNames.contains(sourceName)) {
            if (sourceName.equals("BAIDU")) {
                player = new BaiduPlayer(context);
            } else if (sourceName.equals("ATMD")) {
            } else if (sourceName.equals("LESERVER")) {
            }
        } else {
            throw new ConfigurationException("Not configured currectly! ");
        }
    }

    public void resumeBlock() {
        player.resumeBlock();
    }

    public void prepare(long musicId, String bitrate) {
        player.prepare(musicId, bitrate);
    }

    /**
     * 释放 StreamPlayer.
     */
    public void release() {
        player.release();
    }

    /**
     * 重设 StreamPlayer.
     */
    public void reset() {
        player.reset();
    }

    /**
     * StreamPlayer 处于准备完成状态 *
     */
    public boolean isPrepared() {
        return player.isPrepared();
    }

    /**
     * StreamPlayer 处于播放状态 *
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }


    /**
     * 获取下载进度
     */
    public long getDownloadProgress() {
        return player.getDownloadProgress();
    }

    /**
     * 设置音量
     *
     * @param leftVol  左声道
     * @param rightVol 右声道
     */
    public void setVolume(float leftVol, float rightVol) {
        player.setVolume(leftVol, rightVol);
    }

    public int getPosition() {
        return player.getPosition();
    }

    public void pause() {
        player.pause();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public int seek(int destPosition) {
        return player.seek(destPosition);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void setSessionId(int sessionId) {
        player.setSessionId(sessionId);
    }

    public int getSessionId() {
        return player.getSessionId();
    }

    /**
     * The listener setters hand the caller's object to the delegate, which wraps it in its SDK's
     * listener type.
     */
    public void setOnPreparedListener(final PreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    /**
     * 设置缓冲监听器
     */
    public void setOnBufferingListener(final BufferingListener listener) {
        player.setOnBufferingListener(listener);
    }

    /**
     * 设置保存监听器
     */
    public void setOnSaveListener(final SaveListener listener) {
        player.setOnSaveListener(listener);
    }

    /**
     * 设置卡住监听器
     */
    public void setOnBlockListener(final BlockListener listener) {
        player.setOnBlockListener(listener);
    }

    /**
     * 设置错误侦听器
     */
    public void setOnErrorListener(final ErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    /**
     * These callbacks are what PlayerBase implementations adapt from SDK events; BaiduPlayer wires
     * each one to the matching StreamPlayer listener.
     */
    public interface PreparedListener {

        void onPrepared();

    }

    public interface CompletionListener {

        void onCompletion();

    }

    public interface BufferingListener {

        void onBufferingUpdate(int percent);

        void onBufferingEnd();

    }

    public interface SaveListener {

        void onSave(int progress, String path);

    }

    public interface BlockListener {

        void onBlocked();

    }

    /**
     * The adapter in BaiduPlayer returns this boolean to the underlying player.
     */
    public interface ErrorListener {

        boolean onError(int errorCode);

    }

}
