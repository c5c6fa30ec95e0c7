/*
 * Reads MediaStore song and playlist tables, mostly through queryIds, which returns matching ids
 * in cursor order and an empty array when nothing can be read. Deleting songs removes the row,
 * then the file, then the play-queue entry, in that order. playNext reorders the QueueManager's
 * list and saves it. Every popup menu goes through showPopup to MusicUtils, and LOCAL_MENU turns a
 * menu choice into a MainActivity page change or the edit screen. Many public methods are second
 * names that only forward to another.
 */
package com.lenovo.music.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.phone.LeSongInfoActivity;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.activity.phone.MusicPageType;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.utils.MusicUtils;

import java.io.File;
import java.util.List;

/**
 * Song, playlist and artist queries of the local library (MediaStore), deleting songs and
 * playlists, the ringtone, adding to the play queue, the love playlist and the screens' menus.
 */
public class PlaylistUtils {

    /** Name of the love playlist in the MediaStore. */
    public static final String LOVE_PLAYLIST_NAME = "LenovoLovestPlaylistForMusic201206120432";

    /**
     * Added to every song query so only rows whose is_music flag is 1 are returned.
     */
    private static final String MUSIC_SELECTION = AudioColumns.IS_MUSIC + "=1";

    // ---- queries ----

    private static long[] queryIds(Context context, Uri uri, String idColumn, String selection,
            String[] args, String order) {
        Cursor c = null;
        try {
            // Only the id column is projected, so getLong(0) always reads it.
            c = context.getContentResolver().query(uri, new String[] {idColumn}, selection, args, order);
            if (c == null) {
                return new long[0];
            }
            // Sized from getCount and filled in cursor order, so the order argument decides the
            // order of the returned ids.
            long[] ids = new long[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                ids[i++] = c.getLong(0);
            }
            return ids;
        } catch (RuntimeException e) {
            // A failing query, such as a SecurityException without storage permission, gives the
            // same empty array as no rows, so callers cannot tell the two apart.
            return new long[0];
        } finally {
            // Runs on every path, including the early returns, so the cursor is never left open
            // here.
            if (c != null) {
                c.close();
            }
        }
    }

    public static long[] getAllSongIds(Context context) {
        return queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioColumns._ID,
                MUSIC_SELECTION, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /** The songs of an album. */
    public static long[] getSongIds(Context context, long albumId) {
        // The album id goes in as a bound argument, and the songs come back in track order.
        return queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioColumns._ID,
                AudioColumns.ALBUM_ID + "=? AND " + MUSIC_SELECTION, new String[] {String.valueOf(albumId)},
                AudioColumns.TRACK);
    }

