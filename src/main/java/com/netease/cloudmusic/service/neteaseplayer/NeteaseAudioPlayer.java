/*
 * Implements PlayerInterface by forwarding each call to a native method in libraries that the
 * static block loads. The constructor gives the native side a weak reference to the player. Native
 * code reports events through the static onAudioPlayerNativeEvent with that reference, and
 * postEvent repackages each event as a Message for eventHandler. dispatchEvent maps event codes to
 * whichever listeners have been set. A Looper must exist, either the caller's or the main one, or
 * construction fails.
 */
package com.netease.cloudmusic.service.neteaseplayer;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.netease.cloudmusic.service.player.BasePlayer;
import com.netease.cloudmusic.service.player.CompletionListener;
import com.netease.cloudmusic.service.player.ErrorListener;
import com.netease.cloudmusic.service.player.InfoListener;
import com.netease.cloudmusic.service.player.PlaybackListener;
import com.netease.cloudmusic.service.player.PlayerInterface;
import com.netease.cloudmusic.service.player.PreparedListener;
import com.netease.cloudmusic.service.player.SeekCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NeteaseAudioPlayer extends BasePlayer implements PlayerInterface {
    private String dataSource;
    /**
     * Set in the constructor to the creating thread's looper, or to the main looper if that thread
     * has none.
     */
    Looper looper;
    private PlayerEventHandler eventHandler = null;
    private PreparedListener preparedListener = null;
    private CompletionListener completionListener = null;
    private SeekCompleteListener seekCompleteListener = null;
    private ErrorListener errorListener = null;
    private InfoListener infoListener = null;

    private long mNativeContext = 0;


    static {
        // Runs once, when the class is initialized: ijkffmpeg loads first, then audio_player, then
        // _native_init, all before any instance exists.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("audio_player");
        _native_init();
    }

    public NeteaseAudioPlayer() {
        looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        if (looper == null) {
            // Construction is aborted only if neither the current thread nor the process has a
            // looper.
            throw new RuntimeException("looper can't be null");
        }

        eventHandler = new PlayerEventHandler(this);
        // A weak reference means the native side does not keep the player reachable. Once the
        // player is collected, callbacks find null and are dropped.
        _native_setup(new WeakReference<NeteaseAudioPlayer>(this));
    }

    public void setDataSource(String path) {
        // The path is kept in a Java field as well as passed to native code. Only this method
        // writes the field.
        dataSource = path;
        _setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        _prepareAsync();
    }

    @Override
    public void start() {
        _start();
    }

    @Override
    public void pause() {
        _pause();
    }

    @Override
    public void stop() {
        _stop();
    }

    @Override
    public void reset() {
        _reset();
    }

    @Override
    public void seekTo(int msec) {
        _seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return _isPlaying();
    }

    @Override
    public int getDuration() {
        return _getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return _getCurrentPosition();
    }

    @Override
    protected void setVolume(float leftVolume, float rightVolume) {
        _setVolume(leftVolume, rightVolume);
    }

    public void release() {
        _release();
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setPlaybackListener(PlaybackListener playbackListener) {

    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    //called from native code
    private static void onAudioPlayerNativeEvent(Object ref, int what, int arg1, int arg2) {
        // Every native event is logged with its three values before any checks.
        Log.d("TAG", String.format("onAudioPlayerNativeEvent: what:%d, arg1:%d, arg2:%d", what, arg1, arg2));
        try {
            if (ref == null) {
                Log.d("TAG", String.format("onAudioPlayerNativeEvent2: what:%d, arg1:%d, arg2:%d", what, arg1, arg2));
                return;
            }
            // The cast assumes ref is the WeakReference given to _native_setup. Any Throwable from
            // the cast or from postEvent is caught and printed, so it does not reach the native
            // caller.
            NeteaseAudioPlayer player = (NeteaseAudioPlayer) ((WeakReference) ref).get();
            if (player == null) {
                Log.d("TAG", String.format("onAudioPlayerNativeEvent3: what:%d, arg1:%d, arg2:%d", what, arg1, arg2));
                return;
            }

            player.postEvent(what, arg1, arg2);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void finalize() throws Throwable {
        // The superclass finalizer runs before the native finalizer.
        super.finalize();
        _native_finalize();
    }

    public void postEvent(int what, int arg1, int arg2) {
        // eventHandler is set in the constructor. If it is null, the event is dropped silently.
        if (eventHandler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            ArrayList<Integer> arrayList = new ArrayList<Integer>();
            arrayList.add(what);
            arrayList.add(arg1);
            arrayList.add(arg2);
            // The values go in the order what, arg1, arg2 under the key "data", so whatever reads
            // the message must use the same key and order.
            bundle.putIntegerArrayList("data", arrayList);
            msg.setData(bundle);
            eventHandler.sendMessage(msg);
        }
    }

    public void dispatchEvent(int what, int arg1, int arg2) {
        // Code 0 goes to the prepared listener, 1 to completion, 3 to info, 4 to seek complete and
        // 5 to error. Code 2 and any other value are ignored. For example, event (3, 7, 0) becomes
        // onInfo(this, 3, 7).
        switch (what) {
            case 0:
                if (preparedListener != null)
                    preparedListener.onPrepared(this);
                break;
            case 1:
                if (completionListener != null)
                    completionListener.onCompletion(this);
                break;
            case 3:
                if (infoListener != null)
                    infoListener.onInfo(this, what, arg1);
                break;
            case 4:
                if (seekCompleteListener != null)
                    seekCompleteListener.onSeekComplete(this);
                break;
            case 5:
                if (errorListener != null)
                    errorListener.onError(this, 0);
                break;
            default:
                break;
        }
    }


    private native void _setDataSource(String path);

    private native void _prepareAsync();

    private native void _start();

    private native void _pause();

    private native void _stop();

    private native void _reset();

    private native void _seekTo(int msec);

    private native boolean _isPlaying();

    private native int _getDuration();

    private native int _getCurrentPosition();

    private native void _setVolume(float leftVolume, float rightVolume);

    private native int _getAudioSessionId();

    private native void _release();

    private static final native void _native_init();

    /**
     * The object passed here is the ref that comes back to onAudioPlayerNativeEvent.
     */
    private final native void _native_setup(Object audioplayer_this);

    private final native void _native_finalize();
}
