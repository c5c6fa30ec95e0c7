/*
 * Builds the RemoteViews of the small player widget from MusicService or RadioService and pushes
 * them to its instances through AppWidgetManager. updateWidgets and updateRadioWidget both go
 * through showSong, bindControls and pushUpdate. RadioService.isServiceRunning decides which of
 * them may write, so the music service's updates are dropped while the radio runs. onUpdate shows
 * a default look and then asks the running service by broadcast for an appwidgetupdate.
 * getInstance hands services one shared provider object.
 */
package com.lenovo.music.plugin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.music.R;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.ui.LeAppLoadingActivity;
import com.lenovo.music.utils.LogHelper;

/**
 * App widget provider for the small player widget: title, artist, previous, play/pause and next.
 * Like MediaAppBigWidgetProvider, services reach it through getInstance() to push their state,
 * and its buttons send the service commands to MusicService (RadioService while the radio runs).
 */
public class MediaAppWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "MediaAppWidgetProvider";
    private static MediaAppWidgetProvider instance;

    public synchronized static MediaAppWidgetProvider getInstance() {
        if (instance == null) {
            instance = new MediaAppWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A neutral look first; then the running service is asked for the real state.
        RemoteViews views = defaultViews(context);
        bindControls(context, views, MusicService.class, "com.lenovo.music.musicservicecommand");
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        // The command action is chosen by whether the radio is running, matching the prefix
        // bindControls uses for the buttons.
        Intent intent = new Intent(RadioService.isServiceRunning ? "com.lenovo.music.radioServicecommand"
                : "com.lenovo.music.musicservicecommand");
        intent.putExtra("command", "appwidgetupdate");
        // Carries the ids from this onUpdate call with the request.
        intent.putExtra("appWidgetIds", appWidgetIds);
        // Only receivers registered at run time get this broadcast, so no receiver declared in the
        // manifest is launched for it.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    private RemoteViews defaultViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_view);
        views.setTextViewText(R.id.tv_songname, context.getString(R.string.online_radio_for_love_music));
        // The default look has no artist and shows the play icon.
        views.setViewVisibility(R.id.tv_artist, View.INVISIBLE);
        views.setImageViewResource(R.id.img_play, R.drawable.ic_appwidget_music_play_sel);
        return views;
    }

    private boolean hasInstances(Context context) {
        try {
            return AppWidgetManager.getInstance(context).getAppWidgetIds(
                    new ComponentName(context, getClass())).length > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /** A null id array updates every instance. */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        try {
            // A null array is replaced by every id of this provider's component; a failure is only
            // logged, so it never reaches the calling service.
            gm.updateAppWidget(appWidgetIds != null ? appWidgetIds
                    : gm.getAppWidgetIds(new ComponentName(context, getClass())), views);
        } catch (Exception ex) {
            LogHelper.error(TAG, "widget exception =" + ex);
        }
    }

    /** Resets every instance to the idle look. */
    public void refresh(Context context) {
        if (context != null) {
            RemoteViews views = defaultViews(context);
            bindControls(context, views, MusicService.class, "com.lenovo.music.musicservicecommand");
            pushUpdate(context, null, views);
        }
    }

    public void notifyChange(MusicService service, String what) {
        // Only metadata and play-state changes redraw, and only when at least one widget is
        // placed.
        if (hasInstances(service) && ("com.lenovo.music.metachanged_action".equals(what)
                || "com.lenovo.music.playstatechanged_action".equals(what))) {
            updateWidgets(service, null);
        }
    }

    public void updateWidgets(MusicService service, int[] appWidgetIds) {
        // The radio owns the widget while it runs.
        if (RadioService.isServiceRunning) {
            return;
        }
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.app_widget_view);
        showSong(service, views, service.getTrackName(), service.getArtistName(), service.isPlaying());
        bindControls(service, views, MusicService.class, "com.lenovo.music.musicservicecommand");
        pushUpdate(service, appWidgetIds, views);
    }

    public void notifyRadioChange(Context context) {
        // Checking the type first keeps the cast from failing; other contexts are ignored.
        if (context instanceof RadioService && hasInstances(context)) {
            updateRadioWidget((RadioService) context, null, true);
        }
    }

    public void updateRadioWidget(RadioService service, int[] appWidgetIds, boolean isNotify) {
        if (!RadioService.isServiceRunning) {
            return;
        }
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.app_widget_view);
        showSong(service, views, service.getTitle(), service.getArtist(), service.isPlaying());
        bindControls(service, views, RadioService.class, "com.lenovo.music.radioServicecommand");
        pushUpdate(service, appWidgetIds, views);
    }

    private void showSong(Context context, RemoteViews views, CharSequence title, CharSequence artist,
            boolean playing) {
        // An empty title falls back to the same placeholder text as the default look.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.online_radio_for_love_music);
        }
        views.setTextViewText(R.id.tv_songname, title);
        // The artist is shown only when it is non-empty and not the literal "<unknown>".
        if (!TextUtils.isEmpty(artist) && !"<unknown>".equals(artist.toString())) {
            views.setViewVisibility(R.id.tv_artist, View.VISIBLE);
            views.setTextViewText(R.id.tv_artist, artist);
        } else {
            views.setViewVisibility(R.id.tv_artist, View.INVISIBLE);
        }
        // The pause icon is shown while playing and the play icon otherwise, so the button shows
        // what a tap will do.
        views.setImageViewResource(R.id.img_play, playing ? R.drawable.ic_appwidget_music_pause_sel
                : R.drawable.ic_appwidget_music_play_sel);
    }

    /** The buttons send "<prefix>.togglepause", ".next" and ".previous" to the service. */
    private void bindControls(Context context, RemoteViews views, Class<?> service, String prefix) {
        ComponentName serviceName = new ComponentName(context, service);
        // A tap on the album image opens LeAppLoadingActivity.
        Intent intent = new Intent(context, LeAppLoadingActivity.class);
        views.setOnClickPendingIntent(R.id.img_album, PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE));
        String[] commands = {".togglepause", ".next", ".previous"};
        int[] buttons = {R.id.img_play, R.id.img_next, R.id.img_rewind};
        // commands[i] goes with buttons[i]: play sends togglepause, next sends next, rewind sends
        // previous. With the prefix "com.lenovo.music.musicservicecommand", next becomes
        // "com.lenovo.music.musicservicecommand.next", aimed at MusicService by its explicit
        // component. All three use request code 0, but their actions differ, so each gets its own
        // PendingIntent.
        for (int i = 0; i < commands.length; i++) {
            intent = new Intent(prefix + commands[i]);
            intent.setComponent(serviceName);
            views.setOnClickPendingIntent(buttons[i], PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }
}
