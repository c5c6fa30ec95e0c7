/*
 * Wraps the LeServer calls for playlists, songs, labels and the Baidu import behind one shared
 * instance that decides when to check the network, when to answer from LeServerCache and when to
 * write results back into it. Write operations run inside a NetworkChecker and call
 * LeServerOperator only when onResult reports a working network. They update the local cache only
 * after the server reports success, and only while the inherited cacheEnabled flag is on. Read
 * operations with caching on first read the cache in a Job2 run by JobRunner, then fall back to a
 * DataLoader-driven server request whose effective result is stored. Every public method returns
 * void, so results and errors reach callers only through the callback objects.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.cache.LeServerCache;
import com.lenovo.music.onlinesource.leserver.JsonCallback;
import com.lenovo.music.onlinesource.leserver.JsonCallback.CancelCallback;
import com.lenovo.music.onlinesource.leserver.JsonCallback.DetailCallback;
import com.lenovo.music.onlinesource.leserver.JsonCallback.ItemCallback;
import com.lenovo.music.onlinesource.leserver.JsonCallback.ListCallback;
import com.lenovo.music.onlinesource.leserver.LeServerOperator;
import com.lenovo.music.onlinesource.leserver.entity.LeServerCategoryListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongListEntity;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.onlinesource.util.NetworkChecker;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 处理与LeServer的交互，不是远端（LeServer）的映射，而是有条件控制的远端数据代理 主要是控制策略上的不同
 */
public class LeServerRepository extends ManagerBase {

    /**
     * Shared instance built on the first getInstance call; later calls return it whatever Context
     * they pass.
     */
    private static LeServerRepository instance = null;

    /**
     * Local store that the read methods consult first and that the write methods update after a
     * server success.
     */
    private LeServerCache localCache;

    /**
     * Stores the Context in the inherited context field, which every DataLoader in this class
     * later receives through load, and builds the cache from it.
     */
    public LeServerRepository(Context con) {
        context = con;
        localCache = new LeServerCache(context);
    }

    // 同步方法实现的懒加载单例
    public synchronized static LeServerRepository getInstance(Context con) {
        // The synchronized method makes the null check and the creation one step, so concurrent
        // first calls build a single instance; the Context of that first call is the one kept.
        if (instance == null) {
            instance = new LeServerRepository(con);
        }
        return instance;
    }

