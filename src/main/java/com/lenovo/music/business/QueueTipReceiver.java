/*
 * Shows a toast when tracks are added to the play queue. Single-track actions name the track from
 * the track_name extra. The multi-track action shows a plural count from the music_count extra. A
 * broadcast with no action, no extras, an empty name or a count of zero or less shows nothing.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.music.R;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.MusicUtils;

/**
 * @ClassName: QueueTipReceiver
 * @Description: shows a tip when songs are added to the play queue
 */
public class QueueTipReceiver extends BroadcastReceiver {
    private final String logTag = "HistoryGroupActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Logged before the checks, so rejected intents still appear in the log.
        Log.i(logTag, "[onReceiver()]" + intent.getAction() + "<" + intent.getExtras() + ">");
        if (intent.getAction() == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // Actions are matched ignoring case, and the add and in-queue actions share one message.
        if ("com.lenovo.music.addmusictoqueue_action".equalsIgnoreCase(intent.getAction())
                || "com.lenovo.music.inqueue_action".equalsIgnoreCase(intent.getAction())) {
            String music_name = bundle.getString("track_name");
            if (!TextUtils.isEmpty(music_name)) {
                String msg = context.getString(R.string.playlist_add_song, music_name);
                ToastUtils.show(context, msg);
            }
        } else if ("com.lenovo.music.addmusicstoqueue_action".equalsIgnoreCase(intent.getAction())) {
            // A missing count defaults to 0 and shows nothing; a count of 3 selects the plural
            // text for three songs.
            int music_count = bundle.getInt("music_count", 0);
            if (music_count > 0) {
                String msg = MusicUtils.getPluralString(context, R.plurals.add_songs_to_queue,
                        music_count);
                ToastUtils.show(context, msg);
            }
        }
    }

}
