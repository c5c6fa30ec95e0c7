/*
 * Fetches song data from the open API: play and download URLs, bitrate lists, higher-quality info
 * and short links. getMusicSync asks MusicHelper for the URL by type and by whether the requested
 * bitrate needs login; the other methods use fixed URLs. Each synchronous method returns a Music
 * and, for a missing song id, sets error code -904 instead of making a request. The async wrappers
 * run them in a Job on DataRequestThreadPool and report in onPostRun through MusicListener or
 * MusicShowLinkListener. The single instance keeps the Context from the first getInstance call.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

/**
 * get music url<br>
 */
public class MusicManager
{
    /** 在线播放  */
    public static final int TYPE_LISTEN = 1;
    /** download */
    public static final int TYPE_DOWNLOAD = 2;
    /** get bitrate */
    public static final int TYPE_GET_BITRATE = 3;

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MusicManager instance = null;

    private MusicManager()
    {

    }

    /**
     * Public, unlike the other managers' getInstance methods shown here. The context is used only
     * by the call that creates the instance.
     */
    public static MusicManager getInstance(Context context)
    {
        if (instance != null)
        {
            return instance;
        }
        else
        {
            synchronized (MusicManager.class)
            {
                if (instance == null)
                {
                    instance = new MusicManager(context);
                }
            }
            LogUtil.debug("MusicManager", "getInstance");
            return instance;
        }
    }

    private MusicManager(Context context)
    {
        mContext = context;
    }

    public interface MusicListener
    {
        void onGetMusic(Music music);

        void onGetMusicBitrate(Music music);
    }

    /**
     * Used for every acquire call and for the token lookup in getLosslessExpMusic.
     */
    private Context mContext;