    /**
     * 保存播放列表到服务端
     */
    public void uploadPlaylist(final Context mContext,
            final LeServerPlaylistEntity playlist,
            final CancelCallback linstener) {
        // onResult decides the outcome: with isWork true the playlist is sent, otherwise the
        // caller gets onFailure with the error code turned into text, so code 3 arrives as "3".
        NetworkChecker netjob = new NetworkChecker() {
            @Override
            public void onResult(boolean isWork, int errorCode) {
                if (isWork) {
                    LeServerOperator.getInstance().addPlaylist(playlist,
                            new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    // The local copy is added only after the server accepted the
                                    // playlist, so this path adds nothing the server refused; with
                                    // caching off the cache is left alone.
                                    if (cacheEnabled) {
                                        localCache.addPlaylist(mContext,
                                                playlist);
                                    }
                                    if (linstener != null) {
                                        // Success is reported through onCancel, called after the
                                        // cache add so the listener runs once that call has
                                        // returned.
                                        linstener.onCancel();
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        // A server-side failure carries empty code and message
                                        // strings, which keeps it apart from the offline case,
                                        // where the first string holds the network error code.
                                        linstener.onFailure("", "");
                                    }
                                }
                            });
                } else {
                    if (linstener != null) {
                        linstener.onFailure("" + errorCode, "");
                    }
                }
            }
        };
        // Starts the check; the upload itself runs only from the onResult callback above.
        netjob.recheck(mContext);
    }

    /**
     * 删除播放列表
     */
    public void addSongIds(final Context mContext,
            final JsonCallback.StartCallback linstener, final String ids) {
        // Sends the ids string to deletePlaylists once the network check passes; success removes
        // the same ids from the cached playlists and is reported through onStart.
        NetworkChecker netjob = new NetworkChecker() {
            @Override
            public void onResult(boolean isWork, int errorCode) {
                if (isWork) {
                    LeServerOperator.getInstance().deletePlaylists(
                            new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    // Cache removal uses the very ids string that was sent to the
                                    // server, so the cache is not touched when the server call
                                    // fails.
                                    if (cacheEnabled) {
                                        localCache.removePlaylists(mContext,
                                                ids);
                                    }
                                    if (linstener != null) {
                                        linstener.onStart();
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        linstener.onFailure("", "");
                                    }
                                }
                            }, ids);
                } else {
                    if (linstener != null) {
                        linstener.onFailure("" + errorCode, "");
                    }
                }
            }
        };
        netjob.recheck(mContext);
    }

    /**
     * With caching on, job1 reads the cached playlist list in a JobRunner job and answers from it
     * when it is effective, otherwise it loads from the server and refreshes the cache. With
     * caching off it loads from the server without writing the cache. The cached path calls the
     * listener without a null check, so the listener must be non-null there.
     */
    public void getPlaylist(Context mContext, final ItemCallback linstener) {
        if (cacheEnabled) {
            // Refresh job handed to the cache lookup; if it runs, it reloads from the server with
            // isChangeCache true and reports to the same listener.
            final Job2 job = new Job2() {
                @Override
                protected void execute() {
                    loadPlaylistList(linstener, true);
                }
            };
            Job2 job1 = new Job2() {
                // Set in execute and read in onFinished, carrying the cache result between the two
                // phases of the job.
                LeServerPlaylistListEntity playlistList = null;

                @Override
                protected void execute() {
                    playlistList = localCache.getLeServerPlaylistList(job);
                }

                @Override
                protected void onFinished() {
                    // A cached list that fails isEffective leads to a server load with
                    // isChangeCache true, so the fresh list replaces the unusable one.
                    if (LeServerPlaylistListEntity.isEffective(playlistList)) {
                        linstener.onSuccess(playlistList);
                    } else {
                        loadPlaylistList(linstener, true);
                    }
                }
            };
            JobRunner.run(job1);
        } else {
            loadPlaylistList(linstener, false);
        }
    }

    /**
     * Public entry that skips the cache lookup. isChangeCache decides whether an effective server
     * result is written to the cache, and the listener may be null because every call to it is
     * guarded.
     */
    public void loadPlaylistList(final ItemCallback linstener,
            final boolean isChangeCache) {
        new DataLoader() {
            @Override
            public BaseObject2 createResult(boolean isWork, int code) {
                // Stays null on the network path because the onSuccess handler declares its own
                // variable of the same name; the result then reaches the caller only through
                // linstener, and createResult returns null.
                LeServerPlaylistListEntity leServerPlaylistList = null;
                if (isWork) {
                    // 调用leserver接口，查询WEB上最新的播放列表
                    LeServerOperator.getInstance().getPlaylists(
                            new JsonCallback() {

                                @Override
                                public void onSuccess(JSONObject result) {

                                    // Parses the response text into a new entity; only an
                                    // effective one is stored, so an empty or error response does
                                    // not replace a good cached list here.
                                    LeServerPlaylistListEntity leServerPlaylistList = new LeServerPlaylistListEntity();
                                    leServerPlaylistList.parseData(result
                                            .toString());
                                    // 写入数据库
                                    if (isChangeCache
                                            && LeServerPlaylistListEntity
                                                    .isEffective(leServerPlaylistList)) {
                                        localCache
                                                .setLeServerPlaylistList(leServerPlaylistList);
                                    }

                                    if (linstener != null) {
                                        linstener.onSuccess(leServerPlaylistList);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        linstener.onFailure("", "");
                                    }
                                }
                            });
                } else {
                    // Offline, an entity carrying the network code goes to onSuccess rather than
                    // onFailure, so callers must check the error code inside a successful result.
                    leServerPlaylistList = new LeServerPlaylistListEntity();
                    leServerPlaylistList.setErrorCode(code);
                    if (linstener != null) {
                        linstener.onSuccess(leServerPlaylistList);
                    }
                }
                return leServerPlaylistList;
            }
        }.load(context);
    }

    /**
     * 上传歌曲列表
     */
    public void uploadSongs(final Context mContext,
            final ArrayList<LeServerSongEntity> songlist,
            final CancelCallback linstener) {
        // Same flow as uploadPlaylist for a song list: checked network, server add, then cache add
        // and onCancel on success. The same ArrayList object is captured for both calls, so
        // changes the caller makes to it before the server answers show up in what is cached.
        NetworkChecker netjob = new NetworkChecker() {
            @Override
            public void onResult(boolean isWork, int errorCode) {
                if (isWork) {
                    LeServerOperator.getInstance().addSongs(songlist,
                            new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    if (cacheEnabled) {
                                        localCache.addSongs(mContext, songlist);
                                    }
                                    if (linstener != null) {
                                        linstener.onCancel();
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        linstener.onFailure("", "");
                                    }
                                }
                            });
                } else {
                    if (linstener != null) {
                        linstener.onFailure("" + errorCode, "");
                    }
                }
            }
        };
        netjob.recheck(mContext);
    }

    /**
     * 删除歌曲列表
     */
    public void removeSongIds(final Context mContext,
            final JsonCallback.StartCallback linstener, final String... ids) {
        // The varargs ids go as one array to deleteSongs and, after success, to removeSongs; a
        // call with no ids passes an empty array to both.
        NetworkChecker netjob = new NetworkChecker() {
            @Override
            public void onResult(boolean isWork, int errorCode) {
                if (isWork) {
                    LeServerOperator.getInstance().deleteSongs(
                            new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    if (cacheEnabled) {
                                        localCache.removeSongs(mContext, ids);
                                    }
                                    if (linstener != null) {
                                        linstener.onStart();
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        linstener.onFailure("", "");
                                    }
                                }
                            }, ids);
                } else {
                    if (linstener != null) {
                        linstener.onFailure("" + errorCode, "");
                    }
                }
            }
        };
        netjob.recheck(mContext);
    }

    /**
     * 获得标签
     */
    public void getLabelList(Context mContext, final ListCallback linstener) {
        if (cacheEnabled) {
            // Unlike the playlist and song refresh jobs, this one passes a null listener, so if it
            // runs it only updates the cache and reports to nobody.
            final Job2 job = new Job2() {
                @Override
                protected void execute() {
                    loadLabelList(null, true);
                }
            };
            Job2 job1 = new Job2() {
                LeServerCategoryListEntity categoryList = null;

                @Override
                protected void execute() {
                    categoryList = localCache.getLeServerLabelList(job);
                }

                @Override
                protected void onFinished() {
                    if (LeServerCategoryListEntity.isEffective(categoryList)) {
                        linstener.onSuccess(categoryList);
                    } else {
                        // A cache miss loads from the server with the caller's listener and stores
                        // an effective result.
                        loadLabelList(linstener, true);
                    }
                }
            };
            JobRunner.run(job1);
        } else {
            loadLabelList(linstener, false);
        }
    }

    /**
     * Unlike the playlist and song loaders, this one delivers every outcome through onSuccess,
     * including offline and server failures, so ListCallback.onFailure is never called from here.
     */
    public void loadLabelList(final ListCallback linstener,
            final boolean isChangeCache) {
        new DataLoader() {
            @Override
            public BaseObject2 createResult(boolean isWork, int code) {
                LeServerCategoryListEntity mLeServerLabelList = null;
                if (isWork) {
                    // 调用leserver接口，查询WEB上最新的标签列表
                    LeServerOperator.getInstance().getLabels(
                            new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {

                                    // The inner variable hides the outer mLeServerLabelList, so
                                    // createResult still returns null on the network path.
                                    LeServerCategoryListEntity mLeServerLabelList = new LeServerCategoryListEntity();
                                    mLeServerLabelList.parseData(result
                                            .toString());

                                    // 写入数据库
                                    if (isChangeCache
                                            && LeServerCategoryListEntity
                                                    .isEffective(mLeServerLabelList)) {
                                        localCache.setLeServerLabelList(
                                                context, mLeServerLabelList);
                                    }

                                    if (linstener != null) {
                                        linstener.onSuccess(mLeServerLabelList);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        // A server failure is reported as a fresh, unparsed entity
                                        // with no error code set here.
                                        linstener.onSuccess(new LeServerCategoryListEntity());
                                    }
                                }
                            });
                } else {
                    // Offline, the network code rides on an otherwise empty entity delivered
                    // through onSuccess.
                    mLeServerLabelList = new LeServerCategoryListEntity();
                    mLeServerLabelList.setErrorCode(code);
                    if (linstener != null) {
                        linstener.onSuccess(mLeServerLabelList);
                    }
                }
                return mLeServerLabelList;
            }
        }.load(context);
    }

    /**
     * 获得歌曲列表
     */
    public void getSongList(Context mContext,
            final DetailCallback linstener) {
        if (cacheEnabled) {
            final Job2 job = new Job2() {
                @Override
                protected void execute() {
                    loadSongList(linstener, true);
                }
            };
            Job2 job1 = new Job2() {
                LeServerSongListEntity songList;

                @Override
                protected void execute() {
                    songList = localCache.getLeServerSongList(job);
                }

                @Override
                protected void onFinished() {
                    if (LeServerSongListEntity.isEffective(songList)) {
                        linstener.onSuccess(songList);
                    } else {
                        loadSongList(linstener, true);
                    }
                }
            };
            JobRunner.run(job1);
        } else {
            loadSongList(linstener, false);
        }
    }

    /**
     * Private, so within this class it is reached only from getSongList, which passes
     * isChangeCache false only when caching is off.
     */
    private void loadSongList(final DetailCallback linstener,
            final boolean isChangeCache) {
        new DataLoader() {
            @Override
            public BaseObject2 createResult(boolean isWork, int code) {
                LeServerSongListEntity mLeServerSongList = null;
                if (isWork) {
                    // 调用leserver接口，查询WEB上最新的歌曲列表
                    LeServerOperator.getInstance().getSongs(
                            new JsonCallback() {

                                @Override
                                public void onSuccess(JSONObject result) {

                                    // Parses the response; only an effective song list replaces
                                    // the cached one.
                                    LeServerSongListEntity mLeServerSongList = new LeServerSongListEntity();
                                    mLeServerSongList.parseData(result
                                            .toString());

                                    // 写入数据库
                                    if (isChangeCache
                                            && LeServerSongListEntity
                                                    .isEffective(mLeServerSongList)) {
                                        localCache
                                                .setLeServerSongList(mLeServerSongList);
                                    }

                                    if (linstener != null) {
                                        linstener.onSuccess(mLeServerSongList);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    if (linstener != null) {
                                        linstener.onFailure("", "");
                                    }
                                }
                            });
                } else {
                    // Offline, an entity carrying the network code goes to onSuccess, as in the
                    // other loaders.
                    mLeServerSongList = new LeServerSongListEntity();
                    mLeServerSongList.setErrorCode(code);
                    if (linstener != null) {
                        linstener.onSuccess(mLeServerSongList);
                    }
                }
                return mLeServerSongList;
            }
        }.load(context);
    }

    /**
     * Calls the server directly, with no network check and regardless of cacheEnabled. After the import
     * succeeds, it requests songs and playlists and caches each one that is effective. The
     * listener fires from this callback right after both requests are issued, so the caches may
     * not be filled yet when it runs.
     */
    public void importBaiduData(String baiduToken,
            final CancelCallback linstener) {
        LeServerOperator.getInstance().importBaiduData(baiduToken,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        LogHelper.info("",
                                "importBaiduUserData onSuccess ");
                        // download song list
                        LeServerOperator.getInstance().getSongs(
                                new JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        LeServerSongListEntity mLeServerSongList = new LeServerSongListEntity();
                                        mLeServerSongList.parseData(result
                                                .toString());
                                        // An ineffective song list leaves the cached one
                                        // untouched.
                                        if (LeServerSongListEntity
                                                .isEffective(mLeServerSongList)) {
                                            localCache
                                                    .setLeServerSongList(mLeServerSongList);
                                        }
                                    }

                                    // Failures of the follow-up downloads are dropped: the cache
                                    // keeps its old lists and the listener still gets onCancel.
                                    @Override
                                    public void onFailure(JSONObject result) {
                                    }
                                });

                        // download list
                        LeServerOperator.getInstance().getPlaylists(
                                new JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        LeServerPlaylistListEntity leServerPlaylistList = new LeServerPlaylistListEntity();
                                        leServerPlaylistList
                                                .parseData(result.toString());
                                        if (LeServerPlaylistListEntity
                                                .isEffective(leServerPlaylistList)) {
                                            localCache
                                                    .setLeServerPlaylistList(leServerPlaylistList);
                                        }
                                    }

                                    @Override
                                    public void onFailure(JSONObject result) {
                                    }
                                });
                        if (linstener != null) {
                            linstener.onCancel();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject result) {
                        // Only a failure of the import call itself makes the listener see
                        // onFailure, with empty code and message strings.
                        if (linstener != null) {
                            linstener.onFailure("", "");
                        }
                    }
                });
    }
}
