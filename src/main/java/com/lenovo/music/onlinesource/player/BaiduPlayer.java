/*
 * Adapts the PlayerBase contract onto one StreamPlayer from the Baidu music SDK, which the
 * constructor creates for the given context. Each playback call forwards straight to the matching
 * StreamPlayer method and returns its value unchanged. Each setOn...Listener call wraps the
 * caller's MusicPlayer listener in an anonymous StreamPlayer listener, so callers never handle SDK
 * types. MusicPlayer holds one of these as its PlayerBase and drives it, and playback state such
 * as prepared, playing and position is kept only inside the StreamPlayer.
 */
package com.lenovo.music.onlinesource.player;

import android.content.Context;

import com.baidu.music.player.StreamPlayer;

public class BaiduPlayer extends PlayerBase {

    /**
     * The single StreamPlayer that every call and listener registration goes to; it is assigned in
     * the constructor and never replaced.
     */
    private StreamPlayer player;

    public BaiduPlayer(Context context) {
        player = new StreamPlayer(context);
    }

    @Override
    public void resumeBlock() {
        player.onResumeBlock();
    }

    @Override
    public void prepare(long musicId, String bitrate) {
        // The numeric track id and bitrate string are passed through without any checking.
        player.prepare(musicId, bitrate);
    }

    /**
     * 释放 StreamPlayer.
     */
    @Override
    public void release() {
        player.release();
    }

    /**
     * 重设 StreamPlayer.
     */
    @Override
    public void reset() {
        player.reset();
    }

    /**
     * StreamPlayer 处于准备完成状态
     */
    @Override
    public boolean isPrepared() {
        return  player.isPrepared();
    }

    /**
     * StreamPlayer 处于播放状态
     */
    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * 获取下载进度
     */
    @Override
    public long getDownloadProgress() {
        // The SDK's progress value is returned as a long, with no scaling.
        return player.downloadProgress();
    }

    /**
     * 设置音量
     *
     * @param leftVol  左声道
     * @param rightVol 右声道
     */
    @Override
    public void setVolume(float leftVol, float rightVol) {
        player.setVolume(leftVol, rightVol);
    }

    @Override
    public int getPosition() {
        return player.position();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public int seek(int destPosition) {
        // The int result is whatever the SDK reports for the requested position.
        return player.seek(destPosition);
    }

    @Override
    public int getDuration() {
        return player.duration();
    }

    @Override
    public void setSessionId(int sessionId) {
        player.setSessionId(sessionId);
    }

    @Override
    public int getSessionId() {
        return player.getSessionId();
    }

    @Override
    public void setOnPreparedListener(final MusicPlayer.PreparedListener listener) {
        // Each call builds a new wrapper that captures the final listener and calls it when the
        // SDK reports the track is prepared.
        StreamPlayer.OnPreparedListener mOnPreparedListener = new StreamPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                listener.onPrepared();
            }
        };
        player.setOnPreparedListener(mOnPreparedListener);
    }

    @Override
    public void setOnCompletionListener(final MusicPlayer.CompletionListener listener) {
        StreamPlayer.OnCompletionListener mOnCompletionListener = new StreamPlayer.OnCompletionListener() {

            @Override
            public void onCompletion() {
                listener.onCompletion();
            }
        };
        player.setOnCompletionListener(mOnCompletionListener);
    }

    /**
     * 设置缓冲监听器
     */
    @Override
    public void setOnBufferingListener(final MusicPlayer.BufferingListener listener) {

        // Both buffering events, the percent update and the end of buffering, go to the same
        // MusicPlayer listener.
        StreamPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingEnd() {
                listener.onBufferingEnd();
            }

            @Override
            public void onBufferingUpdate(int percent) {
                listener.onBufferingUpdate(percent);
            }
        };
        player.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
    }

    /**
     * 设置保存监听器
     */
    @Override
    public void setOnSaveListener(final MusicPlayer.SaveListener listener) {
        // The save progress and the file path reach the caller's listener exactly as the SDK sends
        // them.
        StreamPlayer.OnSavedListener mOnSavedListener = new StreamPlayer.OnSavedListener() {
            @Override
            public void onSave(int progress, String path) {
                listener.onSave(progress, path);
            }
        };
        player.setOnSaveListener(mOnSavedListener);
    }

    /**
     * 设置卡住监听器
     */
    @Override
    public void setOnBlockListener(final MusicPlayer.BlockListener listener) {
        StreamPlayer.OnBlockListener mOnBlockListener = new StreamPlayer.OnBlockListener() {
            @Override
            public void onBlocked() {
                listener.onBlocked();
            }
        };
        player.setOnBlockListener(mOnBlockListener);
    }

    /**
     * 设置错误侦听器
     */
    @Override
    public void setOnErrorListener(final MusicPlayer.ErrorListener listener) {
        // The boolean returned by the caller's onError is handed back to the StreamPlayer, so the
        // caller decides what the SDK receives.
        StreamPlayer.OnErrorListener mOnErrorListener = new StreamPlayer.OnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                return listener.onError(errorCode);
            }
        };
        player.setOnErrorListener(mOnErrorListener);
    }

}
