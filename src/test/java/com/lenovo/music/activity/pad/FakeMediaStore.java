package com.lenovo.music.activity.pad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The device's media store for the tests: songs, albums, artists and playlists with their
 * members, in an in-memory database, under the "media" authority.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Takes the "media" authority, on mounted storage. The app made its love playlist at start in the store it found
     * then, so it is made again here, the way the app makes it.
     */
    public static FakeMediaStore install() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        com.lenovo.music.activity.PlaylistHelper.initLovePlaylist(
                org.robolectric.RuntimeEnvironment.getApplication());
        settle();
        return store;
    }

    /** Runs the main looper's posted work, giving the query threads time to answer. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Puts a song in and returns its id. */
    public static long addSong(android.content.ContentResolver cr, String title, String artist, String album) {
        return addSong(cr, "/sdcard/Music/" + title + ".mp3", title, artist, album);
    }

    /** Puts a song file in at the given path and returns its id. */
    public static long addSong(android.content.ContentResolver cr, String path, String title, String artist,
            String album) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("artist_id", Math.abs(artist.hashCode() % 1000) + 1);
        v.put("album_id", Math.abs(album.hashCode() % 1000) + 1);
        v.put("_data", path);
        v.put("duration", 180000);
        return ContentUris.parseId(cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                + " artist_key TEXT, album TEXT, album_key TEXT, artist_id INTEGER, album_id INTEGER,"
                + " _data TEXT, _display_name TEXT, _size INTEGER DEFAULT 1, duration INTEGER, is_music INTEGER DEFAULT 1,"
                + " mime_type TEXT DEFAULT 'audio/mpeg', track INTEGER DEFAULT 0, year INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_podcast INTEGER DEFAULT 0, composer TEXT)");
        db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
                + " play_order INTEGER DEFAULT 0)");
        // The device's files table holds each playlist's row too; the playlist queries join it.
        db.execSQL("CREATE VIEW files AS SELECT _id, NULL AS bookmark, NULL AS tags, NULL AS description,"
                + " NULL AS picasa_id FROM audio_playlists");
        db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key, artist,"
                + " artist_id, COUNT(*) AS numsongs, NULL AS album_art, MIN(year) AS minyear,"
                + " MAX(year) AS maxyear, COUNT(*) AS numsongs_by_artist FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        return true;
    }

    private String table(Uri uri) {
        List<String> p = uri.getPathSegments();
        // external/audio/<kind>[/id[/members]]
        String kind = p.size() > 2 ? p.get(2) : "media";
        if ("playlists".equals(kind)) {
            return p.size() > 4 ? "audio_playlists_map" : "audio_playlists";
        }
        if ("albums".equals(kind)) return "album_info";
        if ("artists".equals(kind)) return p.size() > 4 ? "album_info" : "artist_info";
        return "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String t = table(uri);
        List<String> p = uri.getPathSegments();
        String from = t;
        String where = selection;
        if ("audio_playlists_map".equals(t)) {
            // As the device's store: the members joined with their songs, "audio._id" included.
            from = "audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id";
            where = and(where, "playlist_id = " + Long.parseLong(p.get(3)));
            if (projection != null) {
                projection = projection.clone();
                for (int i = 0; i < projection.length; i++) {
                    if ("_id".equals(projection[i])) {
                        projection[i] = "audio_playlists_map._id AS _id";
                    }
                }
            }
        } else if (p.size() > 3 && !"album_info".equals(t)) {
            where = and(where, "_id = " + Long.parseLong(p.get(3)));
        } else if ("album_info".equals(t) && p.size() > 4) {
            where = and(where, "artist_id = " + Long.parseLong(p.get(3)));
        }
        String cols = projection == null ? "*" : android.text.TextUtils.join(",", projection);
        Cursor c = db.rawQuery("SELECT " + cols + " FROM " + from + (where != null ? " WHERE (" + where + ")" : "")
                + (sort != null ? " ORDER BY " + sort : ""), args);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static String and(String a, String b) {
        return a == null || a.isEmpty() ? b : "(" + a + ") AND " + b;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri);
        ContentValues v = new ContentValues(values);
        if ("audio_playlists_map".equals(t)) {
            v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        if ("audio_playlists".equals(t) && !v.containsKey("_data")) {
            // As the device's store: a playlist made by name gets a file path.
            v.put("_data", "/sdcard/Playlists/" + v.getAsString("name"));
        }
        if ("audio".equals(t) && !v.containsKey("title_key")) {
            v.put("title_key", v.getAsString("title"));
        }
        long id = db.insert(t, null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String t = table(uri);
        List<String> p = uri.getPathSegments();
        if ("audio_playlists".equals(t) && p.size() > 3) {
            selection = and(selection, "_id = " + Long.parseLong(p.get(3)));
        } else if ("audio".equals(t) && p.size() > 3) {
            selection = and(selection, "_id = " + Long.parseLong(p.get(3)));
        } else if ("audio_playlists_map".equals(t)) {
            // As the device's store: only that playlist's members, or the one member named.
            selection = and(selection, "playlist_id = " + Long.parseLong(p.get(3))
                    + (p.size() > 5 ? " AND _id = " + Long.parseLong(p.get(5)) : ""));
        }
        int n = db.delete(t, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri), values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
