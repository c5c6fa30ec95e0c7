/*
 * Wraps one process-wide MediaPlayer for local playback and forwards its completion, preparation,
 * error and info events to a single OnlinePlayerListener. A source is loaded with
 * setDataSourceAsync, which returns after prepareAsync and marks the player prepared only when the
 * prepared callback fires, or with setDataSource, which prepares synchronously. Both reset the
 * player first. On success they install the event listeners and broadcast the audio session so
 * that audio-effect apps can attach. Three flags track state (sourceReady, prepared, paused), and
 * stop and release clear all three.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.PowerManager;

import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.entry.Logger;
import com.lenovo.music.utils.LogHelper;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LocalPlayer {
    private static final String TAG = "LocalPlayer";
    /**
     * Static, so it outlives activities. destroy clears it, and the next getInstance then builds a
     * fresh MediaPlayer.
     */
    private static LocalPlayer instance = null;

    private MediaPlayer mediaPlayer = null;
    private Context context = null;
    private OnlinePlayerListener listener;
    /**
     * True once a source has been accepted or start has run. It does not mean preparation has
     * finished.
     */
    private boolean sourceReady = false;

    private boolean paused = false;
    /**
     * True only after preparation finishes. Duration and position read 0 while it is false.
     */
    private boolean prepared = false;
    /**
     * Starts at 0, and attachAuxEffect acts only when it is positive.
     */
    private int auxEffectId = 0;

    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (listener != null) {
                listener.onCompletion(mp);
            }

        }
    };

    private OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set before forwarding, so the listener already sees real values from getDuration and
            // getPosition.
            prepared = true;
            if (listener != null) {
                listener.onPrepared(mp);
            }

        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returns false when there is no listener. By MediaPlayer's contract an unhandled
            // error then triggers the completion callback, which is also forwarded only if a
            // listener is set.
            return (listener == null ? false : listener.onError(mp, what, extra));
        }
    };

    private OnInfoListener infoListener = new OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return (listener == null ? false : listener.onInfo(mp, what, extra));
        }
    };

    /**
     * Only the context passed on the first call is kept. Later arguments are ignored until destroy
     * clears the instance.
     */
    public static LocalPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new LocalPlayer(context);
        }
        return instance;
    }

    private LocalPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        if (this.context != null) {
            // A partial wake lock keeps the CPU running during playback with the screen off.
            // MediaPlayer requires the WAKE_LOCK permission for this.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        }
    }

    /**
     * The prepared listener is not set here: setDataSourceAsync installs it before prepareAsync,
     * and setDataSource clears it.
     */
    private void setListeners(MediaPlayer player) {
        if (player == null) {
            LogHelper.error(TAG, "setListeners player is null!");
            return;
        }
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);

        // Runs only when MediaPlayer has the field mOnDurationUpdateListener. The listener
        // interface is then looked up by name and implemented with a dynamic proxy, because the
        // type cannot be referenced at compile time. If the class is missing, the method returns
        // after the three standard listeners are already set.
        if (PlaylistUtils.hasField("android.media.MediaPlayer", "mOnDurationUpdateListener")) {
            Class<?> durationUpdateListenerClass = null;
            try {
                durationUpdateListenerClass = Class
                        .forName("android.media.MediaPlayer$OnDurationUpdateListenner");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Object durationUpdateListener = Proxy.newProxyInstance(
                    durationUpdateListenerClass.getClassLoader(),
                    new Class<?>[] {
                        durationUpdateListenerClass
                    }, new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Every method of the proxied interface reaches this handler. It reads
                            // the second argument as the Integer duration and only logs it.
                            int duration = (Integer) args[1];
                            LogHelper.notice(TAG, ">> onDurationUpdate("
                                    + duration + ")");
                            return null;
                        }
                    });

            Class<?> mediaPlayerClass = player.getClass();
            try {
                Method setOnDurationUpdate = mediaPlayerClass.getMethod(
                        "setOnDurationUpdateListener", durationUpdateListenerClass);
                // Reflection failures are printed and ignored, and playback continues without this
                // listener.
                setOnDurationUpdate.invoke(player, durationUpdateListener);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The session id comes from getAudioSessionId, so it is 0 if the player is missing or that
     * call throws.
     */
    private void sendAudioSessionBroadcast() {
        LogHelper.info(TAG, "sendAudioSessionBroadcast");
        if (context == null) {
            LogHelper.error(TAG, "sendAudioSettionBroadcast mContext is null!");
            return;
        }

        Intent audioEffectControlSession = new Intent(
                AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        audioEffectControlSession.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        audioEffectControlSession.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(audioEffectControlSession);
    }

    private void attachAuxEffect() {
        LogHelper.info(TAG, "attachAuxEffect");
        if (!(auxEffectId > 0) || mediaPlayer == null) {
            return;
        }

        mediaPlayer.attachAuxEffect(auxEffectId);
        // A send level of 1.0 passes the full signal to the auxiliary effect.
        mediaPlayer.setAuxEffectSendLevel(1.0f);
        LogHelper.info(TAG, "attachAuxEffect mAuxEffectId = " + auxEffectId);
    }

    /**
     * Returns as soon as prepareAsync is accepted, with sourceReady already true. Use isPrepared
     * or the listener's onPrepared to know when playback can begin.
     */
    public void setDataSourceAsync(String path) {
        long start_time = System.currentTimeMillis();
        LogHelper.info("test_time", "LocalPlayer setDataSourceAsync is in.");
        if (mediaPlayer == null) {
            LogHelper.error(TAG, "mMediaPlayer is null!");
            return;
        }

        if (path == null || path.length() == 0) {
            LogHelper.error(TAG, "path is null or empty!");
            return;
        }
        try {
            long start_time_reset = System.currentTimeMillis();
            LogHelper.info("test_time", "LocalPlayer reset is start.");
            mediaPlayer.reset();
            // Cleared for the new source so that duration and position read 0 until
            // preparedListener fires.
            prepared = false;
            if (path.startsWith("content://") && context != null) {
                mediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
            attachAuxEffect();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Installed before prepareAsync so the completion callback cannot be missed.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepareAsync();
            long cost_time_reset = System.currentTimeMillis() - start_time_reset;
            LogHelper.info("test_time",
                    "LocalPlayer reset,setdatasource and prepare is end cost time :"
                            + cost_time_reset);
            LogHelper.info(TAG, "after prepareAsync called");
        } catch (IllegalArgumentException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (SecurityException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (IllegalStateException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (IOException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (Exception e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        }
        setListeners(mediaPlayer);
        sendAudioSessionBroadcast();
        sourceReady = true;
        long cost_time = System.currentTimeMillis() - start_time;
        LogHelper.info("test_time",
                "LocalPlayer setDataSourceAsync is end, cost time :"
                        + cost_time);
    }

    /**
     * Blocks until prepare returns, and on success sourceReady and prepared are both true. Only
     * the four listed exception types are caught, so other runtime exceptions reach the caller.
     */
    public void setDataSource(String path) {
        LogHelper.info(TAG, "setDataSource(" + path + ")");
        if (mediaPlayer == null) {
            LogHelper.error(TAG, "mMediaPlayer is null!");
            return;
        }

        if (path == null || path.length() == 0) {
            LogHelper.error(TAG, "path is null or empty!");
            return;
        }

        mediaPlayer.reset();
        // Removes the async prepared callback. Here prepared is set directly once prepare()
        // returns.
        mediaPlayer.setOnPreparedListener(null);
        prepared = false;

        try {
            mediaPlayer.reset();
            if (path.startsWith("content://") && context != null) {
                mediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
            attachAuxEffect();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (SecurityException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (IllegalStateException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        } catch (IOException e) {
            LogHelper.error(TAG, "setDataSourceAsync: " + e);
            e.printStackTrace();
            sourceReady = false;
            return;
        }
        setListeners(mediaPlayer);
        sendAudioSessionBroadcast();
        sourceReady = true;
        prepared = true;
    }

    public boolean isSourceReady() {
        return sourceReady;
    }

    public void start() {
        // The new Exception captures the caller's stack trace at this point for Logger.
        Logger.log(new Exception("LocalPlayer.start called"));
        LogHelper.info(TAG, "LocalPlayer.start called");
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Marks the source ready even when no data-source method has run.
            sourceReady = true;
            paused = false;
        }
    }

    /**
     * Uses reset rather than MediaPlayer.stop, which returns the player to its idle state so a new
     * source can be set directly. An exception from reset is printed, and the flags are cleared
     * anyway.
     */
    public void stop() {
        Logger.log(new Exception("LocalPlayer.stop called"));
        LogHelper.info(TAG, "LocalPlayer.stop called");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            sourceReady = false;
            paused = false;
            prepared = false;
        }
    }

    public void pause() {
        Logger.log(new Exception("LocalPlayer.pause called"));
        LogHelper.info(TAG, "LocalPlayer.pause called");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // The flag is set even if the player was not playing, which lets a later resume call
            // start.
            paused = true;
        }
    }

    public void resume() {
        Logger.log(new Exception("LocalPlayer.resume called"));
        LogHelper.info(TAG, "LocalPlayer.resume called");
        // Restarts only after pause. After stop or release it does nothing, so a fresh source
        // needs start.
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void release() {
        Logger.log(new Exception("LocalPlayer.release called"));
        LogHelper.info(TAG, "LocalPlayer.release called");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            sourceReady = false;
            paused = false;
            prepared = false;
        }
    }

    /**
     * Also drops the singleton reference, so the next getInstance creates a new MediaPlayer.
     */
    public void destroy() {
        release();
        instance = null;
    }

    public int getDuration() {
        Logger.log(new Exception("LocalPlayer.duration called"));
        int duration = 0;
        // Returns 0 until prepared, for example during an async prepare, instead of querying an
        // unprepared player.
        if (mediaPlayer != null && prepared) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    public int getPosition() {
        Logger.log(new Exception("LocalPlayer.position called"));
        int position = 0;
        if (mediaPlayer != null && prepared) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Returns the requested position, not one read back from the player, or 0 when there is no
     * player. MediaPlayer completes the seek asynchronously.
     */
    public int seekTo(int destPosition) {
        Logger.log(new Exception("LocalPlayer.seek called: destPosition" + destPosition));
        LogHelper.info(TAG, "LocalPlayer.seek called: destPosition" + destPosition);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(destPosition);
        } else {
            destPosition = 0;
        }
        return destPosition;
    }

    public int getAudioSessionId() {
        Logger.log(new Exception("LocalPlayer.getAudioSessionId called"));
        LogHelper.info(TAG, "LocalPlayer.getAudioSessionId called");
        // Stays 0 when there is no player or the call throws.
        int id = 0;
        if (mediaPlayer != null) {
            try {
                id = mediaPlayer.getAudioSessionId();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return id;
    }

    public boolean isPlaying() {
        Logger.log(new Exception("LocalPlayer.isPlaying called"));
        // Stays false when there is no player or when isPlaying throws in an invalid player state.
        boolean isPlaying = false;
        if (mediaPlayer != null) {
            try {
                isPlaying = mediaPlayer.isPlaying();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return isPlaying;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setListener(OnlinePlayerListener listener) {
        // A single listener: setting another replaces it, and null stops all forwarding.
        this.listener = listener;
    }

    public OnlinePlayerListener getListener() {
        return listener;
    }

    /**
     * Values go straight to MediaPlayer, which expects scalars from 0.0 to 1.0. An
     * IllegalStateException is printed and ignored.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        LogHelper.error("volume", "[setVolume()] <mMediaPlayer=" + mediaPlayer + ", leftVolume=" + leftVolume + ", rightVolume=" + rightVolume + ">");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

        }
    }
}