    /**
     * Sync <br>
     * 
     * @param songId song id
     * @param type get type {@link #TYPE_LISTEN}, {@link #TYPE_DOWNLOAD},
     *            {@link #TYPE_GET_BITRATE}
     * @param bitrate bitrate; 192 and above needs the user token
     * @return Music with bitrate list
     */
    public Music getMusicSync(long songId, int type, String bitrate)
    {
        // For example, bitrate "320" gives needLogin true and the request adds HTTPS_IG_TYPE,
        // while "128" or a blank bitrate does not. Integer.parseInt throws NumberFormatException
        // for non-numeric text, and this happens before songId is checked.
        boolean needLogin = false;
        if (!StringUtils.isBlank(bitrate))
        {
            int bit = Integer.parseInt(bitrate);
            if (bit >= 192)
            {
                needLogin = true;
            }
        }

        String url = MusicHelper.getMusicUrl(type, needLogin);
        DataAcquirer<Music> acquirer = null;
        Music music = new Music();

        // A songId of zero or below sets -904 and makes no request; the bitrate is then not
        // recorded on the Music.
        if (songId <= 0)
        {
            music.setErrorCode(-904);
        }
        else
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("songid", String.valueOf(songId));

            // The bit parameter and music.bitrate are set only when a bitrate is given.
            if (!StringUtils.isBlank(bitrate))
            {
                params.put("bit", bitrate);
                music.bitrate = bitrate;
            }
            // Both branches pass 0 as the time argument. Only the login branch adds
            // HttpHelper.HTTPS_IG_TYPE.
            if (needLogin)
            {
                acquirer = new DataAcquirer<>();
                music = acquirer.acquire(mContext, url, params, music, 0, HttpHelper.HTTPS_IG_TYPE);
            }
            else
            {
                acquirer = new DataAcquirer<>();
                music = acquirer.acquire(mContext, url, params, music, 0);
            }
        }
        return music;
    }

    /**
     * get network song info asynchronously
     */
    public void getMusicInfo(long songId, MusicListener listener)
    {
        // A null bitrate means needLogin stays false. The result arrives through onGetMusic, not
        // onGetMusicBitrate.
        getMusicAsync(songId, TYPE_GET_BITRATE, null, listener);
    }

    /**
     * asyc get network songs info, such as play url
     * 
     * @param type get type {@link #TYPE_LISTEN}, {@link #TYPE_DOWNLOAD},
     *            {@link #TYPE_GET_BITRATE}
     */
    public void getMusicAsync(final long songId, final int type, final String bitrate,
            final MusicListener listener)
    {
        Job job = new Job()
        {
            Music mMusic;

            @Override
            protected void run()
            {
                mMusic = getMusicSync(songId, type, bitrate);
            }

            @Override
            protected void onPostRun()
            {
                if (listener != null)
                {
                    listener.onGetMusic(mMusic);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * The result is delivered through onGetMusic, as in getMusicAsync.
     */
    public void getLosslessExpMusicAsync(final long songId, final MusicListener listener)
    {
        Job job = new Job()
        {
            Music mMusic;

            @Override
            protected void run()
            {
                mMusic = getLosslessExpMusic(songId);
            }

            @Override
            protected void onPostRun()
            {
                if (listener != null)
                {
                    listener.onGetMusic(mMusic);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }

    /**
     * getMusicAllBitrate changes the passed Music on a pool thread and hands that same object to
     * onGetMusicBitrate.
     */
    public void getMusicAllBitrateAsync(final Music music, final MusicListener listener)
    {
        Job job = new Job()
        {
            Music mMusic;

            @Override
            protected void run()
            {
                mMusic = getMusicAllBitrate(music);
            }

            @Override
            protected void onPostRun()
            {
                if (listener != null)
                {
                    listener.onGetMusicBitrate(mMusic);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * app_key is the client id of the public_client_credentials_token, and type is sent as "1".
     */
    public Music getLosslessExpMusic(long songId)
    {
        DataAcquirer<Music> acquirer = null;
        Music music = new Music();
        String url = "http://openapi.baidu.com/rest/2.0/music/song/higherInfo?";
        if (songId <= 0)
        {
            music.setErrorCode(-904);
        }
        else
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("songid", String.valueOf(songId));
            params.put("app_key",
                    OAuthHelper.getToken(mContext, "public_client_credentials_token").getClientId());
            params.put("type", "1");

            acquirer = new DataAcquirer<>();
            music = acquirer.acquire(mContext, url, params, music, 0);
        }
        return music;
    }

    /**
     * The request fills a separate Music, and only its items are copied onto the argument, so the
     * request's error code is not carried over. A blank mId sets -904 on the argument itself.
     */
    public Music getMusicAllBitrate(Music music)
    {
        String url = "http://openapi.baidu.com/rest/2.0/music/song/songBitrate?";
        DataAcquirer<Music> acquirer = null;
        if (StringUtils.isBlank(music.mId))
        {
            music.setErrorCode(-904);
        }
        else
        {
            Music tempMusic = new Music();
            HashMap<String, String> params = new HashMap<>();
            params.put("songid", music.mId);

            acquirer = new DataAcquirer<>();
            tempMusic = acquirer.acquire(mContext, url, params, tempMusic, 0);
            music.setItems(tempMusic.getItems());
        }
        return music;
    }

    /**
     * 查看短链 音频真实地址
     */
    public void getShowLinkAsync(final long songid, final String bitrate,
            final MusicShowLinkListener listener)
    {
        // listener must be non-null, because it is called without a check. When the Music is not
        // available, neither callback is made.
        Job job = new Job()
        {
            Music mMusic;

            @Override
            protected void run()
            {
                mMusic = getMusicSync(songid, MusicManager.TYPE_LISTEN, bitrate);
            }

            @Override
            protected void onPostRun()
            {
                if (mMusic.isAvailable())
                {
                    // Resource type "2" or "3" reports true. The first file's mShowLink is passed
                    // on only if the item list is non-empty and that first entry is non-null.
                    if (mMusic.mResouceType.equals("2") || mMusic.mResouceType.equals("3"))
                    {
                        listener.isShowLink(true);
                        if (mMusic.getItems() != null && !mMusic.getItems().isEmpty())
                        {
                            MusicFile mf = mMusic.getItems().get(0);
                            if (mf != null)
                            {
                                listener.onGetShowLink(mf.mShowLink);
                            }
                        }

                    }
                    else
                    {
                        listener.isShowLink(false);
                    }
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    public interface MusicShowLinkListener
    {
        void onGetShowLink(String showLinkUrl);

        void isShowLink(boolean isShow);
    }
}