    public static long[] getSongIdsForArtist(Context context, long artistId) {
        // Groups the artist's songs by album key, then by track within each album.
        return queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioColumns._ID,
                AudioColumns.ARTIST_ID + "=? AND " + MUSIC_SELECTION, new String[] {String.valueOf(artistId)},
                AudioColumns.ALBUM_KEY + "," + AudioColumns.TRACK);
    }

    public static long[] getArtistTrackIds(Context context, long artistId) {
        return getSongIdsForArtist(context, artistId);
    }

    /** The query of an artist's songs: "uri", "selection" and "order_by"; the filter is unused. */
    public static Bundle getArtistTrackQuery(Context context, long artistId, String filter) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // The artist id is written into the selection text because the bundle has no slot for
        // arguments: for example, 42 gives "artist_id=42 AND is_music=1".
        bundle.putString("selection", AudioColumns.ARTIST_ID + "=" + artistId + " AND " + MUSIC_SELECTION);
        bundle.putString("order_by", AudioColumns.ALBUM_KEY + "," + AudioColumns.TRACK);
        return bundle;
    }

    /** The songs of a playlist in play order. */
    public static long[] getPlaylistSongIds(Context context, long playlistId) {
        // Reads the members table and returns AUDIO_ID rather than the member row id, so the ids
        // match those of the media table. The ids come back in play order.
        return queryIds(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    public static long[] getSongIdsForPlaylist(Context context, long playlistId) {
        return getPlaylistSongIds(context, playlistId);
    }

    public static String getPlaylistName(Context context, long playlistId) {
        Cursor c = null;
        try {
            // Looks up the single playlist row by id; null when there is no such row or the query
            // throws.
            c = context.getContentResolver().query(
                    ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId),
                    new String[] {MediaStore.Audio.Playlists.NAME}, null, null, null);
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** One song with its title, artist, album, duration, mime type, size, year, track and path. */
    public static Cursor querySong(Context context, long audioId) {
        try {
            // Returns an open cursor that the caller must close. Column 0 is _ID, which
            // getTrackInfo skips.
            return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST,
                            AudioColumns.ALBUM, AudioColumns.DURATION, AudioColumns.MIME_TYPE,
                            AudioColumns.SIZE, AudioColumns.YEAR, AudioColumns.TRACK, AudioColumns.DATA},
                    AudioColumns._ID + "=?", new String[] {String.valueOf(audioId)}, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 0 title, 1 artist, 2 album, 3 duration (ms), 4 format, 5 size (bytes), 6 year, 7 track,
     * 8 path, 9 remark; null when the song is not found.
     */
    public static String[] getTrackInfo(Context context, long audioId) {
        Cursor c = querySong(context, audioId);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            String[] info = new String[10];
            // Copies cursor columns 1 to 9 into slots 0 to 8, dropping _ID.
            for (int i = 0; i < 9; i++) {
                info[i] = c.getString(i + 1);
            }
            String mime = info[4];
            // Keeps the part after the slash, upper-cased: "audio/mpeg" becomes "MPEG". A mime
            // type without a slash is kept as it is.
            info[4] = mime != null && mime.indexOf('/') >= 0 ? mime.substring(mime.indexOf('/') + 1).toUpperCase() : mime;
            // A null duration or size becomes "0", so callers that parse them still get a number.
            info[3] = info[3] == null ? "0" : info[3];
            info[5] = info[5] == null ? "0" : info[5];
            info[9] = "";
            return info;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static String[] getMusicInfo(Context context, long audioId) {
        return getTrackInfo(context, audioId);
    }

    // ---- the love playlist ----

    public static long queryLovePlaylistId(Context context) {
        // Looks the playlist up by its fixed name and takes the first id if several match. Returns
        // -1 when there is none or the query fails.
        long[] ids = queryIds(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME + "=?",
                new String[] {LOVE_PLAYLIST_NAME}, null);
        return ids.length > 0 ? ids[0] : -1;
    }

    public static Uri createLovePlaylist(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, LOVE_PLAYLIST_NAME);
        try {
            // Inserts a new row without looking for an existing one. Returns the new row's uri, or
            // null when the insert throws.
            return context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static long getLovePlaylistId(Context context) {
        return PlaylistHelper.getLovePlaylistId(context);
    }

    // ---- deleting ----

    public static int deletePlaylist(Context context, long playlistId) {
        try {
            // Returns the number of rows deleted, 0 when there is no such playlist or the delete
            // throws.
            return context.getContentResolver().delete(
                    ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId), null, null);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Deletes the songs from the library and their files; returns how many rows went. */
    public static int deleteSongs(Context context, long[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        int count = 0;
        for (long id : ids) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            String path = null;
            Cursor c = null;
            try {
                // The file path has to be read before the row is deleted, because it is lost with
                // the row.
                c = resolver.query(uri, new String[] {AudioColumns.DATA}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
                int rows = resolver.delete(uri, null, null);
                count += rows;
                // The file is removed only when its row went, so a failed row delete leaves the
                // file in place.
                if (rows > 0 && path != null) {
                    new File(path).delete();
                }
                // The queue entry is dropped even when the delete removed no row, as long as
                // nothing before it threw.
                QueueManager queue = QueueManager.getInstance(context);
                int index = queue.indexOfAudio(id);
                if (index >= 0) {
                    queue.removeAt(index);
                }
            } catch (RuntimeException e) {
                // the song stays
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Counts deleted rows, not deleted files. An id whose steps threw adds nothing, and the
        // loop still goes on to the next id.
        return count;
    }

    public static int deleteTracks(Context context, long[] ids) {
        return deleteSongs(context, ids);
    }

    // ---- the play queue ----

    public static void addToQueue(Context context, long songId) {
        QueueManager.getInstance(context).addAudioIds(new long[] {songId}, false);
    }

    /** Puts the song right after the current one (at the end when the queue is empty). */
    public static void playNext(Context context, long songId) {
        QueueManager queue = QueueManager.getInstance(context);
        // With an empty queue, appending already places the song next.
        if (queue.getSize() == 0) {
            queue.addAudioIds(new long[] {songId}, false);
            return;
        }
        int index = queue.indexOfAudio(songId);
        // A song queued elsewhere is taken out so it can be re-added right after the current one.
        // If it is the current song itself, nothing changes.
        if (index >= 0 && index != queue.getPosition()) {
            queue.removeAt(index);
        } else if (index >= 0) {
            return;
        }
        queue.addAudioIds(new long[] {songId}, false);
        List<com.lenovo.music.entry.MusicItem> items = queue.getQueue();
        int last = items.size() - 1;
        // Example: after the append the list has 5 items and position is 1, so the entry at 4
        // moves to 2. If position were 3, target 4 equals last, and the entry already sits in
        // place, so nothing is moved or saved.
        int target = queue.getPosition() + 1;
        if (last > target) {
            // moves the appended entry up behind the current one
            items.add(target, items.remove(last));
            // Rewrites each item's order to its new index so the saved order matches the list.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setOrder(i);
            }
            queue.saveQueue();
        }
    }

    // ---- ringtone ----

    /** Makes the song the phone's ringtone; returns the text to show. */
    public static String setRingtone(Context context, long audioId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        // Used both to check that the song exists and to get its title for the message.
        String[] info = getTrackInfo(context, audioId);
        if (info == null) {
            return context.getString(R.string.ringtone_set_failed);
        }
        try {
            // A RuntimeException such as a SecurityException, for example when the app may not
            // write system settings, is reported with the failure text.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        } catch (RuntimeException e) {
            return context.getString(R.string.ringtone_set_failed);
        }
        return context.getString(R.string.ringtone_set, info[0]);
    }

    public static String setAsRingtone(Context context, long audioId) {
        return setRingtone(context, audioId);
    }

    // ---- lists, dialogs, menus and screens ----

    public static void scrollListTo(ListView listView, int position) {
        if (listView != null) {
            // Negative positions are clamped to 0; for example -1 scrolls to the top.
            listView.setSelection(Math.max(0, position));
        }
    }

    public static void scrollListToPosition(ListView listView, int position) {
        scrollListTo(listView, position);
    }

    public static void scrollToPosition(ListView listView, int position) {
        scrollListTo(listView, position);
    }

    public static CommonDialog showConfirmDialog(Context context, String title,
            DialogInterface.OnClickListener confirmListener) {
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setTitle(title)
                .setIcon(MusicUtils.getDeleteDialogIcon())
                .setPositiveButton(R.string.dialog_ok_button_text, confirmListener)
                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                .create();
        // A touch outside the dialog cancels it. The dialog is shown before it is returned, so the
        // caller only keeps it to dismiss it later.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public static void showSongInfo(Activity activity, long audioId) {
        Intent intent = new Intent(activity, LeSongInfoActivity.class);
        intent.putExtra("songId", audioId);
        activity.startActivity(intent);
    }

    /** Opens the edit screen (LocalEditActivity) on the songs of the query. */
    public static void startLocalEdit(Activity activity, Uri uri, String selection, String order, int mode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.lenovo.music.activity.phone.LocalEditActivity");
        intent.putExtra("uri", uri);
        intent.putExtra("selection", selection);
        // A null order is sent as an empty string.
        intent.putExtra("order_by", order == null ? "" : order);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_current, R.anim.current_to_left);
    }

    /** The menu of a list screen under its menu button; the listener acts on the item chosen. */
    public static PopupWindow showMenuPopup(Context context, List<MusicUtils.MenuItem2> items,
            View menuButton, View toolBar, MusicUtils.MenuItemListener listener) {
        // toolBar is not used. The caller's listener handles the chosen item.
        return showPopup(context, items, menuButton, listener, null);
    }

    /** The menu of the all-songs screen: search, edit all songs. */
    public static PopupWindow showMenuPopup(Context context, List<MusicUtils.MenuItem2> items,
            View menuButton, View toolBar, DragTapTouchListener touchListener) {
        // This overload differs from the previous one only in the type of its last argument, so a
        // call passing a bare null there does not compile without a cast.
        return showPopup(context, items, menuButton, LOCAL_MENU, touchListener);
    }

    /** The drop-down of the local screens: artists, albums, folders. */
    public static PopupWindow showDropdownPopup(Context context, List<MusicUtils.MenuItem2> items,
            View dropdownButton, View toolBar, DragTapTouchListener touchListener) {
        return showPopup(context, items, dropdownButton, LOCAL_MENU, touchListener);
    }

    private static PopupWindow showPopup(Context context, List<MusicUtils.MenuItem2> items, View anchor,
            MusicUtils.MenuItemListener listener, DragTapTouchListener touchListener) {
        // MusicUtils builds the window from the items, and it is then shown below the anchor.
        PopupWindow window = MusicUtils.showMenuPopup(context, listener, items, touchListener, anchor);
        window.showAsDropDown(anchor);
        return window;
    }

    private static final MusicUtils.MenuItemListener LOCAL_MENU = new MusicUtils.MenuItemListener() {
        @Override
        public void onMenuItemClick(MusicUtils.MenuItem2 item, Context context, DragTapTouchListener touchListener) {
            if (touchListener != null) {
                // The drag-tap state is reset before the item is acted on.
                touchListener.reset();
            }
            // This may be null, so each page change is guarded and does nothing without it.
            MainActivity main = MusicApp.getMainActivity();
            switch (item) {
            case SEARCH:
                if (main != null) {
                    // Search replaces the page with a new one, while the other items switch
                    // between existing local pages.
                    main.replacePage(MusicPageType.LOCAL_SEARCH, null);
                }
                break;
            case EDIT:
                // The edit screen needs an Activity to start it and set its animation, so with any
                // other context the choice does nothing.
                if (context instanceof Activity) {
                    startLocalEdit((Activity) context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MusicUtils.buildSelection(context, MUSIC_SELECTION),
                            MediaStore.Audio.Media.DEFAULT_SORT_ORDER, 18);
                }
                break;
            case ALLSONGS:
                if (main != null) {
                    main.switchPage(MusicPageType.LOCAL_ALL_SONGS);
                }
                break;
            case ARTIST:
                if (main != null) {
                    main.switchPage(MusicPageType.LOCAL_ARTIST);
                }
                break;
            case ALBUM:
                if (main != null) {
                    main.switchPage(MusicPageType.LOCAL_ALBUM);
                }
                break;
            case FOLDER:
                if (main != null) {
                    main.switchPage(MusicPageType.LOCAL_FOLDER);
                }
                break;
            default:
                break;
            }
        }
    };

    // ---- reflection ----

    /** Whether the class has a field of that name (of its own or inherited, any access). */
    public static boolean hasField(String className, String fieldName) {
        try {
            // Walks from the class up through each superclass until getSuperclass returns null.
            // getDeclaredField finds fields of any access level. Class.forName also initializes
            // the class it loads.
            for (Class<?> c = Class.forName(className); c != null; c = c.getSuperclass()) {
                try {
                    c.getDeclaredField(fieldName);
                    return true;
                } catch (NoSuchFieldException e) {
                    // try the superclass
                }
            }
        } catch (ClassNotFoundException e) {
            // no such class
        }
        // Reached when no class in the chain declares the field, or when the class cannot be
        // loaded.
        return false;
    }

    public static boolean hasClassField(String className, String fieldName) {
        return hasField(className, fieldName);
    }
}
