package com.lenovo.music.localsource;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The device's media store for the library tests, laid out as the platform's media database that
 * the library's queries name (files, audio, artist_info, album_info, audio_playlists), in memory
 * under the "media" authority. Queries wrap the selection in parentheses, as the platform does.
 */
public class LegacyMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Puts a song file into the store and returns its id. */
    public static long addSong(android.content.ContentResolver cr, String path, String title, String artist,
            String album) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        return ContentUris.parseId(cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER DEFAULT 1000,"
                + " _display_name TEXT, title TEXT, mime_type TEXT DEFAULT 'audio/mpeg', media_type INTEGER,"
                + " is_music INTEGER DEFAULT 1, duration INTEGER DEFAULT 180000, date_added INTEGER DEFAULT 0,"
                + " date_modified INTEGER DEFAULT 0,"
                + " artist_id INTEGER, album_id INTEGER, name TEXT, bookmark INTEGER, tags TEXT,"
                + " description TEXT, picasa_id TEXT)");
        db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
        db.execSQL("CREATE VIEW audio AS SELECT files.*, artist, album FROM files"
                + " LEFT JOIN artists ON files.artist_id = artists.artist_id"
                + " LEFT JOIN albums ON files.album_id = albums.album_id WHERE media_type = 2");
        db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio"
                + " WHERE is_music = 1 GROUP BY artist_id");
        db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album AS album_key, NULL AS album_art,"
                + " artist_id, artist, COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY album_id");
        db.execSQL("CREATE VIEW audio_playlists AS SELECT _id, _data, name, date_added, date_modified FROM files WHERE media_type = 4");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> p = uri.getPathSegments();
        String kind = p.size() > 2 ? p.get(2) : "media";
        if ("playlists".equals(kind)) {
            return p.size() > 4 ? "audio_playlists_map" : "audio_playlists";
        }
        return "artists".equals(kind) ? "artist_info" : "albums".equals(kind) ? "album_info" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String cols = projection == null ? "*" : TextUtils.join(",", projection);
        String sql = "SELECT " + cols + " FROM " + table(uri)
                + (TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")")
                + (sort != null ? " ORDER BY " + sort : "");
        Cursor c = db.rawQuery(sql, args);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private long idOf(String table, String key, String value) {
        Cursor c = db.rawQuery("SELECT " + key + "_id FROM " + table + " WHERE " + key + " = ?", new String[] {value});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put(key, value);
        return db.insert(table, null, v);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        String t = table(uri);
        long id;
        if ("audio_playlists_map".equals(t)) {
            v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            id = db.insert(t, null, v);
        } else if ("audio_playlists".equals(t)) {
            v.put("media_type", 4);
            if (!v.containsKey("_data")) {
                v.put("_data", "/sdcard/Playlists/" + v.getAsString("name"));
            }
            id = db.insert("files", null, v);
        } else {
            v.put("media_type", 2);
            v.put("artist_id", idOf("artists", "artist", v.getAsString("artist")));
            v.put("album_id", idOf("albums", "album", v.getAsString("album")));
            v.remove("artist");
            v.remove("album");
            String path = v.getAsString("_data");
            v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
            id = db.insert("files", null, v);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete("files", selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update("files", values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
