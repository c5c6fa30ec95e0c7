/*
 * Fetches lossless and high-quality song data from the open API: a paged song list for the
 * logged-in user, play info for one song, and a hot high-quality song list with or without paging.
 * Each synchronous method builds a parameter map and passes it, with a new empty result object, to
 * a DataAcquirer, always with 60 * 1000 ms as the time argument. The async variants wrap those
 * calls in a Job on DataRequestThreadPool: the fetch happens in run and the listener is called
 * from onPostRun. The user-scoped requests add HttpHelper.HTTPS_IG_TYPE, and their async forms
 * check the user_implicit_grant_token first. One shared instance is created lazily by getInstance.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.LogUtil;

import java.util.HashMap;

/**
 * Lossless music. HD music<br>
 */
public class LosslessManager
{
    /**
     * Volatile so that a thread reading a non-null reference outside the lock in getInstance sees
     * a fully constructed object.
     */
    private static volatile LosslessManager instance = null;

    /**
     * Time argument in milliseconds (60 000) for the user song list request; the other requests
     * pass the same value as a literal.
     */
    private static final long VALID_TIME = 60 * 1000;

    /**
     * Double-checked locking: the unsynchronized read is the fast path once the instance exists.
     * Protected, so callers outside the package reach it through
     * OnlineManagerEngine.getLosslessManager.
     */
    protected static LosslessManager getInstance(Context context)
    {
        if (instance != null)
        {
            return instance;
        }
        else
        {
            synchronized (LosslessManager.class)
            {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (instance == null)
                {
                    instance = new LosslessManager(context);
                }
            }
            LogUtil.debug("LosslessManager", "getInstance");
            return instance;
        }
    }

    /**
     * The context is accepted but not kept, so the manager holds no reference to the caller's
     * context.
     */
    private LosslessManager(Context context)
    {
    }

    /**
     * pageNo and pageSize are sent as text without a range check, e.g. page 2 of size 20 becomes
     * page_no "2" and page_size "20". Whatever acquire returns is the result.
     */
    private MusicList getUserSongListImp(Context context, int pageNo, int pageSize)
    {
        MusicList list = new MusicList();
        DataAcquirer<MusicList> acquirer = new DataAcquirer<>();
        String url = "https://openapi.baidu.com/rest/2.0/music/lossless/usersonglist?";
        HashMap<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        // protocol 3: request on behalf of the logged-in user
        return acquirer.acquire(context, url, params, list, VALID_TIME, HttpHelper.HTTPS_IG_TYPE);
    }

    /**
     * Runs the request on the calling thread and does not check the token; only the async form
     * does.
     */
    public MusicList getUserSongList(Context context, int pageNo, int pageSize)
    {
        return getUserSongListImp(context, pageNo, pageSize);

    }

