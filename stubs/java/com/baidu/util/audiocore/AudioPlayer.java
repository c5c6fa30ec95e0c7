/*
 * Stand-in for the SDK vendor's native audio player (com.baidu.util.audiocore.AudioPlayer), whose
 * library no registry serves. It hands every call on to android.media.MediaPlayer; the effect
 * levels (EQ bands, balance, surround, bass, presets) are kept as values for the Equalizer.
 */
package com.baidu.util.audiocore;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Every playback call goes to one internal MediaPlayer, and each listener is wrapped so that it
 * receives this AudioPlayer rather than that MediaPlayer. The effect setters only store numbers
 * and never touch the MediaPlayer, so they do not change the sound. Band indexes outside 0 to 9
 * are ignored when set and read back as 0, and the preset and download position are kept but never
 * read.
 */
public class AudioPlayer {

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(AudioPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AudioPlayer mp);
    }

    private final MediaPlayer mPlayer = new MediaPlayer();

    private final short[] mBands = new short[10];
    private short mBalance;
    private short mSurround;
    private short mBass;
    private short mPreset;
    private long mDownloadCurpos;

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        mPlayer.setDataSource(fd);
    }

    public void prepare() throws IOException {
        mPlayer.prepare();
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void reset() {
        mPlayer.reset();
    }

    public void release() {
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    public void setAudioSessionId(int sessionId) {
        mPlayer.setAudioSessionId(sessionId);
    }

    public void setWakeMode(Context context, int mode) {
        mPlayer.setWakeMode(context, mode);
    }

    /** How far the file being played has been downloaded (bytes). */
    public void setOnlineDownloadCurpos(long pos) {
        mDownloadCurpos = pos;
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        mPlayer.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        mPlayer.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
    }

    public void setOnErrorListener(final OnErrorListener l) {
        mPlayer.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        mPlayer.setOnSeekCompleteListener(l == null ? null : mp -> l.onSeekComplete(this));
    }

    public void setEQBandLevel(short band, short level) {
        if (band >= 0 && band < mBands.length) {
            mBands[band] = level;
        }
    }

    public short getEQBandLevel(short band) {
        return band >= 0 && band < mBands.length ? mBands[band] : 0;
    }

    public void setBalanceLevel(short level) { mBalance = level; }
    public short getBalanceLevel() { return mBalance; }
    public void setSurroundLevel(short level) { mSurround = level; }
    public short getSurroundLevel() { return mSurround; }
    public void setBassLevel(short level) { mBass = level; }
    public short getBassLevel() { return mBass; }
    public void useEQPreset(short which) { mPreset = which; }
}
