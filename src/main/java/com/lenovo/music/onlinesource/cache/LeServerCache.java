/*
 * Caches the logged-in user's playlists, single songs and label list under the "musicservice"
 * namespace, each keyed by the current user name. Every get, set and update first calls
 * refreshLoginUserId, which reads the login user through OnlineSourceManager and swaps in a new
 * one-element loginUserIds. Keys therefore follow whichever user is logged in at call time. The
 * two update methods either save a whole list, or read the cached list, edit it and save it back
 * only when it changed. They are synchronized so two edits on one instance cannot interleave their
 * read and write.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;
import android.util.Log;

import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.leserver.entity.LeServerCategoryListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongListEntity;
import com.lenovo.music.onlinesource.oauth.UserAccountStore;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeServerCache extends CacheClient {

    /**
     * Replaced as a whole rather than edited, and volatile so a list swapped in on one thread is
     * seen by others; each method reads it right after refreshing it.
     */
    private volatile List<String> loginUserIds = new ArrayList<String>();

    /**
     * Kept to reach OnlineSourceManager and the OAuth login user each time a key is built.
     */
    private Context appContext;

    public LeServerCache(Context context) {
        super(context);
        appContext = context;
        this.namespace = "musicservice";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("LeServerPlaylist", new String[] {
            "1_%d"
        });
        this.keyTemplates.put("LeServerSingle", new String[] {
            "2_%d"
        });
        this.keyTemplates.put("LeServerLabelList", new String[] {
            "3_%d"
        });
    }

    /**
     * Makes the logged-in user the only key argument.
     */
    private void refreshLoginUserId() {
        // A new one-element list is built on every call, so repeated calls never grow it.
        List<String> ids = new ArrayList<String>();
        // The user name becomes the only key argument, so getLoginUser must return a user whenever
        // any cache method here runs.
        UserAccountStore mLoginUser = OnlineSourceManager.getInstance(appContext).getOAuth(appContext)
                .getLoginUser();
        Log.i("CacheMusicServiceModule", "------------- mLoginUser ------------"
            + mLoginUser.getUserName());
        ids.add(mLoginUser.getUserName());
        loginUserIds = ids;
    }

    /**
     * getLeServerPlaylistList
     * 
     * @param job Job2 object
     * @return LeServerPlaylistListEntity object
     */
    public LeServerPlaylistListEntity getLeServerPlaylistList(Job2 job) {
        refreshLoginUserId();
        LeServerPlaylistListEntity mLeServerPlaylistList = new LeServerPlaylistListEntity();
        String key = buildKey("LeServerPlaylist", loginUserIds);
        LeServerPlaylistListEntity temp = (LeServerPlaylistListEntity) load(key,
                mLeServerPlaylistList, job);
        return temp;
    }

    /**
     * setLeServerPlaylistList
     * 
     * @param mLeServerPlaylistList LeServerPlaylistListEntity object
     */
    public void setLeServerPlaylistList(LeServerPlaylistListEntity mLeServerPlaylistList) {
        if (mLeServerPlaylistList != null) {
            // A non-null list goes through the synchronized update path, where it replaces the
            // cached list outright.
            updateLeServerPlaylist(mLeServerPlaylistList, null, false, null);
        }
    }

    /**
     * updateLeServerPlaylist
     * 
     * @param mLeServerPlaylistList LeServerPlaylistListEntity object
     * @param mLeServerPlaylistEntity LeServerPlaylistEntity object
     * @param isAdd add or remove
     */
    public synchronized void updateLeServerPlaylist(
            LeServerPlaylistListEntity mLeServerPlaylistList,
            LeServerPlaylistEntity mLeServerPlaylistEntity, boolean isAdd, String ids) {
        refreshLoginUserId();
        String key = buildKey("LeServerPlaylist", loginUserIds);

        if (mLeServerPlaylistList != null) {
            save(key, mLeServerPlaylistList);
        } else {
            // With no replacement list, the current cached list is loaded without a job and edited
            // in place; if nothing is cached, the method does nothing.
            LeServerPlaylistListEntity leServerPlaylistList = getLeServerPlaylistList(
                    (Job2) null);
            if (leServerPlaylistList != null) {
                boolean result = false;
                List<LeServerPlaylistEntity> lists = leServerPlaylistList.getPlaylists();
                if (isAdd) {
                    if (mLeServerPlaylistEntity == null) {
                        return;
                    }
                    // Adding an entity already present, by equals, still counts as a change, so
                    // the list is saved again without gaining a duplicate.
                    if (lists.contains(mLeServerPlaylistEntity))
                        result = true;
                    else
                        result = lists.add(mLeServerPlaylistEntity);

                } else {
                    if (mLeServerPlaylistEntity != null) { // remove one playlist
                        result = lists.remove(mLeServerPlaylistEntity);
                    } else if (ids != null) { // remove some playlist of ids
                        // ids is comma-separated, for example "11,12". Each id removes the first
                        // playlist whose getId equals it. Null entries and entries without an id
                        // are skipped.
                        String[] idArray = ids.split(",");
                        if (idArray != null) {
                            for (String id : idArray) {
                                inner: for (LeServerPlaylistEntity leServerPlaylistEntity : lists) {
                                    if (leServerPlaylistEntity == null
                                            || leServerPlaylistEntity.getId() == null) {
                                        continue;
                                    }
                                    if (id.equals(leServerPlaylistEntity.getId())) {
                                        boolean temp = lists.remove(leServerPlaylistEntity);
                                        if (temp) {
                                            result = true;
                                        }
                                        // Leaving the inner loop right after remove is required,
                                        // because going on with a for-each over a list changed
                                        // outside its iterator can throw
                                        // ConcurrentModificationException.
                                        break inner;
                                    }
                                }
                            }
                        }
                    }
                }

                // Only a real change is written back. count and cachedJson are first reset from
                // the edited list so they match it when saved.
                if (result) {
                    leServerPlaylistList.setCount(lists.size());
                    leServerPlaylistList.setPlaylists(lists);
                    leServerPlaylistList.setCachedJson(leServerPlaylistList.toJsonString());
                    save(key, leServerPlaylistList);
                }
            }
        }

    }

    /**
     * addPlaylist
     * 
     * @param context Android Context
     * @param playlist LeServerPlaylistEntity object
     */
    public void addPlaylist(Context context, LeServerPlaylistEntity playlist) {
        if (playlist != null) {
            updateLeServerPlaylist(null, playlist, true, null);
        }
    }

    /**
     * removePlaylists
     * 
     * @param context Android Context
     * @param ids split by comma
     */
    public void removePlaylists(Context context, String ids) {
        // ids uses the comma-separated form that updateLeServerPlaylist splits.
        if (ids != null) {
            updateLeServerPlaylist(null, null, false, ids);
        }
    }

    public LeServerSongListEntity getLeServerSongList(Job2 job) {
        LeServerSongListEntity mLeServerPlaylistEntity = new LeServerSongListEntity();
        refreshLoginUserId();

        String key = buildKey("LeServerSingle", loginUserIds);
        LeServerSongListEntity temp = (LeServerSongListEntity) load(key,
                mLeServerPlaylistEntity, job);
        return temp;
    }

    public void setLeServerSongList(LeServerSongListEntity mLeServerSongList) {
        if (mLeServerSongList != null) {
            updateLeServerSongList(mLeServerSongList, null, false, null);
        }
    }

    /**
     * Does the same read-modify-write for single songs. A given list replaces the cache. Otherwise
     * songs are added or removed, or songs whose ids appear in ids are removed, and the result is
     * saved only if it changed.
     */
    public synchronized void updateLeServerSongList(
            LeServerSongListEntity mLeServerSongList, List<LeServerSongEntity> songs, boolean isAdd,
            String[] ids) {
        refreshLoginUserId();
        String key = buildKey("LeServerSingle", loginUserIds);

        if (mLeServerSongList != null) {
            save(key, mLeServerSongList);
        } else {
            LeServerSongListEntity temp = getLeServerSongList(null);
            if (temp != null) {
                boolean result = false;
                List<LeServerSongEntity> lists = temp.getSongs();
                if (isAdd) {
                    if (songs == null)
                        return;
                    // Each non-null song not already in the list, by equals, is appended. Unlike
                    // the playlist path, passing only songs already present leaves result false,
                    // and nothing is saved.
                    for (LeServerSongEntity tm : songs) {
                        if (tm == null)
                            continue;
                        if (!lists.contains(tm)) {
                            boolean tp = lists.add(tm);
                            if (tp) {
                                result = true;
                            }
                        }
                    }
                } else {
                    if (songs != null) {
                        // removeAll drops every entry equal to any given song and returns true if
                        // at least one was removed.
                        result = lists.removeAll(songs);
                    } else if (ids != null) {
                        // Each id removes the first song carrying it. The inner loop is left right
                        // after remove for the same iterator reason as the playlist path.
                        for (String id : ids) {
                            inner: for (LeServerSongEntity mLeServerSongEntity : lists) {
                                if (mLeServerSongEntity == null
                                        || mLeServerSongEntity.getId() == null) {
                                    continue;
                                }
                                if (id.equals(mLeServerSongEntity.getId())) {
                                    boolean tp = lists.remove(mLeServerSongEntity);
                                    if (tp) {
                                        result = true;
                                    }
                                    break inner;
                                }
                            }
                        }
                    }
                }

                if (result) {
                    temp.setCount(lists.size());
                    temp.setSongs(lists);
                    temp.setCachedJson(temp.toJsonString());
                    save(key, temp);
                }
            }
        }

    }

    public void addSongs(Context context, List<LeServerSongEntity> songs) {
        // A null or empty song list returns here without touching the cache; removeSongs does the
        // same for a null or empty id array.
        if (songs != null && songs.size() > 0) {
            updateLeServerSongList(null, songs, true, null);
        }
    }

    public void removeSongs(Context context, String[] ids) {
        if (ids != null && ids.length != 0) {
            updateLeServerSongList(null, null, false, ids);
        }
    }

    public void setLeServerLabelList(Context context, LeServerCategoryListEntity labels) {
        if (labels != null) {
            // The label list is saved outside the synchronized update path, under the same
            // user-based key that getLeServerLabelList builds.
            refreshLoginUserId();
            String key = buildKey("LeServerLabelList", loginUserIds);
            save(key, labels);
        }
    }

    public LeServerCategoryListEntity getLeServerLabelList(Job2 job) {
        LeServerCategoryListEntity mLeServerLabelList = new LeServerCategoryListEntity();
        refreshLoginUserId();
        String key = buildKey("LeServerLabelList", loginUserIds);
        LeServerCategoryListEntity temp = (LeServerCategoryListEntity) load(key,
                mLeServerLabelList, job);
        return temp;
    }

}
