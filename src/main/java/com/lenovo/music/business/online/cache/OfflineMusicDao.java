/*
 * Static helpers that read and write offline-download rows through the content resolver at
 * OfflineDownloadContract.CONTENT_URI, converting between OfflineEntity objects and column values.
 * Writes go through toContentValues, which maps each entity field to a column of the same name,
 * while reads copy each cursor row column by column into a new entity. For insertOfflineMusic and
 * isExist, a row is identified by its song_id and list_id pair; updateOfflineMusic targets the _id
 * primary key instead. No state is kept between calls besides the DEBUG flag and log tag, and each
 * query closes its cursor when one is returned.
 */
package com.lenovo.music.business.online.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lenovo.music.entry.OfflineEntity;
import com.lenovo.music.localsource.localdata.db.contract.OfflineDownloadContract;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineMusicDao {
    
    private final static String LOG_TAG = OfflineMusicDao.class.getName();
    /**
     * Not final, so it can be changed at run time; when true, several methods log their arguments
     * and cursor counts at verbose level.
     */
    private static boolean DEBUG = false;
    
    /**
     * Inserts the offline music unless a row with the same song and list already exists.
     * 
     * @param context
     * @param music
     * @return false if an argument is null or the insert failed; otherwise, true
     * */
    public static boolean insertOfflineMusic(Context context,
            OfflineEntity music) {
        if (context == null || music == null) {
            return false;
        }
        if (DEBUG)
            LogHelper.verbose(LOG_TAG, "saveOfflineMusicToDb :" + music);
        // The values are built before the existence check, so an entity that is a duplicate is
        // still converted.
        ContentValues cv = toContentValues(music);
        
        // When a row for the same song_id and list_id already exists, nothing is written and the
        // method still returns true, so callers see success for duplicates. The check and the
        // insert are two separate resolver calls.
        if (!isExist(context, music)) {
            Uri uri = context.getContentResolver().insert(
                    OfflineDownloadContract.CONTENT_URI, cv);
            // The resolver returns the new row's Uri, or null when the provider does not insert
            // the row.
            if (uri == null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Updates the offline music row with the entity's id.
     * 
     * @param context
     * @param music
     * @return true if at least one row was updated; otherwise, false
     * */
    public static boolean updateOfflineMusic(Context context,
            OfflineEntity music) {
        if (DEBUG)
            LogHelper.verbose(LOG_TAG, "updateOfflineMusicToDb :" + music);
        // Becomes false only when the update changes zero rows, for example when no row has the
        // entity's _id.
        boolean bool = true;
        ContentValues cv = toContentValues(music);
        int isEffect = 0;
        if (music != null) {
            
            // Matches by primary key rather than by the song/list pair, so the entity must carry
            // the _id read back from the database, as queryOfflineMusic and the list queries set
            // it.
            String selection = "_id = ? ";
            String[] selectionArgs = new String[] { music.getId() };
            isEffect = context.getContentResolver().update(
                    OfflineDownloadContract.CONTENT_URI, cv, selection,
                    selectionArgs);
            if (isEffect <= 0) {
                bool = false;
            }
        }
        return bool;
    }
    
    /**
     * True only when some row for the song, in any list, has status 200; a null or empty songId
     * returns false without querying.
     */
    public static boolean isOffline(Context context, String songId) {
        if (context == null || songId == null || songId.equals("")) {
            return false;
        }
        boolean b = false;
        String where = "song_id = ? AND status = 200";
        String[] selectionArgs = new String[] { songId };
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, selectionArgs, null);
        if (DEBUG)
            LogHelper.verbose(LOG_TAG, "isOffline .songId:" + songId
                    + "count :" + cursor.getCount());
        // A null cursor from the resolver is treated as no match, so the song is reported as not
        // offline.
        if (cursor != null) {
            if (cursor.getCount() > 0)
                b = true;
            
            cursor.close();
        }
        return b;
    }
    
    /**
     * Reports whether a row exists for this exact song and list pair. A null song id or list id
     * returns false without querying, which lets insertOfflineMusic go on to insert.
     */
    public static boolean isExist(Context context, OfflineEntity music) {
        boolean b = false;
        if (music.getSongId() == null || music.getListId() == null) {
            return b;
        }
        String where = "song_id = ? AND list_id = ?";
        String[] selectionArgs = new String[] { music.getSongId(),
                music.getListId() };
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, selectionArgs, null);
        if (DEBUG)
            LogHelper.verbose(LOG_TAG, "isExist count :" + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() > 0)
                b = true;
            cursor.close();
        }
        return b;
    }
    
    /**
     * The _id column is never put, so an update leaves the row's key unchanged. list_id and
     * song_id are the columns the lookups in this class filter on.
     */
    private static ContentValues toContentValues(OfflineEntity music) {
        ContentValues cv = new ContentValues();
        cv.put("url", music.getUrl());
        cv.put("album", music.getAlbum());
        cv.put("album_img", music.getAlbumImg());
        cv.put("artist", music.getArtist());
        cv.put("track_title", music.getTrackTitle());
        cv.put("file_type", music.getFileType());
        cv.put("file_name", music.getFileName());
        cv.put("save_path", music.getSavePath());
        cv.put("status", music.getStatus());
        cv.put("is_in_fav", music.isInFav());
        cv.put("is_in_recent", music.isInRecent());
        cv.put("offline_cache_type", music.getOfflineCacheType());
        
        cv.put("list_id", music.getListId());
        cv.put("song_id", music.getSongId());
        return cv;
    }
    
    /**
     * Returns the matching row for the song/list pair as an entity with every column copied, _id
     * included. Returns null when either id is null, when the cursor is null or when no row
     * matches.
     */
    public static OfflineEntity queryOfflineMusic(Context context,
            String songId, String listId) {
        OfflineEntity enTry = null;
        if (songId == null || listId == null) {
            return enTry;
        }
        String where = "song_id = ? AND list_id = ?";
        String[] selectionArgs = new String[] { songId, listId };
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, selectionArgs, null);
        if (cursor != null) {
            // Only the first row is read; any further rows for the same pair are ignored.
            if (cursor.moveToFirst()) {
                enTry = new OfflineEntity();
                enTry.setId(cursor.getString(cursor
                        .getColumnIndex("_id")));
                enTry.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));
                enTry.setAlbum(cursor.getString(cursor
                        .getColumnIndex("album")));
                enTry.setAlbumImg(cursor.getString(cursor
                        .getColumnIndex("album_img")));
                enTry.setArtist(cursor.getString(cursor
                        .getColumnIndex("artist")));
                enTry.setTrackTitle(cursor.getString(cursor
                        .getColumnIndex("track_title")));
                enTry.setFileType(cursor.getString(cursor
                        .getColumnIndex("file_type")));
                enTry.setFileName(cursor.getString(cursor
                        .getColumnIndex("file_name")));
                enTry.setSavePath(cursor.getString(cursor
                        .getColumnIndex("save_path")));
                enTry.setStatus(cursor.getString(cursor
                        .getColumnIndex("status")));
                enTry.setInFav(cursor.getString(cursor
                        .getColumnIndex("is_in_fav")));
                enTry.setInRecent(cursor.getString(cursor
                        .getColumnIndex("is_in_recent")));
                enTry.setOfflineCacheType(cursor
                        .getString(cursor
                                .getColumnIndex("offline_cache_type")));
                
                enTry.setListId(cursor.getString(cursor
                        .getColumnIndex("list_id")));
                enTry.setSongId(cursor.getString(cursor
                        .getColumnIndex("song_id")));
            }
            cursor.close();
        }
        return enTry;
    }
    
    /**
     * Looks up several songs of one list in a single query. songIds is a comma-separated string:
     * with "a, b" and listId "L", the loop builds placeholders "?,?" and args {"a","b","L"},
     * giving song_id in (?,?) AND list_id = ?.
     */
    public static Map<String, OfflineEntity> queryOfflineMusicMap(
            Context context, String songIds, String listId) {
        Map<String, OfflineEntity> enTrys = null;
        if (songIds == null || listId == null) {
            // Null input gives an empty map, but a null cursor later gives a null result, so
            // callers see both cases.
            return new HashMap<String, OfflineEntity>();
        }
        String[] ids = songIds.split(",");
        // One extra slot holds listId after all the song ids, matching the order of the ? marks in
        // the where clause.
        String[] selectionArgs = new String[ids.length + 1];
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            // Each id is trimmed so spaces after commas still match. An empty piece, as from
            // "a,,b", stays an empty-string argument and matches only an empty song_id.
            selectionArgs[i] = ids[i].trim();
        }
        selectionArgs[ids.length] = listId;
        String where = "song_id in (" + placeholders + ") AND list_id = ?";
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, selectionArgs, null);
        if (cursor != null) {
            enTrys = new HashMap<String, OfflineEntity>();
            try {
                // Puts the cursor before the first row so the moveToNext loop begins at row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    OfflineEntity enTry = new OfflineEntity();
                    enTry.setId(cursor.getString(cursor
                            .getColumnIndex("_id")));
                    enTry.setUrl(cursor.getString(cursor
                            .getColumnIndex("url")));
                    enTry.setAlbum(cursor.getString(cursor
                            .getColumnIndex("album")));
                    enTry.setAlbumImg(cursor
                            .getString(cursor
                                    .getColumnIndex("album_img")));
                    enTry.setArtist(cursor.getString(cursor
                            .getColumnIndex("artist")));
                    enTry.setTrackTitle(cursor
                            .getString(cursor
                                    .getColumnIndex("track_title")));
                    enTry.setFileType(cursor.getString(cursor
                            .getColumnIndex("file_type")));
                    enTry.setFileName(cursor.getString(cursor
                            .getColumnIndex("file_name")));
                    enTry.setSavePath(cursor.getString(cursor
                            .getColumnIndex("save_path")));
                    enTry.setStatus(cursor.getString(cursor
                            .getColumnIndex("status")));
                    enTry.setInFav(cursor.getString(cursor
                            .getColumnIndex("is_in_fav")));
                    enTry.setInRecent(cursor
                            .getString(cursor
                                    .getColumnIndex("is_in_recent")));
                    enTry.setOfflineCacheType(cursor
                            .getString(cursor
                                    .getColumnIndex("offline_cache_type")));
                    
                    enTry.setListId(cursor.getString(cursor
                            .getColumnIndex("list_id")));
                    enTry.setSongId(cursor.getString(cursor
                            .getColumnIndex("song_id")));
                    
                    // Keyed by song id; since every row comes from one list, a later row with the
                    // same song id replaces an earlier one.
                    enTrys.put(enTry.getSongId(), enTry);
                }
            }
            catch (Exception ex) {
                // An error while reading is logged and the rows read so far are still returned;
                // the finally block closes the cursor either way.
                Log.e(LOG_TAG, ex.getMessage());
            }
            finally {
                cursor.close();
            }
        }
        return enTrys;
    }
    
    /**
     * Loads every row with status 200, across all lists, into a map keyed by song id, or returns
     * null when the cursor is null. When one song appears in several lists, the row read last
     * wins.
     */
    public static Map<String, OfflineEntity> queryAllOfflineMusic(Context context) {
        Map<String, OfflineEntity> enTrys = null;
        String where = "status = 200";
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, null, null);
        if (cursor != null) {
            enTrys = new ConcurrentHashMap<String, OfflineEntity>();
            
            while (cursor.moveToNext()) {
                OfflineEntity enTry = new OfflineEntity();
                enTry.setId(cursor.getString(cursor
                        .getColumnIndex("_id")));
                enTry.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));
                enTry.setAlbum(cursor.getString(cursor
                        .getColumnIndex("album")));
                enTry.setAlbumImg(cursor.getString(cursor
                        .getColumnIndex("album_img")));
                enTry.setArtist(cursor.getString(cursor
                        .getColumnIndex("artist")));
                enTry.setTrackTitle(cursor.getString(cursor
                        .getColumnIndex("track_title")));
                enTry.setFileType(cursor.getString(cursor
                        .getColumnIndex("file_type")));
                enTry.setFileName(cursor.getString(cursor
                        .getColumnIndex("file_name")));
                enTry.setSavePath(cursor.getString(cursor
                        .getColumnIndex("save_path")));
                enTry.setStatus(cursor.getString(cursor
                        .getColumnIndex("status")));
                enTry.setInFav(cursor.getString(cursor
                        .getColumnIndex("is_in_fav")));
                enTry.setInRecent(cursor.getString(cursor
                        .getColumnIndex("is_in_recent")));
                enTry.setOfflineCacheType(cursor
                        .getString(cursor
                                .getColumnIndex("offline_cache_type")));
                
                enTry.setListId(cursor.getString(cursor
                        .getColumnIndex("list_id")));
                enTry.setSongId(cursor.getString(cursor
                        .getColumnIndex("song_id")));
                
                // ConcurrentHashMap throws on a null key, so rows without a song id are skipped.
                if (enTry.getSongId() != null) {
                    enTrys.put(enTry.getSongId(), enTry);
                }
            }
            
            cursor.close();
        }
        return enTrys;
    }
    
    /**
     * Returns every row for the song across all lists, as a list in the order the provider returns
     * them. A null songId gives an empty list, and a null cursor gives null.
     */
    public static List<OfflineEntity> queryOfflineMusicBySong(Context context,
            String songId) {
        List<OfflineEntity> enTrys = null;
        if (songId == null) {
            return new ArrayList<OfflineEntity>();
        }
        String where = "song_id = ?";
        String[] selectionArgs = new String[] { songId };
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, selectionArgs, null);
        if (cursor != null) {
            enTrys = new ArrayList<OfflineEntity>();
            while (cursor.moveToNext()) {
                OfflineEntity enTry = new OfflineEntity();
                enTry.setId(cursor.getString(cursor
                        .getColumnIndex("_id")));
                enTry.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));
                enTry.setAlbum(cursor.getString(cursor
                        .getColumnIndex("album")));
                enTry.setAlbumImg(cursor.getString(cursor
                        .getColumnIndex("album_img")));
                enTry.setArtist(cursor.getString(cursor
                        .getColumnIndex("artist")));
                enTry.setTrackTitle(cursor.getString(cursor
                        .getColumnIndex("track_title")));
                enTry.setFileType(cursor.getString(cursor
                        .getColumnIndex("file_type")));
                enTry.setFileName(cursor.getString(cursor
                        .getColumnIndex("file_name")));
                enTry.setSavePath(cursor.getString(cursor
                        .getColumnIndex("save_path")));
                enTry.setStatus(cursor.getString(cursor
                        .getColumnIndex("status")));
                enTry.setInFav(cursor.getString(cursor
                        .getColumnIndex("is_in_fav")));
                enTry.setInRecent(cursor.getString(cursor
                        .getColumnIndex("is_in_recent")));
                enTry.setOfflineCacheType(cursor
                        .getString(cursor
                                .getColumnIndex("offline_cache_type")));
                
                enTry.setListId(cursor.getString(cursor
                        .getColumnIndex("list_id")));
                enTry.setSongId(cursor.getString(cursor
                        .getColumnIndex("song_id")));
                
                enTrys.add(enTry);
            }
            cursor.close();
        }
        return enTrys;
    }
    
    /**
     * Delegates to queryOfflineMusicList, so entries come back ordered by _id ascending;
     * playlistId is passed along as well for the debug log.
     */
    public static List<OfflineEntity> queryOfflineMusicByPlaylist(
            Context context, String playlistId) {
        String where = "list_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(playlistId) };
        List<OfflineEntity> enTrysList = queryOfflineMusicList(context,
                playlistId, where, selectionArgs);
        return enTrysList;
    }
    
    /**
     * get offlineMusic list matching the given selection, ordered by _id
     * 
     * @param context
     * @param playlistId only used for logging
     * @param where
     * @return the entries, or null if the query returned no cursor
     */
    private static List<OfflineEntity> queryOfflineMusicList(Context context,
            String playlistId, String where) {
        return queryOfflineMusicList(context, playlistId, where, null);
    }
    
    /**
     * Shared reader for list queries: runs the selection with _id ascending and copies each row
     * into a new entity. It returns an empty list when nothing matches and null when the resolver
     * returns no cursor.
     */
    private static List<OfflineEntity> queryOfflineMusicList(Context context,
            String playlistId, String where, String[] selectionArgs) {
        List<OfflineEntity> enTrys = null;
        if (DEBUG)
            LogHelper.verbose(LOG_TAG, "loadCacheListByPlaylistId .playlistId:"
                    + playlistId);
        // Sorting by the primary key gives the list a fixed order between calls.
        String orderby = "_id asc";
        Cursor cursor = context.getContentResolver().query(
                OfflineDownloadContract.CONTENT_URI,
                OfflineDownloadContract.COLUMNS, where, selectionArgs, orderby);
        if (cursor != null) {
            enTrys = new ArrayList<OfflineEntity>();
            while (cursor.moveToNext()) {
                OfflineEntity enTry = new OfflineEntity();
                enTry.setId(cursor.getString(cursor
                        .getColumnIndex("_id")));
                enTry.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));
                enTry.setAlbum(cursor.getString(cursor
                        .getColumnIndex("album")));
                enTry.setAlbumImg(cursor.getString(cursor
                        .getColumnIndex("album_img")));
                enTry.setArtist(cursor.getString(cursor
                        .getColumnIndex("artist")));
                enTry.setTrackTitle(cursor.getString(cursor
                        .getColumnIndex("track_title")));
                enTry.setFileType(cursor.getString(cursor
                        .getColumnIndex("file_type")));
                enTry.setFileName(cursor.getString(cursor
                        .getColumnIndex("file_name")));
                enTry.setSavePath(cursor.getString(cursor
                        .getColumnIndex("save_path")));
                enTry.setStatus(cursor.getString(cursor
                        .getColumnIndex("status")));
                enTry.setInFav(cursor.getString(cursor
                        .getColumnIndex("is_in_fav")));
                enTry.setInRecent(cursor.getString(cursor
                        .getColumnIndex("is_in_recent")));
                enTry.setOfflineCacheType(cursor
                        .getString(cursor
                                .getColumnIndex("offline_cache_type")));
                
                enTry.setListId(cursor.getString(cursor
                        .getColumnIndex("list_id")));
                enTry.setSongId(cursor.getString(cursor
                        .getColumnIndex("song_id")));
                
                enTrys.add(enTry);
            }
            cursor.close();
        }
        return enTrys;
    }
    
    /**
     * delete the offlinemusic of a song in a playlist
     * 
     * @param context
     * @param songId
     * @param playListId
     */
    public static void deleteOfflineMusic(Context context, String songId,
            String playListId) {
        // Null or empty ids return before any delete, so no partial selection is sent to the
        // provider.
        if (songId == null || playListId == null || songId.equals("")
                || playListId.equals("")) {
            return;
        }
        // Both conditions must hold, so only the song's row in that one list is removed.
        String selection = "song_id = ?" + " AND " + "list_id = ?";
        String[] selectionArgs = new String[] { songId, playListId };
        context.getContentResolver().delete(
                OfflineDownloadContract.CONTENT_URI, selection, selectionArgs);
    }
    
    /**
     * delete the offlinemusic of a song
     * 
     * @param context
     * @param songId
     * @return true if at least one row was deleted; otherwise, false
     */
    public static boolean deleteOfflineMusicBySong(Context context,
            String songId) {
        // Unlike deleteOfflineMusic, this removes the song's rows from every list.
        String selection = "song_id = ?";
        String[] selectionArgs = new String[] { songId };
        int count = context.getContentResolver().delete(
                OfflineDownloadContract.CONTENT_URI, selection, selectionArgs);
        return count > 0 ? true : false;
    }
    
}
