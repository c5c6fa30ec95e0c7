/*
 * Downloads songs for offline play into a cache folder under the download directory, and clears
 * them again. For each song it checks OfflineMusicDao: a song with no stored row gets its details
 * from MusicManager2, after OAuth validation when needed, and downloadSong then inserts a row with
 * status "-1" and starts CacheDownloadService with the URL and save path; a row already at status
 * "-1" only restarts the service. cacheSongsInBatches does the lookups 100 ids at a time on a
 * worker thread and stops when its CacheControl says so. clearPlaylistCache deletes a playlist's
 * files and rows, drops them from FavoriteStore's song map and broadcasts the change.
 */
package com.lenovo.music.business.online.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.BaiduSdkUtil.ValidateListener;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.entry.OfflineEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.onlinesource.manager.MusicManager2;
import com.lenovo.music.onlinesource.callback.MusicCallbacks.MusicLoadCallbacks;
import com.lenovo.music.onlinesource.model.AudioFile;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.utils.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongCacheManager {
    private static final String TAG = SongCacheManager.class.getName();

    /**
     * quality and bitRate are passed unchanged to every MusicManager2.getMusicAsync request made
     * here.
     */
    private static int quality = 2;
    private static String bitRate = "128";
    /**
     * While false, the Log.v and LogHelper calls guarded by it are skipped; nothing in this class
     * assigns it.
     */
    private static boolean debug = false;

    /**
     * Requests song details asynchronously, validating OAuth first when BaiduSdkUtil reports the
     * auth invalid. If validation fails the listener is never called, so that song is silently not
     * cached. The id goes through Long.parseLong, which throws NumberFormatException for a
     * non-numeric id; a null or empty id returns without a request.
     */
    private static void requestSongUrl(final Context context, final String songId,
            final MusicLoadCallbacks listener) {
        if (context == null || songId == null || songId.equals("")) {
            return;
        }
        if (BaiduSdkUtil.isAuthValid(context)) {
            MusicManager2.getInstance(context).getMusicAsync(Long.parseLong(songId),
                    quality, bitRate, listener);
        } else {
            BaiduSdkUtil.validateOAuth(context, new ValidateListener() {
                @Override
                public void onValidateResult(boolean isSuccess) {
                    if (isSuccess) {
                        MusicManager2.getInstance(context).getMusicAsync(Long.parseLong(songId),
                                quality, bitRate, listener);
                    }
                }
            });
        }
    }

    /**
     * Only stops the service; it does not change OfflineMusicDao rows or FavoriteStore's map.
     */
    public static void cancelDownload(final Context context) {
        if (context != null) {
            stopDownloadService(context);
        }
    }

    /**
     * Each song is looked up by its id and the playlist id on the calling thread, one query per
     * song. No row means fetch details then insert and download; a row with status "-1" restarts
     * the service with its stored URL; any other status is skipped.
     */
    public static void cacheSongs(final Context context, final List<LeServerSongEntity> songList,
            final String playListId) {

        if (debug) {
            Log.v(TAG, "openCache songList " + songList);
        }
        if (context == null || songList == null || songList.size() <= 0) {
            return;
        }

        for (LeServerSongEntity entry : songList) {
            final OfflineEntity leOfflineEntity = OfflineMusicDao.queryOfflineMusic(context,
                    entry.getId(), playListId);
            if ((leOfflineEntity == null)) {
                requestSongUrl(context, entry.getId(), new MusicLoadCallbacks() {

                    @Override
                    public void onGetMusic(final Music2 loaded) {
                        // should do network in other thread
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                downloadSong(context, loaded, playListId);

                            }
                        }).start();
                        if (debug) {
                            LogHelper.verbose(TAG, loaded.toString());
                        }
                    }

                    @Override
                    public void onGetMusicBitrate(Music2 music) {
                    }
                });
            } else if (("-1").equals(leOfflineEntity.getStatus())) {
                // A row already exists with the "-1" status that downloadSong gives new rows, so
                // the stored URL and path are reused instead of fetching new details.
                startDownloadService(context, leOfflineEntity, playListId);
            }
        }
    }

    /**
     * Checked before each batch query, before each song and again when a song's details arrive;
     * when either method returns false the remaining work is dropped.
     */
    public static interface CacheControl {

        public boolean isRunning();

        /**
         * Receives the request code the caller passed to cacheSongsInBatches, unchanged.
         */
        public boolean isAllowed(int requestCode);
    }

    /**
     * Looks up the cached entries of the songs in batches of 100 ids on a worker thread,
     * then caches each song while the control still allows it.
     */
    public static void cacheSongsInBatches(final Context context,
            final List<LeServerSongEntity> songList,
            final CacheControl cacheControl, final int requestCode) {
        if (debug) {
            Log.v(TAG, "openCache songList " + songList);
        }
        if (context == null) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Collects rows from every batch; an id missing from the result gives null in the
                // second loop, which cacheSong treats as not yet cached.
                Map<String, OfflineEntity> maps = new HashMap<String, OfflineEntity>();
                // ids is a comma-joined list and t is its id count minus one. Example with 250
                // songs: t reaches 99 on the 100th and 200th ids, each sending a query of 100 ids
                // and resetting; the last 50 ids are queried after the loop.
                String ids = "";
                int t = 0;
                if (songList != null && songList.size() > 0) {
                    for (LeServerSongEntity entry : songList) {
                        if (t == 0) {
                            ids = entry.getId();
                        } else {
                            ids = ids + ",";
                            ids = ids + entry.getId();
                        }

                        // The check comes before t++, so each batch sent here holds exactly 100
                        // ids.
                        if (t == 99) {
                            if (cacheControl.isRunning()
                                    && cacheControl.isAllowed(requestCode)) {
                                Map<String, OfflineEntity> temps = OfflineMusicDao
                                        .queryOfflineMusicMap(context,
                                                ids, "-1");
                                maps.putAll(temps);
                                ids = "";
                                t = 0;
                            } else {
                                // Returning abandons the whole request, including songs whose
                                // batches were already looked up.
                                return;
                            }
                        } else {
                            t++;
                        }
                    }

                    if (cacheControl.isRunning()
                            && cacheControl.isAllowed(requestCode)) {
                        // Skips the last query when the song count is an exact multiple of 100,
                        // since ids was just reset to empty.
                        if (ids.length() > 0) {
                            Map<String, OfflineEntity> temps = OfflineMusicDao
                                    .queryOfflineMusicMap(context,
                                            ids, "-1");
                            maps.putAll(temps);
                        }
                    } else {
                        return;
                    }
                }

                if (maps != null && songList != null) {
                    // Songs are handled one at a time in list order; each cacheSong only starts an
                    // async request or a service, so the loop does not wait for downloads.
                    for (LeServerSongEntity entry : songList) {
                        if (cacheControl.isRunning()
                                && cacheControl.isAllowed(requestCode)) {
                            OfflineEntity leOfflineEntity = maps.get(entry.getId());
                            cacheSong(context, leOfflineEntity, entry, cacheControl,
                                    requestCode);
                        } else {
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Caches one song whose row, or null, the caller already looked up, storing new rows under
     * playlist id "-1". downloadSong runs on the thread that delivers onGetMusic, after the
     * control is checked again, so a stop between request and reply prevents the download.
     */
    public static void cacheSong(final Context context, final OfflineEntity leOfflineEntity,
            LeServerSongEntity entry, final CacheControl cacheControl,
            final int requestCode) {
        if ((leOfflineEntity == null)) {
            requestSongUrl(context, entry.getId(), new MusicLoadCallbacks() {

                @Override
                public void onGetMusic(final Music2 loaded) {
                    if (cacheControl.isRunning()
                            && cacheControl.isAllowed(requestCode)) {
                        downloadSong(context, loaded, "-1");
                        if (debug) {
                            LogHelper.verbose(TAG, loaded.toString());
                        }
                    } else {
                        return;
                    }
                }

                @Override
                public void onGetMusicBitrate(Music2 music) {
                }
            });
        } else if (("-1").equals(leOfflineEntity.getStatus())) {
            startDownloadService(context, leOfflineEntity, "-1");
        }
    }

    /**
     * Same per-song flow as cacheSongs for a PlaylistDetail, using its list id for both the
     * lookups and the new rows; a null or empty item list returns at once.
     */
    public static void cachePlayList(final Context context, PlaylistDetail playMusicList) {
        if (debug) {
            Log.v(TAG, "openCache playMusicList " + playMusicList);
        }
        if (context == null || playMusicList == null || playMusicList.getItems() == null
                || playMusicList.getItems().size() <= 0) {
            return;
        }

        List<Music2> musicList = playMusicList.getItems();
        final String playListId = playMusicList.getListId();
        for (Music2 music : musicList) {
            final OfflineEntity leOfflineEntity = OfflineMusicDao.queryOfflineMusic(context,
                    music.songId, playListId);
            if ((leOfflineEntity == null)) {
                requestSongUrl(context, music.songId, new MusicLoadCallbacks() {
                    @Override
                    public void onGetMusic(final Music2 loaded) {
                        // should do network in other thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadSong(context, loaded, playListId);
                            }
                        }).start();
                        if (debug) {
                            LogHelper.verbose(TAG, loaded.toString());
                        }
                    }

                    @Override
                    public void onGetMusicBitrate(Music2 music) {
                    }
                });
            } else if (("-1").equals(leOfflineEntity.getStatus())) {
                startDownloadService(context, leOfflineEntity, playListId);
            }
        }
    }

    /**
     * Runs on a new thread: first removes files and rows stored under the playlist id, then any
     * song of the playlist that FavoriteStore's map still holds under whatever list id, and
     * finally broadcasts the change. Nothing happens, not even the broadcast, for a null context,
     * entity or id.
     */
    public static void clearPlaylistCache(final Context context,
            final LeServerPlaylistEntity playListentity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "clearCache :");
                if (context != null && playListentity != null && playListentity.getId() != null) {
                    List<OfflineEntity> list = OfflineMusicDao.queryOfflineMusicByPlaylist(context,
                            playListentity.getId());
                    if (list != null && list.size() > 0) {
                        for (OfflineEntity entity : list) {
                            Log.v(TAG, "clearCache entiry:" + entity);
                            // Status "200" rows are deleted by save path. Other rows delete every
                            // file in the cache dir whose name is the stored file name, or starts
                            // with it followed by a non-digit.
                            if (("200").equals(entity.getStatus())) {
                                deleteRecursively(new File(entity.getSavePath()));
                            } else {
                                File cacheDir = new File(getCacheDir(context));
                                // Example: with stored name "123", files "123" and "123.mp3" match
                                // while "1234" does not, so a song whose id merely begins with the
                                // same digits keeps its files.
                                File[] temps = cacheDir.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        String name = entity.getFileName();
                                        return filename.equals(name)
                                                || (filename.startsWith(name) && !Character
                                                        .isDigit(filename.charAt(name.length())));
                                    }
                                });
                                if (temps != null && temps.length > 0) {
                                    for (File f : temps) {
                                        deleteRecursively(f);
                                    }
                                }
                            }
                            // The row and map entry are removed after the file deletes, whatever
                            // those deletes return.
                            OfflineMusicDao.deleteOfflineMusicBySong(context, entity.getSongId());
                            FavoriteStore.removeOnlineCache(context, entity.getSongId());
                        }
                    }
                    
                    List<LeServerSongEntity> playlistSongs = playListentity.getSongs();
                    if (playlistSongs != null && playlistSongs.size() > 0) {
                        for (LeServerSongEntity en : playlistSongs) {
                            // This pass depends on the in-memory map; while it is unloaded
                            // getCachedSong returns null and these songs are left as they are.
                            OfflineEntity offsong = FavoriteStore.getCachedSong(en.getId());
                            if (offsong != null) {
                                OfflineMusicDao.deleteOfflineMusicBySong(context, offsong.getSongId());
                                deleteRecursively(new File(offsong.getSavePath()));
                                FavoriteStore.removeOnlineCache(context, offsong.getSongId());
                            }
                        }
                    }

                    // Sent whenever the context and playlist id are present, even if nothing was
                    // deleted.
                    Intent mIntent = new Intent("com.lenovo.music.cache.changed");
                    context.sendBroadcast(mIntent);
                }
            }
        }).start();
    }

    /**
     * Uses the same action and explicit class as the start paths, so stopService targets
     * CacheDownloadService.
     */
    private static void stopDownloadService(final Context context) {
        if (context != null) {
            Intent mIntent = new Intent();
            mIntent.setAction("android.intent.music.CacheDownloadservice");
            mIntent.setClass(context, CacheDownloadService.class);
            context.stopService(mIntent);
            if (debug) {
                Log.v(TAG, "begin stop service canceldownload");
            }
        }
    }

    /**
     * Extras are type 1, need_progress true, and the row's stored URL and save path.
     */
    private static void startDownloadService(final Context context,
            OfflineEntity offlineEntity, String playListId) {
        if (debug) {
            LogHelper.verbose(TAG, "--gotoCacheDownload--");
            LogHelper.verbose(TAG, "music " + offlineEntity);
        }
        if (context != null) {
            Intent mIntent = new Intent();
            mIntent.setAction("android.intent.music.CacheDownloadservice");
            mIntent.setClass(context, CacheDownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("url", offlineEntity.getUrl());
            bundle.putBoolean("need_progress", true);
            bundle.putString("path",
                    offlineEntity.getSavePath());

            mIntent.putExtras(bundle);
            context.startService(mIntent);
            if (debug) {
                Log.v(TAG, "musicPath:" + offlineEntity.getSavePath()
                        + " begin start service getmusic");
            }
        }

    }

    /**
     * Builds a row with status "-1", file name equal to the song id and save path cacheDir/songId
     * (song 42 gives cacheDir/42), taking the URL from the first audio file. The service starts
     * only when that link is non-null and the DAO insert returns true, so a failed insert starts
     * no download.
     */
    private static void downloadSong(final Context context,
            Music2 music, String playListId) {
        if (debug) {
            LogHelper.verbose(TAG, "--gotoCacheDownload--");
            LogHelper.verbose(TAG, "music " + music);
        }
        if (context != null) {
            OfflineEntity leOfflineEntity = new OfflineEntity();
            leOfflineEntity.setAlbum(music.albumTitle);
            leOfflineEntity.setTrackTitle(music.title);
            leOfflineEntity.setArtist(music.artist);
            leOfflineEntity.setSongId(music.songId);
            leOfflineEntity.setStatus("-1");
            leOfflineEntity.setFileName(music.songId);
            leOfflineEntity.setListId(playListId);
            leOfflineEntity.setSavePath(getCacheDir(context) + "/" + music.songId);
            List<AudioFile> files = music.getMusicFiles();
            if (files != null && files.size() > 0) {
                AudioFile mf = files.get(0);
                String url = mf.link;
                leOfflineEntity.setUrl(url);
                if (url != null) {
                    if (OfflineMusicDao.insertOfflineMusic(context, leOfflineEntity)) {
                        Intent mIntent = new Intent();
                        mIntent.setAction("android.intent.music.CacheDownloadservice");
                        mIntent.setClass(context, CacheDownloadService.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",
                                1);
                        bundle.putString("url", url);
                        bundle.putBoolean("need_progress", true);
                        String musicPath = leOfflineEntity.getSavePath();
                        bundle.putString("path", musicPath);
                        mIntent.putExtras(bundle);
                        context.startService(mIntent);
                        if (debug) {
                            Log.v(TAG, "musicPath:" + musicPath + " begin start service getmusic");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the download directory plus "/cache" as an absolute path, creating the folder when
     * missing; a null context gives null.
     */
    public static String getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File cacheDir = new File(DownloadProxy.getInstance().getDownloadDir(context) + "/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * Deletes a plain file; for a directory it recurses into each child so the files inside are
     * deleted. A path that does not exist is neither file nor directory and is ignored.
     */
    private static void deleteRecursively(File cacheFile) {
        if (debug) {
            Log.v(TAG, "clearCacheFile cacheFile :" + cacheFile);
        }
        if (cacheFile != null) {
            if (cacheFile.isFile()) {
                cacheFile.delete();
            } else if (cacheFile.isDirectory()) {
                File childFiles[] = cacheFile.listFiles();
                for (int i = 0; i < childFiles.length; i++) {
                    deleteRecursively(childFiles[i]);
                }
            }
        }
    }

}
