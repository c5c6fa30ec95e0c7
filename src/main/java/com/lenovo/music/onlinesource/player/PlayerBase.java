/*
 * Abstract contract for one playback back end: preparing a track by numeric id and bitrate,
 * transport control, state and progress queries, the audio session id, and registering the
 * MusicPlayer listener types. MusicPlayer holds one implementation and forwards every call to it.
 * BaiduPlayer maps each method onto a StreamPlayer, so adding a source means writing a subclass
 * and adding a branch in MusicPlayer.initPlayer.
 */
package com.lenovo.music.onlinesource.player;

public abstract class PlayerBase {

    public abstract void resumeBlock();

    /**
     * Prepare the song
     *
     * @param musicId
     * @param bitrate
     */
    public abstract void prepare(long musicId, String bitrate);

    /**
     * 释放 StreamPlayer.
     */
    public abstract void release();

    /**
     * 重设 StreamPlayer.
     */
    public abstract void reset();

    /**
     * StreamPlayer 处于准备完成状态 *
     */
    public abstract boolean isPrepared();

    /**
     * StreamPlayer 处于播放状态 *
     */
    public abstract boolean isPlaying();

    /**
     * 获取下载进度
     */
    public abstract long getDownloadProgress();

    /**
     * 设置音量
     *
     * @param leftVol  左声道
     * @param rightVol 右声道
     */
    public abstract void setVolume(float leftVol, float rightVol);

    public abstract int getPosition();

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    /**
     * The meaning of the returned int is left to the implementation; BaiduPlayer returns the SDK's
     * value.
     */
    public abstract int seek(int destPosition);

    public abstract int getDuration();

    public abstract void setSessionId(int sessionId);

    public abstract int getSessionId();

    /**
     * Listener parameters use MusicPlayer's nested interfaces, so back ends never expose their SDK
     * callback types.
     */
    public abstract void setOnPreparedListener(final MusicPlayer.PreparedListener listener);

    public abstract void setOnCompletionListener(final MusicPlayer.CompletionListener listener);

    /**
     * 设置缓冲监听器
     */
    public abstract void setOnBufferingListener(final MusicPlayer.BufferingListener listener);

    /**
     * 设置保存监听器
     */
    public abstract void setOnSaveListener(final MusicPlayer.SaveListener listener);

    /**
     * 设置卡住监听器
     */
    public abstract void setOnBlockListener(final MusicPlayer.BlockListener listener);

    /**
     * 设置错误侦听器
     */
    public abstract void setOnErrorListener(final MusicPlayer.ErrorListener listener);
}
