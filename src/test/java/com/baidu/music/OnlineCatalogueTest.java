/*
 * Drives the app's online music managers, download manager, stream player and token helper against
 * a local ApiServer loaded from its default data file, with Robolectric standing in for Android.
 * setUp starts that server, points the HTTP client at it through a system property, initialises
 * the SDK with a listener that records token-invalid callbacks in invalidTokens, and fetches a
 * client-credentials token. tearDown clears the property and stops the server. Asynchronous calls
 * deliver their results through the main looper, so each check stores the callback's value in an
 * AtomicReference and await idles the looper until the value appears. The catalogue checks run in
 * a fixed order inside one test, and the expired-token check goes last.
 */
package com.baidu.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.baidu.music.download.DownloadEntry;
import com.baidu.music.download.DownloadManager;
import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.log.LogHelper;
import com.baidu.music.model.Album;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.Channel;
import com.baidu.music.model.Lyric;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthException;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.onlinedata.LyricManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.SearchManager;
import com.baidu.music.onlinedata.TopListManager;
import com.baidu.music.player.Configuration;
import com.baidu.music.player.StreamPlayer;
import com.lenovo.music.business.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.baiduapi.ApiServer;

/**
 * The online catalogue as the online part calls it (OnlineManagerEngine's managers, the
 * download manager, the token helper), against the replacement API server and its data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnlineCatalogueTest {

    /**
     * This key and secret pair is sent to SDKEngine.init and to each token request;
     * wrongKeyIsRefused shows that the server turns away the same key with any other secret.
     */
    private static final String KEY = "YOUR_BAIDU_API_KEY";
    private static final String SECRET = "YOUR_BAIDU_SECRET_KEY";

    /**
     * A new server is made for each test and stopped in tearDown, so no test sees another's
     * server.
     */
    private ApiServer server;
    private Context context;
    /**
     * The SDKInterface callbacks in setUp append to this list in call order, one entry per
     * callback; expiredTokenIsReported expects exactly one "ordinary" entry.
     */
    private final List<String> invalidTokens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started with port argument 0, and the next line reads back the address it
        // actually uses.
        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        // This must be set before init and the token request below, so that those calls already go
        // to the local server; tearDown clears it again.
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
        context = RuntimeEnvironment.getApplication();
        // The listener only records which kind of token went invalid; the tests read that record
        // through invalidTokens.
        SDKEngine.getInstance().init(context, KEY, SECRET, "basic", new SDKInterface() {
            @Override
            public void onOrdinaryInvalid() {
                invalidTokens.add("ordinary");
            }

            @Override
            public void onAccountTokenInvalid() {
                invalidTokens.add("account");
            }
        });
        // This gets a public token before any test body runs. A refused or unreachable request
        // throws OAuthException, as two tests below show, and that would fail setUp.
        OAuthHelper.requestClientCredentialsToken(context, KEY, SECRET, "basic");
    }

    @After
    public void tearDown() {
        // This is cleared whether or not a test replaced the host, so an override such as the one
        // in unreachableServerIsAnError does not reach the next test.
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the job's result has come back. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // The loop runs at most 500 rounds of idling plus a 10 ms sleep. If no value arrives it
        // returns null, and the caller's next assertion then fails.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            // Under Robolectric, nothing posted to the main looper runs until the test idles it;
            // the sleep gives worker threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * This supplies empty bodies for the callbacks the search checks ignore. onSearchMusic stays
     * abstract, so each anonymous subclass only has to write that one method.
     */
    private abstract static class SearchAdapter implements SearchManager.SearchListener {
        public void onGetSearchSuggestion(SearchSuggestion s) {}
        public void onSearchAlbumPicture(String url) {}
        public void onSearchArtistAvatar(String url) {}
        public void onSearchLyric(String lyric) {}
    }

    /**
     * The jobs run in one test: the managers are process-wide singletons that keep the first
     * context they were given, as in the app.
     */
    @Test
    public void catalogueJobsRunAgainstTheServer() throws Exception {
        // Order matters for the last call: expiredTokenIsReported shortens the server's token
        // lifetime and replaces the stored token, so any job placed after it would run with an
        // expired token.
        searchFindsTheSongsOfTheWordAndPagesThem();
        topListGivesTheMostPlayedSongsFirst();
        otherListsParseTheServersAnswers();
        songLinksAndLyricComeFromTheServer();
        downloadSavesTheSongFile();
        streamPlaysWhileItDownloads();
        expiredTokenIsReported();
    }

    private void searchFindsTheSongsOfTheWordAndPagesThem() throws Exception {
        SearchManager search = OnlineManagerEngine.getInstance(context).getSearchManager(context);
        final AtomicReference<SearchResult> first = new AtomicReference<>();
        // The word is "harbour", page 1, with a third argument of 1. The page holds only the first
        // matching song, while mCount reports the total of "2".
        search.searchMusicAsync("harbour", 1, 1, new SearchAdapter() {
            public void onSearchMusic(SearchResult result) {
                first.set(result);
            }
        });
        SearchResult page1 = await(first);
        // A good answer carries this same error code in the top-list check; the expired-token
        // search gets -905 instead.
        assertEquals(50000, page1.getErrorCode());
        assertEquals("2", page1.mCount);
        assertEquals("Harbour Lights", page1.getItems().get(0).mTitle);

        // The synchronous call returns on the test thread, so no await is needed. Page 2 of size 1
        // holds the second song, "Last Ferry".
        SearchResult page2 = search.searchMusicSync("harbour", 2, 1);
        assertEquals(1, page2.getItems().size());
        assertEquals("Last Ferry", page2.getItems().get(0).mTitle);
        assertEquals("Night Harbour", page2.getItems().get(0).mAlbumTitle);

        // Adding a second word narrows the result to no songs, and the count comes back as the
        // string "0".
        assertEquals("0", search.searchMusicSync("harbour rock", 1, 10).mCount);
    }

    private void topListGivesTheMostPlayedSongsFirst() throws Exception {
        final AtomicReference<MusicList> got = new AtomicReference<>();
        // This asks for list "2", page 1, size 3. getCount still reports all six songs of the
        // list, while only the first three come back, in the order 100, 102, 104.
        OnlineManagerEngine.getInstance(context).getTopListManager(context).getTopListAsync(context, "2", 1, 3,
                new TopListManager.TopListListener() {
                    public void onGetTopList(MusicList list) {
                        got.set(list);
                    }

                    public void onGetDescriptionList(TopListDescriptionList list) {
                    }
                });
        MusicList list = await(got);
        assertEquals(50000, list.getErrorCode());
        assertEquals(6, list.getCount());
        assertEquals(3, list.getItems().size());
        assertEquals("100", list.getItems().get(0).mId);
        assertEquals("102", list.getItems().get(1).mId);
        assertEquals("104", list.getItems().get(2).mId);
    }

    /** Each manager's list reads what the server computed from its data. */
    private void otherListsParseTheServersAnswers() {
        OnlineManagerEngine engine = OnlineManagerEngine.getInstance(context);
        // The request asks for page 1 of size 2, yet mNum is "3", so mNum reports more than the
        // page length.
        ArtistList hot = engine.getArtistManager(context).getHotArtistListSync(context, 1, 2);
        assertEquals("3", hot.mNum);
        assertEquals("Lin Qiao", hot.getItems().get(0).mName);
        assertEquals("Stone Field", engine.getArtistManager(context)
                .getArtistListInAreaSync(context, 1, 10, null, "3", null).getItems().get(0).mName);
        Album album = engine.getAlbumManager(context).getAlbumSync(context, 12);
        assertEquals("River Letters", album.mTitle);
        assertEquals(2, album.getItems().size());
        assertEquals("12", engine.getAlbumManager(context).getNewAlbumListSync(context, 1).getItems().get(0).mAlbumId);
        assertEquals("104", engine.getFreshMusicManager(context).getFreshMusicListSync(context, 1).getItems().get(0).mId);
        // The focus list takes no paging arguments, and the server's data yields five entries.
        assertEquals(5, engine.getFocusManager(context).getFocusListSync(context).getItems().size());
        assertEquals("2", engine.getTopicManager(context).getTopicListSync(context, 1, 10).mCount);
        assertEquals(3, engine.getTopicManager(context).getTopicSync(context, "night").getMusicList().size());
        assertEquals("5002", engine.getPlayListManager(context).getPlayListSync(context, 1, 10, "travel")
                .getItems().get(0).getListid());
        assertEquals("Road Trip", engine.getPlayListManager(context).getPlayListInfoSync(context, "5002").getTitle());
        assertEquals("Calm", engine.getRadioManager(context).getRadioListSync().getItems().get(0).getItems().get(0).mName);
        // mMusicCount gives "4" for the whole channel, while the first song of the returned page
        // is 105.
        Channel calm = engine.getRadioManager(context).getPublicChannelSync(21, 2, 2);
        assertEquals("4", calm.mMusicCount);
        assertEquals("105", calm.getItems().get(0).mId);
    }

    private void songLinksAndLyricComeFromTheServer() throws Exception {
        final AtomicReference<Music> got = new AtomicReference<>();
        // This asks for song 104's listening links at rate "128". onGetMusicBitrate is left empty
        // because only onGetMusic fills the reference.
        OnlineManagerEngine.getInstance(context).getMusicManager(context).getMusicAsync(104,
                MusicManager.TYPE_LISTEN, "128", new MusicManager.MusicListener() {
                    public void onGetMusic(Music music) {
                        got.set(music);
                    }

                    public void onGetMusicBitrate(Music music) {
                    }
                });
        Music music = await(got);
        assertEquals("River Letter", music.mTitle);
        assertEquals("Mei Han", music.mArtist);
        // Only the suffix of the link is compared, because the host part follows the local
        // server's address for this run.
        assertTrue(music.getItems().get(0).mFileLink.endsWith("/file/104.wav"));
        assertEquals("wav", music.getItems().get(0).mFileExt);

        File dir = new File(context.getCacheDir(), "lyric");
        final AtomicReference<String> path = new AtomicReference<>();
        // A one-element array lets the lambda write the status. The status is set before the path
        // in the same callback, so once await sees the path, the status is already in place.
        final int[] status = new int[1];
        OnlineManagerEngine.getInstance(context).getLyricManager(context).getLyricFileAsync("River Letter",
                "Mei Han", dir.getPath(), (stats, lyricPath, title, artist) -> {
                    status[0] = stats;
                    // String.valueOf turns a null path into the text "null". await therefore still
                    // ends when the lyric download fails, and the status assertion below reports
                    // the failure.
                    path.set(String.valueOf(lyricPath));
                });
        await(path);
        assertEquals(LyricManager.LyricDownloadListener.STATUS_SUCCESS, status[0]);
        final List<Lyric.Sentence> lines = new ArrayList<>();
        // The handler copies the parsed sentences out. The assertions right after init rely on the
        // handler having been called before init returns.
        new Lyric(new Lyric.ParserHandler() {
            public void onError(int code) {
            }

            public void onParserComplete(Lyric lyric) {
                lines.addAll(lyric.getSentences());
            }
        }).init(new File(path.get()));
        assertEquals(2, lines.size());
        assertEquals(1200, lines.get(1).time);
        assertEquals("the river wrote back in rain", lines.get(1).content);
    }

    private void downloadSavesTheSongFile() throws Exception {
        // DownloadManager saves under external storage, so the test mounts it. ShadowStatFs then
        // gives space queries on the root these block counts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        File dir = new File(root, "dl");
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setSavePath(dir.getPath());
        final AtomicReference<Integer> done = new AtomicReference<>();
        // The listener is registered for song 102 only. Intermediate statuses are ignored; status
        // 200 or anything from 400 up ends the wait.
        manager.addDownloadListener(102, new DownloadManager.DownloadProgressListener() {
            public void onDownloadProgressChanged(long id, long size, long total) {
            }

            public void onDownloadStatusChanged(long id, int status) {
                if (status == 200 || status >= 400) {
                    done.set(status);
                }
            }
        });
        // The download starts only after the listener is in place, so its first status change
        // cannot be missed.
        manager.addDownload(102, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        assertEquals(Integer.valueOf(200), await(done));
        // The same song, rate and type find the entry the download created, and getFullPath gives
        // the file it wrote under the save path.
        DownloadEntry entry = manager.getDownloadEntryInfo(102, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        assertNotNull(entry);
        File file = new File(entry.getFullPath());
        assertTrue(file.getPath(), file.exists());
        // The expected size comes from the server's data for song 102: 44 + 2 * 2000 * 65 = 260044
        // bytes.
        assertEquals(44 + 2 * 2000 * 65, file.length());
    }

    private void streamPlaysWhileItDownloads() throws Exception {
        // MediaInfo(3000, 0) makes Robolectric's MediaPlayer report a duration of 3000 with no
        // preparation delay for any source; the duration check below relies on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File cache = new File(context.getCacheDir(), "stream");
        // StreamPlayer caches the stream under this path, and the single file found there later is
        // the one it fills while playing.
        Configuration.getInstance(context).setCachePath(cache.getPath());
        StreamPlayer player = new StreamPlayer(context);
        final AtomicReference<Boolean> prepared = new AtomicReference<>();
        player.setOnPreparedListener(() -> prepared.set(true));
        // Song id 100 is prepared, and await idles the main looper until the prepared callback has
        // run.
        player.prepare(100);
        assertEquals(Boolean.TRUE, await(prepared));
        player.start();
        assertTrue(player.isPlaying());
        assertEquals(3000, player.duration());
        File[] cached = cache.listFiles();
        assertEquals(1, cached.length);
        // Playback is already running while the cache file grows. The loop waits up to about two
        // seconds for the full 44 + 2 * 2000 * 72 = 288044 bytes.
        for (int i = 0; i < 200 && cached[0].length() < 44 + 2 * 2000 * 72; i++) {
            Thread.sleep(10);
        }
        assertEquals(44 + 2 * 2000 * 72, cached[0].length());
        player.release();
    }

    @Test
    public void downloadRowKeepsANumericAlbumTitle() {
        // DBHelper is a singleton. Resetting it before and after gives this test its own instance
        // and keeps that instance away from other tests.
        Singletons.reset(DBHelper.class);
        try {
            DBHelper db = DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
            ContentValues values = new ContentValues();
            // "007" is all digits, and the check reads it back as text. The leading zeros only
            // survive if the column keeps the value as a string rather than a number.
            values.put("album", "007");
            values.put("song_id", 7);
            assertNotNull(db.insert(DBConfig.DownloadItemColumns.getContentUri(), values));
            Cursor c = db.query(DBConfig.DownloadItemColumns.getContentUri(), new String[] {"album"},
                    "song_id=7", null, null);
            assertTrue(c.moveToFirst());
            assertEquals("007", c.getString(0));
            c.close();
        } finally {
            Singletons.reset(DBHelper.class);
        }
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        // This drops the token setUp obtained, so validate below reflects only the refused
        // request.
        OAuthHelper.clearToken(context, OAuthHelper.PUBLIC_AUTHORITY);
        try {
            OAuthHelper.requestClientCredentialsToken(context, KEY, "wrong", "basic");
            throw new AssertionError("a wrong key was accepted");
        } catch (OAuthException e) {
            // The server's refusal arrives as an OAuthException with error code 1.
            assertEquals(1, e.getErrorCode());
        }
        // With no stored token, validate answers -1; the expired case later only needs a value of
        // 0 or below.
        assertEquals(-1, OAuthHelper.validate(context, OAuthHelper.PUBLIC_AUTHORITY));
    }

    @Test(expected = OAuthException.class)
    public void unreachableServerIsAnError() throws Exception {
        // The loopback address on port 1 is not the test server's address, so the connection fails
        // and the request must throw rather than return.
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, "127.0.0.1:1");
        OAuthHelper.requestClientCredentialsToken(context, KEY, SECRET, "basic");
    }

    private void expiredTokenIsReported() throws Exception {
        // A token lifetime of 1, followed by a sleep of 1100 ms, lets the newly issued token
        // expire before the search runs.
        server.setTokenLifetime(1);
        OAuthHelper.requestClientCredentialsToken(context, KEY, SECRET, "basic");
        Thread.sleep(1100);
        assertTrue(OAuthHelper.validate(context, OAuthHelper.PUBLIC_AUTHORITY) <= 0);
        SearchResult result = OnlineManagerEngine.getInstance(context).getSearchManager(context)
                .searchMusicSync("city rain", 1, 10);
        // The search reports the expired token with error code -905, and the SDK calls
        // onOrdinaryInvalid once, never onAccountTokenInvalid.
        assertEquals(-905, result.getErrorCode());
        assertEquals("[ordinary]", invalidTokens.toString());
    }

    @Test
    public void installLogIsNotStoredAsShare() {
        // For the install type, getAction yields only the "action=install" pair.
        assertEquals("action=install", LogHelper.createInstance(context).getAction(LogHelper.ACTION_INSTALL_TYPE));
    }

    @Test
    public void configLineWithoutSeparatorIsSkipped() throws Exception {
        ConfigurationHelper config = ConfigurationHelper.getInstance(context);
        // The written value contains a newline, and only "two" is read back.
        config.writeConfig("name", "two\nlines");
        assertEquals("two", config.readConfig("name"));
    }
}
