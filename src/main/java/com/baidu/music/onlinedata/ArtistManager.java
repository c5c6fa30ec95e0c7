/*
 * A singleton that serves artist data. Each sync method builds a parameter map, using page for
 * paging, and returns what DataAcquirer yields for one URL. Every async method goes through
 * submit, which packs a request kind, id, paging, filters and listener into one Job. Its run picks
 * the sync method by kind on DataRequestThreadPool, and onPostRun casts the result and the
 * listener back to the matching types and calls the callback.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

/**
 * Artists: the hot list, by area/sex/initial, one artist, and an artist's albums and songs.
 */
public class ArtistManager {

    private static ArtistManager instance = null;

    private Context mContext;

    private ArtistManager(Context context) {
        mContext = context;
    }

    /**
     * The context of the first call is kept; the fetch methods take their own context on each
     * call.
     */
    public static synchronized ArtistManager getInstance(Context context) {
        if (instance == null) {
            instance = new ArtistManager(context);
        }
        return instance;
    }

    public interface ArtistListener {
        void onGetArtist(Artist artist);

        void onGetArtistAlbumList(AlbumList albumList);

        void onGetArtistMusicList(MusicList musicList);

        void onGetHotArtistList(ArtistList artistList);

        public interface AreaArtistListener {
            void onGetArtistInArea(ArtistList artistList);
        }
    }

    /**
     * These request kinds drive both switches in submit, so the values only need to be distinct. A
     * new kind needs a case in both switches, because the default branch of each treats any
     * unmatched value as the songs request.
     */
    private static final int HOT = 0, AREA = 1, ONE = 2, ALBUMS = 3, SONGS = 4;

    /**
     * Returns a new map on each call, so callers can add their own keys without affecting other
     * requests.
     */
    private HashMap<String, String> page(int pageNo, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(WebConfig.PARAMETER_PAGE_NO, String.valueOf(pageNo));
        params.put(WebConfig.PARAMETER_PAGE_SIZE, String.valueOf(pageSize));
        return params;
    }

    public ArtistList getHotArtistListSync(Context context, int pageNo, int pageSize) {
        HashMap<String, String> params = page(pageNo, pageSize);
        // The hot list uses the same paging plus a fixed order=hot.
        params.put("order", "hot");
        return new DataAcquirer<ArtistList>().acquire(context, WebConfig.GET_HOT_SINGERS_URL, params,
                new ArtistList());
    }

    /** Blank sex, area or abc leave that filter out. */
    public ArtistList getArtistListInAreaSync(Context context, int pageNo, int pageSize, String sex,
            String area, String abc) {
        HashMap<String, String> params = page(pageNo, pageSize);
        // Each filter is checked on its own: sex "" with area "x" sends only the area.
        if (!StringUtils.isBlank(sex)) {
            params.put(WebConfig.SEX, sex);
        }
        if (!StringUtils.isBlank(area)) {
            params.put(WebConfig.AREA, area);
        }
        if (!StringUtils.isBlank(abc)) {
            params.put(WebConfig.ABC, abc);
        }
        return new DataAcquirer<ArtistList>().acquire(context, WebConfig.GET_SINGERS_AREA_URL, params,
                new ArtistList());
    }

    /**
     * Unlike the album lookup, no id check is made here: an id of 0 is sent as "0".
     */
    public Artist getArtistSync(Context context, int artistId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", String.valueOf(artistId));
        return new DataAcquirer<Artist>().acquire(context, WebConfig.GET_SINGER_DETAILS_URL, params, new Artist());
    }

    public AlbumList getArtistAlbumListSync(Context context, int artistId, int pageNo, int pageSize) {
        HashMap<String, String> params = page(pageNo, pageSize);
        params.put("artistid", String.valueOf(artistId));
        return new DataAcquirer<AlbumList>().acquire(context, WebConfig.GET_ARTIST_ALBUMS_URL, params,
                new AlbumList());
    }