    /**
     * The request runs on DataRequestThreadPool and the result arrives through the listener.
     * With an invalid user token nothing is submitted and the listener is never
     * called; onAccountTokenInvalid is signalled instead.
     */
    public void getUserSongListAsync(final Context context, final int pageNo, final int pageSize,
            final LosslessListener listener)
    {
        if (!isValid(context))
        {
            return;
        }
        // The job's list field is replaced in run on a pool thread and read in onPostRun, so the
        // result moves between the two callbacks through this field.
        Job job = new Job()
        {
            MusicList list = new MusicList();

            @Override
            protected void run()
            {
                list = getUserSongListImp(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun()
            {
                // With a null listener the request still runs and its result is dropped.
                if (listener != null)
                {
                    listener.onGetUserSongList(list);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * Same flow as getUserSongListAsync: token check first, then a pool job, with the result passed
     * to onGetLosslessMusic.
     */
    public void getLosslessMusicAsync(final Context context, final long songId,
            final LosslessListener listener)
    {
        if (!isValid(context))
        {
            return;
        }

        Job job = new Job()
        {
            Music music = new Music();

            @Override
            protected void run()
            {
                music = getLosslessMusic(context, songId);
            }

            @Override
            protected void onPostRun()
            {
                if (listener != null)
                {
                    listener.onGetLosslessMusic(music);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }

    public Music getLosslessMusic(Context context, final long songId)
    {
        return getLosslessMusicImp(context, songId);
    }

    /**
     * The Music passed to acquire already has bitrate "1000" set before the request is made.
     */
    private Music getLosslessMusicImp(Context context, final long songId)
    {
        Music music = new Music();
        DataAcquirer<Music> acquirer = new DataAcquirer<>();
        String url = "https://openapi.baidu.com/rest/2.0/music/lossless/playinfo?";
        HashMap<String, String> params = new HashMap<>();
        params.put("song_id", String.valueOf(songId));
        music.bitrate = "1000";
        return acquirer.acquire(context, url, params, music, 60 * 1000, HttpHelper.HTTPS_IG_TYPE);
    }

    /**
     * Each callback is used by exactly one async method: onGetUserSongList by getUserSongListAsync
     * and onGetLosslessMusic by getLosslessMusicAsync.
     */
    public interface LosslessListener
    {
        void onGetUserSongList(MusicList musicList);

        void onGetLosslessMusic(Music music);
    }

    /**
     * A validate result of zero or below counts as an invalid token. In that case the SDK
     * interface is told through onAccountTokenInvalid before false is returned.
     */
    private boolean isValid(Context context)
    {
        if (OAuthHelper.validate(context, "user_implicit_grant_token") <= 0)
        {
            SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
            return false;
        }
        return true;

    }

    /**
     * 获取最新的热门高品质歌曲
     * 
     * @param mContext 上下文对象,用于获得网络状态及生成http请求
     * @return 包含歌曲列表的MusicList
     */
    public MusicList getLossLessMusicList(Context mContext)
    {
        // No parameters are sent, and the five-argument acquire is used without
        // HttpHelper.HTTPS_IG_TYPE.
        DataAcquirer<MusicList> dataAcquire = new DataAcquirer<>();
        String hotMusicListUrl = "http://openapi.baidu.com/rest/2.0/music/hot/highsong?";
        MusicList musicList = new MusicList();
        musicList = dataAcquire.acquire(mContext, hotMusicListUrl, null, musicList, 60 * 1000);
        return musicList;
    }

    /**
     * 获取最新的热门高品质歌曲
     * 
     * @param mContext 上下文对象,用于获得网络状态及生成http请求
     * @param pageNo 页码
     * @param pageSize 包含的歌曲数目
     * @return 包含的歌曲列表的MusicList
     */
    public MusicList getLossLessMusicList(Context mContext, int pageNo, int pageSize)
    {
        MusicList musicList = new MusicList();
        // Both values must be positive. For example, pageNo 0 or pageSize -1 makes no request and
        // returns an empty list with error code -904.
        if (pageNo > 0 && pageSize > 0)
        {
            DataAcquirer<MusicList> dataAcquire = new DataAcquirer<>();
            String hotMusicListUrl = "http://openapi.baidu.com/rest/2.0/music/hot/highsong?";

            HashMap<String, String> hashParams = new HashMap<>();
            hashParams.put("page_no", String.valueOf(pageNo));
            hashParams.put("page_size", String.valueOf(pageSize));
            // ver "2" is sent only by this paged form.
            hashParams.put("ver", "2");
            musicList = dataAcquire.acquire(mContext, hotMusicListUrl, hashParams, musicList, 60 * 1000);
        }
        else
        {
            musicList.setErrorCode(-904);
        }
        return musicList;
    }

    /**
     * 异步获取最新的热门高品质歌曲
     * 
     * @note Listener为CallBack,非主线程阻塞形式
     * @param mContext 上下文对象,用于获得网络状态及产生http请求
     * @param pageNo 页码
     * @param pageSize 包含的歌曲数目
     */
    public void getLossLessMusicListAsync(final Context mContext, final int pageNo, final int pageSize,
            final LossLessMusicListener listener)
    {
        // Unlike the user-scoped async methods, this makes no token check. mMusicList stays null
        // until run assigns it.
        Job job = new Job()
        {
            MusicList mMusicList;

            @Override
            protected void run()
            {
                mMusicList = getLossLessMusicList(mContext, pageNo, pageSize);
            }

            @Override
            protected void onPostRun()
            {
                if (listener != null)
                {
                    listener.onGetLossLessMusicList(mMusicList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    /**
     * 异步获取最新的热门高品质歌曲
     * 
     * @note Listener为CallBack,非主线程阻塞形式
     * @param mContext 上下文对象,用于获得网络状态及产生http请求
     */
    public void getLossLessMusicListAsync(final Context mContext, final LossLessMusicListener listener)
    {
        // Same job pattern as the paged form, calling the unpaged getLossLessMusicList.
        Job job = new Job()
        {
            MusicList mMusicList;

            @Override
            protected void run()
            {
                mMusicList = getLossLessMusicList(mContext);
            }

            @Override
            protected void onPostRun()
            {
                if (listener != null)
                {
                    listener.onGetLossLessMusicList(mMusicList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }   

    public interface LossLessMusicListener
    {
        void onGetLossLessMusicList(MusicList musicList);
    }
}
