/*
 * A singleton for song, lyric-picture and artist-avatar searches. searchMusicSync and
 * searchArtistAvatar use the stored mContext, while getLyricPic takes a context on each call.
 * searchLyricSync reuses searchMusicSync with a page size of one and reads the lyric link of the
 * top hit. The async methods run the sync ones on DataRequestThreadPool and call the listener in
 * onPostRun.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.Music;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.model.Artist;
import com.baidu.utils.CollectionUtils;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

/**
 * Song search, lyric-picture search and the artist photo search.
 */
public class SearchManager {

    private static SearchManager instance = null;

    private Context mContext;

    private SearchManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context becomes mContext, which the search requests use from then on.
     */
    public static synchronized SearchManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchManager(context);
        }
        return instance;
    }

    public interface SearchListener {
        void onGetSearchSuggestion(SearchSuggestion searchSuggestion);

        void onSearchAlbumPicture(String url);

        void onSearchArtistAvatar(String url);

        void onSearchLyric(String lyric);

        void onSearchMusic(SearchResult result);
    }

    public interface LrcPicSearchListener {
        void onGetLrcPicList(LrcPicList lrcPicList);
    }

    /** One page of the songs matching keyword; a blank keyword gives -904 without a request. */
    public SearchResult searchMusicSync(String keyword, int pageNo, int pageSize) {
        SearchResult result = new SearchResult();
        if (StringUtils.isBlank(keyword)) {
            result.setErrorCode(-904);
            return result;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The keyword is checked for blankness but sent untrimmed.
        params.put(WebConfig.PARAMETER_QUERY, keyword);
        params.put(WebConfig.PARAMETER_PAGE_NO, String.valueOf(pageNo));
        params.put(WebConfig.PARAMETER_PAGE_SIZE, String.valueOf(pageSize));
        return new DataAcquirer<SearchResult>().acquire(mContext, WebConfig.SEARCH_URL, params, result);
    }

    public void searchMusicAsync(final String keyword, final int pageNo, final int pageSize,
            final SearchListener listener) {
        DataRequestThreadPool.submit(new Job() {
            SearchResult mResult;

            @Override
            protected void run() {
                mResult = searchMusicSync(keyword, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                // With a null listener the search runs, but its result is dropped.
                if (listener != null) {
                    listener.onSearchMusic(mResult);
                }
            }
        });
    }

    /** The big avatar of the named artist, or null. Blocks: call it off the main thread. */
    public String searchArtistAvatar(String artistName) {
        // A null or blank name returns null without making a request.
        if (StringUtils.isBlank(artistName)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(WebConfig.PARAMETER_QUERY, artistName);
        Artist artist = new DataAcquirer<Artist>().acquire(mContext, WebConfig.ARTIST_AVATAR_URL, params,
                new Artist());
        // Null is returned both when the response is not available and when it has no big avatar,
        // so callers see either a non-blank URL or null.
        return artist.isAvailable() && !StringUtils.isBlank(artist.mAvatarBig) ? artist.mAvatarBig : null;
    }

    /** The lyric links and pictures of a song by title and artist. */
    public LrcPicList getLyricPic(Context context, String title, String artist) {
        LrcPicList list = new LrcPicList();
        // The title is required, while the artist is optional.
        if (StringUtils.isBlank(title)) {
            list.setErrorCode(-904);
            return list;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(WebConfig.TITLE, title);
        // A blank artist is left out, so the search matches by title alone.
        if (!StringUtils.isBlank(artist)) {
            params.put("artist", artist);
        }
        return new DataAcquirer<LrcPicList>().acquire(context, WebConfig.SEARCH_LYRIC_URL, params, list);
    }

    public void getLyricPicAsync(final Context context, final String title, final String artist,
            final LrcPicSearchListener listener) {
        DataRequestThreadPool.submit(new Job() {
            LrcPicList mList;

            @Override
            protected void run() {
                mList = getLyricPic(context, title, artist);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetLrcPicList(mList);
                }
            }
        });
    }

    /** The lyric link of the first song the search finds for "title artist", or null. */
    public String searchLyricSync(String title, String artist) {
        // For example, title "A" with artist "B" gives the keyword "A B", and title "A" with a
        // blank artist gives "A". If the resulting keyword is blank, searchMusicSync returns -904,
        // and this method returns null.
        String keyword = StringUtils.isBlank(artist) ? title : title + " " + artist;
        // Page 1 with size 1 asks for only the top match.
        SearchResult result = searchMusicSync(keyword, 1, 1);
        // An unavailable result or an empty item list yields null.
        if (result.isAvailable() && !CollectionUtils.isEmpty(result.getItems())) {
            Music music = result.getItems().get(0);
            // A blank lyric link on the top hit is returned as null.
            return StringUtils.isBlank(music.mLrcLink) ? null : music.mLrcLink;
        }
        return null;
    }
}
