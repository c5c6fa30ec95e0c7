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
     * Takes the "media" authority, on mounted storage. The app looked for its love playlist at start in the store it
     * found then, so it is looked for again here, the way the app does; it is made here only if the app's own look
     * has not already made it in this store.
     */
    public static FakeMediaStore install() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.lenovo.music.activity.PlaylistUtils.queryLovePlaylistId(app) == -1) {
            com.lenovo.music.activity.PlaylistUtils.createLovePlaylist(app);
        }
        com.lenovo.music.activity.PlaylistHelper.initLovePlaylist(app);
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
                + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0, picasa_id TEXT)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
                + " play_order INTEGER DEFAULT 0)");
        // The device's files table holds each playlist's row too; the playlist queries join it.
        db.execSQL("CREATE VIEW files AS SELECT _id, NULL AS bookmark, NULL AS tags, NULL AS description,"
                + " picasa_id FROM audio_playlists");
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
        // A device's store also tells every change under its volume's URI, which each of its cursors hears.
        c.setNotificationUri(getContext().getContentResolver(), VOLUME);
        return c;
    }

    private static String and(String a, String b) {
        return a == null || a.isEmpty() ? b : "(" + a + ") AND " + b;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String t = table(uri);
        ContentValues v = new ContentValues(values);
        if ("audio_playlists_map".equals(t)) {
            v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        if ("audio_playlists".equals(t) && !v.containsKey("_data")) {
            // As the device's store: a playlist made by name gets a file path.
            v.put("_data", "/sdcard/Playlists/" + v.getAsString("name"));
        }
        if ("audio_playlists".equals(t)) {
            // As the device's store, where a file's path is unique: a playlist at a path that it holds is that one.
            // So the app's start and the install, making the love playlist at once, make one.
            try (Cursor c = db.rawQuery("SELECT _id FROM audio_playlists WHERE _data = ?",
                    new String[] {v.getAsString("_data")})) {
                if (c.moveToFirst()) {
                    return ContentUris.withAppendedId(uri, c.getLong(0));
                }
            }
        }
        if ("audio".equals(t) && !v.containsKey("title_key")) {
            v.put("title_key", v.getAsString("title"));
        }
        long id = db.insert(t, null, v);
        changed(ContentUris.withAppendedId(uri, id));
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
            selection = and(selection, "playlist_id = ?" + (p.size() > 5 ? " AND _id = ?" : ""));
            java.util.List<String> values = new java.util.ArrayList<>(args == null ? List.of() : List.of(args));
            values.add(p.get(3));
            if (p.size() > 5) {
                values.add(p.get(5));
            }
            args = values.toArray(new String[0]);
        }
        int n = db.delete(t, selection, args);
        changed(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri), values, selection, args);
        changed(uri);
        return n;
    }

    private static final Uri VOLUME = Uri.parse("content://media/external");

    /**
     * Tells of a change as a device's store does: under the changed URI and under the volume's, which on a device
     * reaches every observer of the store. Robolectric hands a change only to observers at or above its URI, so the
     * lists that the program observes are each told too.
     */
    private void changed(Uri uri) {
        android.content.ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(uri, null);
        for (Uri list : new Uri[] {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI}) {
            if (!uri.equals(list)) {
                cr.notifyChange(list, null);
            }
        }
    }

    /**
     * The device's scanner call (MediaStore.scanFile, which MediaScannerConnection makes): the file at the path
     * becomes a song, titled by its file name, with its time and the length that MediaMetadataRetriever reads
     * from it (a WAV file's from its header), and its row's URI comes back under Intent.EXTRA_STREAM.
     */
    @Override
    public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, path, extras);
        }
        long id;
        try (Cursor c = db.rawQuery("SELECT _id FROM audio WHERE _data = ?", new String[] {path})) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        if (id == -1) {
            String name = new java.io.File(path).getName();
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("_display_name", name);
            v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            v.put("is_music", 1);
            v.put("date_modified", new java.io.File(path).lastModified() / 1000);
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            retriever.setDataSource(path);
            String length = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            v.put("duration", length != null ? length : wavLength(path));
            uri = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        android.os.Bundle out = new android.os.Bundle();
        out.putParcelable(android.content.Intent.EXTRA_STREAM, uri);
        return out;
    }

    /**
     * A WAV file's length in ms, from its header's byte rate and data size, as the device's reader tells it (the
     * reader here knows only the lengths that a test gives it); null for another file.
     */
    private static String wavLength(String path) {
        byte[] h = new byte[44];
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            if (in.readNBytes(h, 0, 44) < 44 || h[0] != 'R' || h[1] != 'I' || h[2] != 'F' || h[3] != 'F') {
                return null;
            }
        } catch (java.io.IOException e) {
            return null;
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(h).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return String.valueOf(b.getInt(40) * 1000L / b.getInt(28));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The device's media scanner (MediaScannerConnection.scanFile from API 29 on): on a thread of its own, the store
     * scans each path in turn (MediaStore.scanFile), and the listener hears of the path and its row's URI.
     */
    @org.robolectric.annotation.Implements(android.media.MediaScannerConnection.class)
    public static class DeviceScanner {
        @org.robolectric.annotation.Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] types,
                android.media.MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String path : paths) {
                    Uri uri = MediaStore.scanFile(context.getContentResolver(), new java.io.File(path));
                    callback.onScanCompleted(path, uri);
                }
            }).start();
        }
    }
}