    public MusicList getArtistMusicListSync(Context context, int artistId, int pageNo, int pageSize) {
        HashMap<String, String> params = page(pageNo, pageSize);
        params.put("artistid", String.valueOf(artistId));
        return new DataAcquirer<MusicList>().acquire(context, WebConfig.GET_ARTIST_MUSIC_LIST_URL, params,
                new MusicList());
    }

    /**
     * The listener is typed Object because AREA takes an AreaArtistListener, which is not an
     * ArtistListener. The filter array is read only for AREA, as {sex, area, abc}. The id and
     * paging arguments are ignored by kinds that don't use them.
     */
    private void submit(final int what, final Context context, final int id, final int pageNo,
            final int pageSize, final String[] filter, final Object listener) {
        DataRequestThreadPool.submit(new Job() {
            // Typed as BaseObject so that it can hold any of the four result types assigned in
            // run.
            BaseObject mResult;

            @Override
            protected void run() {
                switch (what) {
                    case HOT:
                        mResult = getHotArtistListSync(context, pageNo, pageSize);
                        break;
                    case AREA:
                        mResult = getArtistListInAreaSync(context, pageNo, pageSize, filter[0], filter[1], filter[2]);
                        break;
                    case ONE:
                        mResult = getArtistSync(context, id);
                        break;
                    case ALBUMS:
                        mResult = getArtistAlbumListSync(context, id, pageNo, pageSize);
                        break;
                    // SONGS reaches this default branch, as does any value not matched above.
                    default:
                        mResult = getArtistMusicListSync(context, id, pageNo, pageSize);
                        break;
                }
            }

            @Override
            protected void onPostRun() {
                if (listener == null) {
                    return;
                }
                // AREA is handled before the ArtistListener cast, because casting its listener to
                // ArtistListener would throw ClassCastException.
                if (what == AREA) {
                    ((ArtistListener.AreaArtistListener) listener).onGetArtistInArea((ArtistList) mResult);
                    return;
                }
                // This cast holds only because each public entry point passes an ArtistListener
                // for kinds other than AREA.
                ArtistListener l = (ArtistListener) listener;
                switch (what) {
                    case HOT:
                        l.onGetHotArtistList((ArtistList) mResult);
                        break;
                    case ONE:
                        l.onGetArtist((Artist) mResult);
                        break;
                    case ALBUMS:
                        l.onGetArtistAlbumList((AlbumList) mResult);
                        break;
                    default:
                        l.onGetArtistMusicList((MusicList) mResult);
                        break;
                }
            }
        });
    }

    public void getHotArtistListAsync(Context context, int pageNo, int pageSize, ArtistListener listener) {
        // 0 stands in for the id, which the hot list doesn't read.
        submit(HOT, context, 0, pageNo, pageSize, null, listener);
    }

    public void getArtistListInArea(Context context, int pageNo, int pageSize, String sex, String area,
            String abc, ArtistListener.AreaArtistListener listener) {
        // The filters are packed in the order run unpacks them: index 0 is sex, 1 is area and 2 is
        // abc.
        submit(AREA, context, 0, pageNo, pageSize, new String[] {sex, area, abc}, listener);
    }

    public void getArtistAsync(Context context, int artistId, ArtistListener listener) {
        // Paging is passed as 0, 0 because ONE does not read it.
        submit(ONE, context, artistId, 0, 0, null, listener);
    }

    public void getArtistAlbumListAsync(Context context, int artistId, int pageNo, int pageSize,
            ArtistListener listener) {
        submit(ALBUMS, context, artistId, pageNo, pageSize, null, listener);
    }

    public void getArtistMusicListAsync(Context context, int artistId, int pageNo, int pageSize,
            ArtistListener listener) {
        // SONGS has no case of its own, so it reaches the default branch in both switches.
        submit(SONGS, context, artistId, pageNo, pageSize, null, listener);
    }
}
