/*
 * Drives the large home-screen widget, which shows either local music playback or radio playback
 * depending on the static RadioService.isServiceRunning flag. The system calls the lifecycle
 * callbacks; notifyChange and notifyRadioChange take a running service and, when widget instances
 * exist, rebuild the whole widget from that service's track, position and play state. Each rebuild
 * creates a RemoteViews of one layout, fills it, binds click intents that send commands back to
 * the matching service, and pushes it through updateWidgetViews. Two repeating alarms, one per
 * source, broadcast a refresh action every 900 ms while that source plays. They are cancelled when
 * playback stops, an instance is deleted or the default widget is shown.
 */
package com.lenovo.music.plugin.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.RadioCoverManager;
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.ui.LeAppLoadingActivity;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

public class MediaAppBigWidgetProvider extends AppWidgetProvider {
    
    private static final String TAG = "MediaAppBigWidgetProvider";
    /**
     * Lazily created shared object used by callers that hold no provider. The class keeps no
     * per-instance state, so the system-created provider and this one behave the same.
     */
    private static MediaAppBigWidgetProvider instance;

    /**
     * Synchronized, so concurrent first calls still create only one provider.
     */
    public synchronized static MediaAppBigWidgetProvider getInstance(){
        if(instance == null){
            instance = new MediaAppBigWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        if (RadioService.isServiceRunning) {
            if (RadioServiceHolder.getService() != null && RadioServiceHolder.getService().isPlaying()) {
                setRadioAlarm(context, 900, true);
            } else {
                setRadioAlarm(context, 0, true);
            }
        } else {
            if (MusicProxy.isPlaying()) {
                setMusicAlarm(context, 900);
            } else {
                setMusicAlarm(context, 0);
            }
        }
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        setMusicAlarm(context, 0);
        setRadioAlarm(context, 0, true);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        LogHelper.notice(TAG, "onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.app_big_widget_view);
        updateViews.setImageViewResource(R.id.img_play, R.drawable.vibe_music_local_music_all_play);
        // Progress bars on this widget always use a maximum of 1000, so progress is stored in
        // tenths of a percent.
        updateViews.setProgressBar(R.id.probar_song, 1000, 0, false);
        // Uses the stored desktop-lyric setting here because no service state is read on this
        // path. Live updates use the service flags in updateLyricButton instead.
        updateDesktopLyricButton(updateViews);
        // Binds the music controls even when radio is active. The service's reply rebuild rebinds
        // the right set.
        bindMusicControls(context, updateViews, false);
        updateViews.setImageViewResource(R.id.img_album, R.drawable.ic_coverdefault_m);
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        Intent intent;
        // Each branch sends the same command and ids and differs only in the action string. The
        // ids let the receiver target just the instances being updated.
        if (!RadioService.isServiceRunning) {
            intent = new Intent("com.lenovo.music.musicservicecommand");
            intent.putExtra("command", "appBigwidgetupdate");
            intent.putExtra("appWidgetIds", appWidgetIds);
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);
        } else {
            intent = new Intent("com.lenovo.music.radioServicecommand");
            intent.putExtra("command", "appBigwidgetupdate");
            intent.putExtra("appWidgetIds", appWidgetIds);
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * A null id array means every instance of this provider, found through its ComponentName. Any
     * exception from the widget manager is logged and swallowed, so a failed push leaves the
     * widget as it was.
     */
    private void updateWidgetViews(final Context context, final int[] appWidgetIds, final RemoteViews updateViews) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        try {
            if (appWidgetIds != null) {
                gm.updateAppWidget(appWidgetIds, updateViews);
            } else {
                gm.updateAppWidget(new ComponentName(context, getClass()), updateViews);
            }
        } catch (Exception ex) {
            LogHelper.error(TAG, "bigwidget exception =" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Interval 0 cancels and any other value arms a repeating alarm with that period in
     * milliseconds. The first firing is immediate, on the elapsed-time clock that does not wake
     * the device. The alarm is cancelled when the PendingIntent matches the armed one on action
     * and request code 0. The music and radio actions differ, so the two alarms never cancel each
     * other.
     */
    void setMusicAlarm(final Context context, final int repeatetime) {
        Log.i(TAG, "[setAlarm()] <repeatetime=" + repeatetime + ">");
        final Intent widgetUpdate = new Intent();
        widgetUpdate.setAction("com.lenovo.music.bigrefresh");
        final PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeatetime == 0) {
            alarms.cancel(newPending);
        } else {
            // setRepeating replaces any alarm already armed with an equal PendingIntent, so
            // repeated calls with 900 do not stack alarms.
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), repeatetime, newPending);
        }
    }

    /**
     * Same as setMusicAlarm but with the radio refresh action. The boolean argument does not
     * affect the result.
     */
    void setRadioAlarm(final Context context, final int repeatetime, final boolean isRadio) {
        Log.i(TAG, "[setAlarm()] <repeatetime=" + repeatetime + ">");
        final Intent widgetUpdate = new Intent();
        widgetUpdate.setAction("com.lenovo.music.radio.bigrefresh");
        final PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeatetime == 0) {
            alarms.cancel(newPending);
        } else {
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), repeatetime, newPending);
        }
    }

    /**
     * Returns false both when no instance exists and when the widget manager throws. In either
     * case callers skip the rebuild.
     */
    private boolean hasInstances(final Context context) {
        boolean has = false;
        try {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds.length > 0) {
                has = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return has;
    }

    /**
     * The two checks pick four actions that cause a full rebuild: meta, play state, play mode and
     * desktop lyric changes. Any other action skips the rebuild but still adjusts the music alarm
     * below.
     */
    public void notifyChange(final MusicService service, final String what) {
        Log.i(TAG, "[notifyChange] <what=" + what + ", hasInstances(service)=" + hasInstances(service) + ">");
        if (hasInstances(service)) {
            if ("com.lenovo.music.metachanged_action".equals(what) ||
                    "com.lenovo.music.playstatechanged_action".equals(what)) {
                updateMusicWidget(service, (int[]) null);
            }

            if ("com.lenovo.music.playmodechanged_action".equals(what) || "com.lenovo.music.desktoplyricchanged_action".equals(what)) {
                updateMusicWidget(service, (int[]) null);
            }

            // Keep the periodic refresh running only while playing
            if (service.isPlaying()) {
                setMusicAlarm(service.getApplicationContext(), 900);
            } else {
                setMusicAlarm(service.getApplicationContext(), 0);
            }
        } else {
            LogHelper.info(TAG, "notifyChange: no Instance");
        }
    }

    /**
     * Always rebuilds with isNotify true, so radio state changes refresh every field, then arms or
     * cancels the radio alarm from the play state.
     */
    public void notifyRadioChange(final RadioService service) {
        if (hasInstances(service)) {
            updateRadioWidget(service, (int[]) null, true);
            if (service.isPlaying()) {
                setRadioAlarm(service.getApplicationContext(), 900, true);
            } else {
                setRadioAlarm(service.getApplicationContext(), 0, true);
            }
        } else {
            LogHelper.info(TAG, "notifyChange: no Instance");
        }
    }
    
    /**
     * Maps mode 0 to repeat-all, 1 to repeat-once, 2 to shuffle and 3 to in-order. Any other value
     * leaves the repeat image at the layout default, because every update starts from a fresh
     * RemoteViews.
     */
    private void updatePlayMode(final RemoteViews updateViews) {
            final int playMode = MusicProxy.getPlayMode();
            switch (playMode) {
            case 0:
                updateViews.setImageViewResource(R.id.img_repeat, R.drawable.media_player_mode_all_sel);
                break;
            case 1:
                updateViews.setImageViewResource(R.id.img_repeat, R.drawable.media_player_mode_once_sel);
                break;
            case 2:
                updateViews.setImageViewResource(R.id.img_repeat, R.drawable.media_player_mode_shuffle_sel);
                break;
            case 3:
                updateViews.setImageViewResource(R.id.img_repeat, R.drawable.media_player_mode_order_sel);
                break;
            default:
                break;
            }
    }

    private void updateDesktopLyricButton(final RemoteViews updateViews) {
        final boolean shouldshowDesktopLyric = MusicApp.getSettings().isDesktopLyricEnabled();
        if (shouldshowDesktopLyric) {
            updateViews.setImageViewResource(R.id.img_list_iv, R.drawable.ic_lyc_press);
        } else {
            updateViews.setImageViewResource(R.id.img_list_iv, R.drawable.ic_lyc);
        }
    }
    
    /**
     * Picks the pressed or normal lyric icon from the static flag of whichever service is the
     * source.
     */
    private void updateLyricButton(final RemoteViews updateViews, boolean isRadio) {
        if (isRadio) {
            if (RadioService.isDesktopLrcShowing) {
                updateViews.setImageViewResource(R.id.img_list_iv, R.drawable.ic_lyc_press);
            } else {
                updateViews.setImageViewResource(R.id.img_list_iv, R.drawable.ic_lyc);
            }
        } else {
            if (MusicService.desktopLrcShown) {
                updateViews.setImageViewResource(R.id.img_list_iv, R.drawable.ic_lyc_press);
            } else {
                updateViews.setImageViewResource(R.id.img_list_iv, R.drawable.ic_lyc);
            }
        }
    }

    /**
     * Does nothing while the radio service runs, so music events cannot overwrite the radio
     * display.
     */
    public void updateMusicWidget(final MusicService service, final int[] appWidgetIds) {
        if (!RadioService.isServiceRunning) {
            final RemoteViews updateViews = new RemoteViews(service.getPackageName(),
                    R.layout.app_big_widget_view);
            // Shows a real cover only with a non-empty queue, a positive audio id and the cover
            // setting on. Otherwise it shows the default cover and leaves the second image's
            // visibility at its layout default.
            if (service.getQueueSize() > 0 && MusicProxy.getAudioId() > 0 && MusicApp.getSettings().isAlbumCoverEnabled()) {
                Bitmap bitmap = AlbumCoverManager.getInstance(service).getNotificationCover();
                if (MusicUtils.isBitmapValid(bitmap)) {
                    updateViews.setImageViewBitmap(R.id.img_album, bitmap);
                    // With a valid bitmap the second image is hidden. With the default cover it is
                    // shown.
                    updateViews.setViewVisibility(R.id.img_lenovo, View.GONE);
                } else {
                    updateViews.setImageViewResource(R.id.img_album, R.drawable.ic_coverdefault_m);
                    updateViews.setViewVisibility(R.id.img_lenovo, View.VISIBLE);
                }
            } else {
                updateViews.setImageViewResource(R.id.img_album, R.drawable.ic_coverdefault_m);
            }
            // Both values are divided by 1000 with integer division before formatting, so
            // fractions are dropped.
            CharSequence duration_char = MusicUtils.formatDuration(service,MusicProxy.getDuration()/1000);
            CharSequence position_char = MusicUtils.formatDuration(service,MusicProxy.getCurrentPosition()/1000);
            updateViews.setTextViewText(R.id.img_totaltime, duration_char);
            updateViews.setTextViewText(R.id.img_currenttime, position_char);
            // Position is divided as a float before scaling to avoid integer truncation to 0. For
            // example, position 45000 and duration 180000 give 0.25, which is progress 250 of
            // 1000. A non-positive duration gives 0 and avoids dividing by zero.
            int progress = MusicProxy.getDuration() <= 0 ? 0 : (int) (1000 * (MusicProxy.getCurrentPosition() / (float) MusicProxy.getDuration()));
            updateViews.setProgressBar(R.id.probar_song, 1000, progress, false);

            CharSequence trackName = service.getTrackName();
            // A null or empty track name falls back to a fixed string resource.
            if(TextUtils.isEmpty(trackName)){
                trackName = service.getString(R.string.online_radio_for_love_music);
            }
            updateViews.setTextViewText(R.id.tv_songname, trackName);
            CharSequence artistName = service.getArtistName(); 
            // Hides the artist when it is empty or the literal "<unknown>" placeholder. INVISIBLE
            // rather than GONE keeps the layout spacing unchanged.
            if(!TextUtils.isEmpty(artistName) && !artistName.equals("<unknown>")){
                updateViews.setViewVisibility(R.id.tv_artist, View.VISIBLE);
                updateViews.setTextViewText(R.id.tv_artist, artistName);
            }else{
                updateViews.setViewVisibility(R.id.tv_artist, View.INVISIBLE);
            }

            boolean isPlaying = service.isPlaying();
            if (isPlaying)
                updateViews.setImageViewResource(R.id.img_play, R.drawable.ic_appwidget_music_pause_sel);
            else
                updateViews.setImageViewResource(R.id.img_play, R.drawable.ic_appwidget_music_play_sel);
            updatePlayMode(updateViews);
            updateLyricButton(updateViews, false);
            // Controls are rebound on every rebuild, because the RemoteViews is new each time and
            // would otherwise carry no click intents.
            bindMusicControls(service, updateViews, isPlaying);
            updateWidgetViews(service, appWidgetIds, updateViews);
        }
    }

    /**
     * Skips everything unless the radio service runs. With isNotify false, only the progress bar
     * and elapsed time are filled before the push.
     */
    public void updateRadioWidget(final RadioService service, final int[] appWidgetIds,
            final boolean isNotify) {
        if (RadioService.isServiceRunning) {
            final RemoteViews updateViews = new RemoteViews(service.getPackageName(), R.layout.app_big_widget_view);
            // Same 0..1000 scale as the music path; 0 when the duration is not positive. RadioService
            // gives the duration from getDuration() and the play position from getCurrentPosition().
            final int progress = service.getDuration() <= 0 ? 0 : (int)(1000 * (service.getCurrentPosition() / (float)service.getDuration()));
            updateViews.setProgressBar(R.id.probar_song, 1000, progress, false);
            CharSequence position_char = MusicUtils.formatDuration(service, service.getCurrentPosition() / 1000);
            updateViews.setTextViewText(R.id.img_currenttime, position_char);
            if (isNotify) {
                // The cover requires a non-empty queue and a positive current id, and uses the
                // radio cover manager's lock-screen cover. Otherwise it falls back the same way as
                // the music path.
                if (service.getQueueSize() > 0 && service.getCurrentId() > 0) {
                    Bitmap bitmap = RadioCoverManager.getInstance(service).getLockScreenCover();
                    if (MusicUtils.isBitmapValid(bitmap)) {
                        updateViews.setImageViewBitmap(R.id.img_album, bitmap);
                        updateViews.setViewVisibility(R.id.img_lenovo, View.GONE);
                    } else {
                        updateViews.setImageViewResource(R.id.img_album, R.drawable.ic_coverdefault_m);
                        updateViews.setViewVisibility(R.id.img_lenovo, View.VISIBLE);
                    }
                } else {
                    updateViews.setImageViewResource(R.id.img_album, R.drawable.ic_coverdefault_m);
                }
                CharSequence duration_char = MusicUtils.formatDuration(service, service.getDuration()/1000);
                updateViews.setTextViewText(R.id.img_totaltime, duration_char);
                CharSequence trackName = service.getTitle();
                if (TextUtils.isEmpty(trackName)) {
                    trackName = service.getString(R.string.online_radio_for_love_music);
                }
                updateViews.setTextViewText(R.id.tv_songname, trackName);
                CharSequence artistName = service.getArtist();
                if (!TextUtils.isEmpty(artistName) &&
                        !artistName.equals("<unknown>")) {
                    updateViews.setViewVisibility(R.id.tv_artist, View.VISIBLE);
                    updateViews.setTextViewText(R.id.tv_artist, artistName);
                } else {
                    updateViews.setViewVisibility(R.id.tv_artist, View.INVISIBLE);
                }

                boolean isPlaying = service.isPlaying();
                if (isPlaying) {
                    updateViews.setImageViewResource(R.id.img_play, R.drawable.ic_appwidget_music_pause_sel);
                } else {
                    updateViews.setImageViewResource(R.id.img_play, R.drawable.ic_appwidget_music_play_sel);
                }
                // Radio shows a fixed repeat drawable instead of a play mode, and
                // bindRadioControls attaches no click intent to that button.
                updateViews.setImageViewResource(R.id.img_repeat, R.drawable.lemusic_repeat_all_dis);

                updateLyricButton(updateViews, true);
                bindRadioControls(service, updateViews, isPlaying, true);
            }
            updateWidgetViews(service, appWidgetIds, updateViews);
        }
    }

    /**
     * A null context is ignored. Otherwise every instance is reset to an idle look with the init
     * time string, the default cover and music controls bound, and both refresh alarms are
     * cancelled so nothing redraws over it.
     */
    public void showDefaultWidget(Context context) {
        if (context != null) {
            final RemoteViews updateViews;

            updateViews = new RemoteViews(context.getPackageName(), R.layout.app_big_widget_view);
            updateViews.setTextViewText(R.id.tv_songname,context.getString(R.string.online_radio_for_love_music));
            updateViews.setViewVisibility(R.id.tv_artist, View.INVISIBLE);
            updateViews.setImageViewResource(R.id.img_play, R.drawable.ic_appwidget_music_play_sel);
            updateViews.setTextViewText(R.id.img_totaltime,context.getString(R.string.time_init_format));
            updateViews.setTextViewText(R.id.img_currenttime,context.getString(R.string.time_init_format));
            updateViews.setImageViewResource(R.id.img_album, R.drawable.ic_coverdefault_m);
            updateViews.setViewVisibility(R.id.img_lenovo, View.VISIBLE);

            bindMusicControls(context,updateViews, false);
            updateWidgetViews(context, (int[]) null, updateViews);
            setMusicAlarm(context,0);
            setRadioAlarm(context, 0, true);
        }
    }

    /**
     * The cover click opens the loading activity. Every other button sends an explicit intent with
     * its own action to the music service. All use request code 0, but the actions differ, so the
     * PendingIntents do not replace one another. FLAG_ONE_SHOT makes each usable once, which is
     * why each rebuild binds them again.
     */
    private void bindMusicControls(final Context context, final RemoteViews updateViews, final boolean playerActive) {
        final ComponentName serviceName = new ComponentName(context, MusicService.class);
        try {
            Intent intent = new Intent(context, LeAppLoadingActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_album, pendingIntent);

            intent = new Intent("com.lenovo.music.musicservicecommand.togglepause");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_play, pendingIntent);

            intent = new Intent("com.lenovo.music.musicservicecommand.next");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_next, pendingIntent);

            intent = new Intent("com.lenovo.music.musicservicecommand.previous");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_rewind, pendingIntent);

            intent = new Intent("com.lenovo.music.playmodechanged_action");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_repeat, pendingIntent);

            intent = new Intent("com.lenovo.music.desktoplyric_action");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_list_iv, pendingIntent);
            
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as bindMusicControls, but the intents target the radio service and no repeat
     * button binding is made. The desktop lyric action string is shared with the music path and is
     * sent to RadioService here.
     */
    private void bindRadioControls(final Context context, final RemoteViews updateViews, final boolean playerActive, boolean isRadio) {
        final ComponentName serviceName = new ComponentName(context, RadioService.class);
        try {
            Intent intent = new Intent(context, LeAppLoadingActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_album, pendingIntent);

            intent = new Intent("com.lenovo.music.radioServicecommand.togglepause");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_play, pendingIntent);

            intent = new Intent("com.lenovo.music.radioServicecommand.next");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_next, pendingIntent);


            intent = new Intent("com.lenovo.music.radioServicecommand.previous");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_rewind, pendingIntent);

            intent = new Intent("com.lenovo.music.desktoplyric_action");
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.img_list_iv, pendingIntent);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }
}
