/*
 * Keeps the user's favourite song ids and collected playlist ids in static in-memory sets backed
 * by private SharedPreferences files, plus a stored set of opened playlist ids, a map of offline
 * song entries keyed by song id, and a per-user play-off flag. The two id sets are loaded lazily:
 * the first add, remove or lookup under the matching lock merges the stored set into memory, and
 * each later change rewrites the whole stored set. The open-playlist set has no memory copy and is
 * re-read from preferences on each call. The song map is filled from OfflineMusicDao, either on
 * the caller's thread by loadCache or on a new thread by preloadCache, and getCachedSong reads it
 * without a lock.
 */
package com.lenovo.music.business.online.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.music.entry.OfflineEntity;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.UserProfileManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FavoriteStore {
    private static final String TAG = FavoriteStore.class.getName();

    /**
     * Public and mutable; it stays empty until the first addFavSong, removeFavSong or
     * isSongCollected call merges the stored ids in under favLock.
     */
    public static final Set<String> favSongIds = new HashSet<String>();
    /**
     * Same lazy rule as favSongIds, driven by the playlist methods under playListLock.
     */
    public static final Set<String> collectedPlayListIds = new HashSet<String>();

    /**
     * Set once under favLock after the stored set is merged and never reset, so the stored file is
     * read at most once per process.
     */
    private static boolean favLoaded = false;
    private static boolean playListsLoaded = false;

    /**
     * Each lock guards one id set together with its loaded flag, so song and playlist changes do
     * not block each other.
     */
    private static Object favLock = new Object();
    private static Object playListLock = new Object();

    /**
     * Song id to offline entry as returned by OfflineMusicDao.queryAllOfflineMusic; null means not
     * loaded, which loadCache treats as the cue to query. Volatile so a map assigned by the
     * preload thread is seen by other threads.
     */
    public static volatile Map<String, OfflineEntity> onlineSongCache = null;

    public static boolean collectSongsUnanswered = true;
    public static boolean collectPlaylistsUnanswered = true;

    public static boolean collectSongsTipAllowed = true;
    public static boolean collectPlaylistsTipAllowed = true;
    private static boolean userInfoSaving = false;
    private static final Object userInfoLock = new Object();
    /**
     * Latest values asked for by saveUserSongDetail; written and read only while holding
     * userInfoLock.
     */
    private static int pendingUserId;
    private static boolean pendingPlayOff;
    /**
     * Replaces the stored favourite set: clear() drops every key in the file before the new set is
     * put, and commit() writes synchronously on the calling thread. A null context or null set
     * writes nothing.
     */
    private static void saveFavSongSet(final Context context, final Set<String> songSet) {

        if (context != null) {
            if (songSet != null) {
                SharedPreferences pref = context.
                        getSharedPreferences("com_lenovo_music_favsongset",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.putStringSet("songset", songSet);
                editor.commit();
                LogHelper.verbose(TAG, "writeFavSongSet: favsongSET:" + songSet);
            }
        }
    }

    /**
     * Returns the stored set, or null when the context is null or no set has been saved yet.
     */
    private static Set<String> readFavSongSet(Context context) {
        Set<String> favsongSET = null;
        if (context != null) {
            SharedPreferences pref = context.
                    getSharedPreferences("com_lenovo_music_favsongset",
                            Context.MODE_PRIVATE);
            favsongSET = pref.getStringSet(
                    "songset", null);
            LogHelper.verbose(TAG, "readFavSongSet: favsongSET:" + favsongSET);
        }
        return favsongSET;
    }

    /**
     * Adds one id and persists the full set. Example: stored {a,b}, a first addFavSong(c) merges
     * to {a,b,c}, saves it and sets favLoaded; a second call with c leaves the set unchanged but
     * still rewrites the file. A null context or null or empty id does nothing.
     */
    public static void addFavSong(final Context context, final String songId) {
        if (context == null || songId == null || songId.isEmpty()) {
            return;
        }

        // Merge, change and save all run under favLock, so two concurrent calls cannot each save a
        // set missing the other's change or load the stored set twice.
        synchronized (favLock) {
            if (!favLoaded) {
                Set<String> favsongSET = readFavSongSet(context);
                if (favsongSET != null) {
                    favSongIds.addAll(favsongSET);
                    favsongSET.clear();
                    LogHelper.verbose(TAG, "First load: favsongSET:" + favSongIds);
                }
                favSongIds.add(songId);
                saveFavSongSet(context, favSongIds);
                favLoaded = true;
            } else {
                favSongIds.add(songId);
                saveFavSongSet(context, favSongIds);
            }
            LogHelper.verbose(TAG, "addFavSong Set :" + favSongIds);
        }
    }

    /**
     * Loads first so that a removal before any other call keeps the other stored ids; saving
     * without the merge would write back a set holding none of them.
     */
    public static void removeFavSong(final Context context, final String songId) {
        if (context == null || songId == null || songId.isEmpty()) {
            return;
        }

        synchronized (favLock) {
            if (!favLoaded) {
                Set<String> favsongSET = readFavSongSet(context);
                if (favsongSET != null) {
                    favSongIds.addAll(favsongSET);
                    LogHelper.verbose(TAG, "First load: favsongSET:" + favSongIds);
                }
                favSongIds.remove(songId);
                saveFavSongSet(context, favSongIds);
                favLoaded = true;
            } else {
                favSongIds.remove(songId);
                saveFavSongSet(context, favSongIds);
            }
            LogHelper.verbose(TAG, "delFavSong Set :" + favSongIds);
        }
    }

    /**
     * Returns false for a null context or empty id; otherwise loads the stored set once and tests
     * membership in memory.
     */
    public static boolean isSongCollected(final Context context, final String songId) {
        if (context == null || songId == null || songId.isEmpty()) {
            return false;
        }
        synchronized (favLock) {
            if (!favLoaded) {
                Set<String> favsongSET = readFavSongSet(context);
                if (favsongSET != null) {
                    favSongIds.addAll(favsongSET);
                    LogHelper.verbose(TAG, "First load: favsongSET:" + favSongIds);
                }
                favLoaded = true;
            }
            LogHelper.verbose(TAG, " isSongCollected  Set :" + favSongIds);
            return favSongIds.contains(songId);
        }
    }

    /**
     * Same replace-all write as saveFavSongSet, in a separate preferences file for playlist ids.
     */
    private static void saveCollectedPlayLists(final Context context,
            final Set<String> songListSet) {
        if (context != null) {
            if (songListSet != null) {
                SharedPreferences pref = context.
                        getSharedPreferences("com_lenovo_music_favsonglistset",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.putStringSet("songlistset",
                        songListSet);
                editor.commit();
                LogHelper.verbose(TAG, " collectSongList:" + songListSet);
            }
        }
    }

    private static Set<String> readCollectedPlayLists(Context context) {
        Set<String> songListSet = null;
        if (context != null) {
            SharedPreferences pref = context.
                    getSharedPreferences("com_lenovo_music_favsonglistset",
                            Context.MODE_PRIVATE);
            songListSet = pref.getStringSet(
                    "songlistset", null);
            LogHelper.verbose(TAG, " collectSongList:" + songListSet);
        }
        return songListSet;
    }

    /**
     * Mirrors addFavSong for playlist ids, using playListLock and playListsLoaded.
     */
    public static void collectPlayList(final Context context, final String playListId) {
        if (context == null || playListId == null || playListId.isEmpty()) {
            return;
        }

        synchronized (playListLock) {
            if (!playListsLoaded) {
                Set<String> songListSet = readCollectedPlayLists(context);
                if (songListSet != null) {
                    collectedPlayListIds.addAll(songListSet);
                    LogHelper.verbose(TAG, "First load: collectSongList:" + collectedPlayListIds);
                }
                collectedPlayListIds.add(playListId);
                saveCollectedPlayLists(context, collectedPlayListIds);
                playListsLoaded = true;
            } else {
                collectedPlayListIds.add(playListId);
                saveCollectedPlayLists(context, collectedPlayListIds);
            }
            LogHelper.verbose(TAG, "collectSongList Set :" + collectedPlayListIds);
        }
    }

    /**
     * Mirrors removeFavSong: the stored set is merged before removing so the other collected
     * playlists survive the save.
     */
    public static void uncollectPlayList(final Context context, final String playListId) {
        if (context == null || playListId == null || playListId.isEmpty()) {
            return;
        }

        synchronized (playListLock) {
            if (!playListsLoaded) {
                Set<String> songListSet = readCollectedPlayLists(context);
                if (songListSet != null) {
                    collectedPlayListIds.addAll(songListSet);
                    LogHelper.verbose(TAG, "First load: delFavSongList:" + collectedPlayListIds);
                }
                collectedPlayListIds.remove(playListId);
                saveCollectedPlayLists(context, collectedPlayListIds);
                playListsLoaded = true;
            } else {
                collectedPlayListIds.remove(playListId);
                saveCollectedPlayLists(context, collectedPlayListIds);
            }
            LogHelper.verbose(TAG, "delFavSongList Set :" + collectedPlayListIds);
        }
    }

    /**
     * Returns false for a null context or empty id; otherwise loads once and checks the in-memory
     * set.
     */
    public static boolean isPlayListCollected(final Context context, final String playListId) {
        if (context == null || playListId == null || playListId.isEmpty()) {
            return false;
        }
        synchronized (playListLock) {
            if (!playListsLoaded) {
                Set<String> songListSet = readCollectedPlayLists(context);
                if (songListSet != null) {
                    collectedPlayListIds.addAll(songListSet);
                    LogHelper.verbose(TAG, "First load: delFavSongList:" + collectedPlayListIds);
                }
                playListsLoaded = true;
            }
            LogHelper.verbose(TAG, " isSongListCollected  Set :" + collectedPlayListIds);
            return collectedPlayListIds.contains(playListId);
        }
    }

    /**
     * Looks only at the in-memory map, so it returns false while the map is unloaded or still
     * being filled by preloadCache, even for a song that has a stored row.
     */
    public static boolean isSongCached(final Context context, final String songId) {
        if (context == null || songId == null || songId.isEmpty()) {
            return false;
        }
        OfflineEntity cachedsong = getCachedSong(songId);
        if (cachedsong != null) {
            return true;
        }
        return false;
    }

    /**
     * Each call starts a new thread that runs loadCache, so the caller returns before the map
     * exists.
     */
    public static void preloadCache(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadCache(context);
            }
        }).start();
    }

    /**
     * Queries on the calling thread and only when the map is null, so a loaded map is kept until
     * clearCacheMap sets it to null. A null context does nothing.
     */
    public static void loadCache(final Context context) {
        if (context != null && onlineSongCache == null) {
            clearCacheMap();
            onlineSongCache = OfflineMusicDao.queryAllOfflineMusic(context);
        }
    }

    /**
     * Empties and drops a non-empty map so that the next loadCache queries again.
     */
    public static void clearCacheMap() {
        if (onlineSongCache != null && onlineSongCache.size() != 0) {
            onlineSongCache.clear();
            onlineSongCache = null;
        }
    }

    /**
     * With a loaded map the song is put under its id, replacing any entry with the same id; with
     * no map it only starts a background load, and this song is not put by the call itself.
     */
    public static void addToCache(final Context context, final OfflineEntity song) {
        if (song != null) {
            if (onlineSongCache == null) {
                preloadCache(context);
            } else {
                onlineSongCache.put(song.getSongId(), song);
            }
        }
    }

    /**
     * When the map is unloaded this loads it synchronously instead of removing, so the id is
     * absent afterwards only if the query no longer returns it.
     */
    public static void removeOnlineCache(final Context context, final String songId) {
        LogHelper.verbose(TAG, " removeOnLineCache songId:" + songId);
        if (songId == null || songId.equals("")) {
            return;
        }
        if (onlineSongCache == null) {
            loadCache(context);
        } else {
            onlineSongCache.remove(songId);
        }
    }

    /**
     * Returns null for a null or empty id or an unloaded map; it never starts a load.
     */
    public static OfflineEntity getCachedSong(final String songId) {
        if (songId == null || songId.equals("") || onlineSongCache == null) {
            return null;
        }
        return onlineSongCache.get(songId);
    }

    /**
     * Read, add and write go straight to preferences with no memory copy and no lock; when nothing
     * is stored yet it starts from an empty set.
     */
    public static void openPlayList(final Context context, final String playListId) {
        if (context == null || playListId == null || playListId.isEmpty()) {
            return;
        }
        Set<String> openPlayList = readOpenPlayLists(context);
        if (openPlayList == null) {
            openPlayList = new HashSet<String>();
        }
        openPlayList.add(playListId);
        writeOpenPlayLists(context, openPlayList);
    }

    /**
     * Writes only when a stored set exists; removing an absent id still rewrites the same set.
     */
    public static void closePlayList(final Context context, final String playlistId) {
        if (context == null || playlistId == null || playlistId.isEmpty()) {
            return;
        }
        Set<String> openPlayList = readOpenPlayLists(context);
        if (openPlayList != null) {
            openPlayList.remove(playlistId);
            writeOpenPlayLists(context, openPlayList);
        }
    }

    /**
     * Reads preferences on each call; false when nothing is stored or the id is absent.
     */
    public static boolean isPlayListOpen(final Context context, final String playlistId) {
        if (context == null || playlistId == null || playlistId.isEmpty()) {
            return false;
        }
        Set<String> openPlayList = readOpenPlayLists(context);
        boolean open = false;
        if (openPlayList != null) {
            open = openPlayList.contains(playlistId);
        }
        return open;
    }

    /**
     * Replace-all write for the open-playlist file: clear() then a single string set, committed
     * synchronously.
     */
    private static void writeOpenPlayLists(final Context context,
            final Set<String> playListSet) {
        if (context != null) {
            if (playListSet != null) {
                SharedPreferences pref = context.
                        getSharedPreferences("com_lenovo_music_opencacheplaylist",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.putStringSet("open_cache_palylist",
                        playListSet);
                editor.commit();
                LogHelper.verbose(TAG, "writeOpenCachePlayList:" + playListSet);
            }
        }
    }

    /**
     * Returns the stored open-playlist set, or null for a null context or nothing saved.
     */
    private static Set<String> readOpenPlayLists(Context context) {
        Set<String> favsongSET = null;
        if (context != null) {
            SharedPreferences pref = context.
                    getSharedPreferences("com_lenovo_music_opencacheplaylist",
                            Context.MODE_PRIVATE);
            favsongSET = pref.getStringSet(
                    "open_cache_palylist", null);
            LogHelper.verbose(TAG, "readOpenCachePlayList: :" + favsongSET);
        }
        return favsongSET;
    }

    /**
     * Each save thread writes the most recent values under a lock. The user id is stored with the
     * flag so isPlayOff honours the flag only for that user.
     */
    public static void saveUserSongDetail(final Context context, final int userId,
            final boolean isPlayOff) {
        // The requested pair goes into shared fields before the thread starts, and each thread
        // writes whatever pair is newest when it gets the lock. Example: calls with (5,true) then
        // (5,false) may make both threads write (5,false), and the file ends up with the pair from
        // the last call.
        synchronized (userInfoLock) {
            pendingUserId = userId;
            pendingPlayOff = isPlayOff;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (userInfoLock) {
                    userInfoSaving = true;
                    SharedPreferences sp = context.getSharedPreferences("my_song_detail", 0);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("my_song_detail_userId", pendingUserId);
                    edit.putBoolean("my_song_detail_isplayoff", pendingPlayOff);
                    edit.commit();
                    userInfoSaving = false;
                }
            }
        }).start();
    }
    /**
     * Returns the stored flag only when the stored user id equals the current UserProfileManager
     * id, otherwise false. With nothing saved the id reads as 0, and the flag then reads as its
     * default false.
     */
    public static boolean isPlayOff(final Context context) {
        boolean isPlayOff = false;
        SharedPreferences sp = context.getSharedPreferences("my_song_detail", 0);
        int uid = sp.getInt("my_song_detail_userId", 0);
        
        if (UserProfileManager.getInstance().getUserId() == uid) {
            isPlayOff = sp.getBoolean("my_song_detail_isplayoff", false);
        }
        return isPlayOff;
    }
}
