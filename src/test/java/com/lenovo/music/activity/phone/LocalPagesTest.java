/*
 * Drives MainActivity's local library pages, each hosted as a child activity of its
 * LocalActivityManager. setUp resets the local library singletons, installs the fake media store
 * with two songs, a "Road" playlist holding Beta and one play record for Beta, creates
 * MusicService and MainActivity, and idles the looper. Each test switches or replaces the hosted
 * page, then uses waitForList to poll the current child activity until a list shows the expected
 * number of data rows. The rows helper drops header and footer rows from the count, and
 * endIconAnimation and reflection on private fields stand in for drawing and animation that
 * Robolectric doesn't run.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.utils.PlayRecordDbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The local library's pages inside MainActivity: albums, folders and playlists open their songs,
 * recently played songs list and play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class LocalPagesTest {

    /**
     * The host activity; every page under test is its current child activity.
     */
    private MainActivity main;
    private ContentResolver cr;
    /**
     * Song ids from setUp, compared with what MusicProxy reports as playing.
     */
    private long alpha;
    private long beta;

    @Before
    public void setUp() {
        // Reset before the store is installed, so no library state is carried over from an earlier
        // test.
        com.lenovo.music.LocalLibrarySingletons.reset();
        FakeMediaStore.install();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Two songs in different directories; the album and folder pages below each expect two
        // rows from them.
        alpha = FakeMediaStore.addSong(cr, "/sdcard/Music/a/Alpha.mp3", "Alpha", "Ann", "First");
        beta = FakeMediaStore.addSong(cr, "/sdcard/Rock/Beta.mp3", "Beta", "Bob", "Second");
        ContentValues list = new ContentValues();
        list.put(MediaStore.Audio.Playlists.NAME, "Road");
        // The new playlist's id is parsed from the URI the insert returns.
        long road = ContentUris.parseId(cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, list));
        ContentValues m = new ContentValues();
        m.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, beta);
        // Road holds only Beta, so opening it shows one song.
        cr.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", road), m);
        // A single play record, so the recently played page starts with one row.
        PlayRecordDbUtils.recordPlay(RuntimeEnvironment.getApplication(), beta);
        // The service is created before the activity, since the tests read what it plays through
        // MusicProxy.
        Robolectric.buildService(MusicService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets work posted during the activity's start run before any
        // test begins.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void albumAndFolderOpenTheirSongs() {
        main.switchPageWithExtras(MusicPageType.LOCAL_ALBUM, null);
        ListView albums = waitForList(R.id.list, 2);
        assertEquals(2, rows(albums));
        // Position 1 is the second album; its page is a LocalArtistSongsActivity listing that
        // album's one song.
        albums.performItemClick(null, 1, 0);
        ListView songs = waitForList(R.id.artist_list, 1);
        assertTrue(current() instanceof LocalArtistSongsActivity);
        assertEquals(1, rows(songs));

        main.switchPageWithExtras(MusicPageType.LOCAL_FOLDER, null);
        ListView folders = waitForList(R.id.list, 2);
        assertEquals(2, rows(folders));
        // Each folder holds one song, so row 0 is enough to check that a folder opens its songs.
        folders.performItemClick(null, 0, 0);
        assertEquals(1, rows(waitForList(R.id.artist_list, 1)));
    }

    @Test
    public void playlistsOpenAPlaylist() {
        main.switchPageWithExtras(MusicPageType.LOCAL_PLAYLIST, null);
        ListView lists = waitForList(R.id.list, 2);
        // at stays -1 when no row is named Road, and the click below then makes the test fail.
        int at = -1;
        String shown = "";
        for (int i = 0; i < rows(lists); i++) {
            // The playlist adapter's items are cursors, so each row's name is read from its "name"
            // column.
            android.database.Cursor c = (android.database.Cursor) lists.getItemAtPosition(i);
            if ("Road".equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                at = i;
            }
            // Each row's text ends in ';', so whole names such as "Road;" can be matched without
            // one name matching part of another.
            shown += ((android.widget.TextView) lists.getAdapter().getView(i, null, lists)).getText() + ";";
        }
        // The love playlist reads as the favourites, as on my music.
        assertTrue(shown, shown.contains("My favourites;") && shown.contains("Road;"));
        lists.performItemClick(null, at, 0);
        // The playlist page also uses R.id.list; Road holds only Beta, hence one row.
        ListView songs = waitForList(R.id.list, 1);
        assertTrue(current() instanceof LocalPlaylistViewActivity);
        assertEquals(1, songs.getAdapter().getCount());
    }

    @Test
    public void recentlyPlayedSongsPlayAndClear() {
        main.replacePage(MusicPageType.LOCAL_RECORD, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        ListView records = waitForList(R.id.playlist_list, 1);
        assertEquals(1, rows(records));
        // The list has one data row, and position 1 plays Beta, so position 0 is taken by a
        // header.
        records.performItemClick(records.getAdapter().getView(1, null, records), 1, 0);
        // The audio id is read only once the icon animation has been ended by hand.
        endIconAnimation();
        assertEquals(beta, MusicProxy.getAudioId());

        // The menu's clear item, once confirmed, empties the records.
        current().findViewById(R.id.action_bar_menu_sel_btn).performClick();
        ListView menu = (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.allsongs_pop_list);
        menu.performItemClick(null, 0, 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion settles before the record table is counted.
        FakeMediaStore.settle();
        assertEquals(0, PlayRecordDbUtils.queryRecordMap(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void recentlyPlayedSongsComeBackWhenStorageIsMounted() {
        // With storage unmounted the records page shows its sdcard view in place of the list.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        main.replacePage(MusicPageType.LOCAL_RECORD, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(android.view.View.VISIBLE, current().findViewById(R.id.sdcard_view).getVisibility());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The media-mounted broadcast makes the page load its records again, so the list returns
        // with Beta's one row.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(
                android.content.Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file:///sdcard")));
        ListView records = waitForList(R.id.playlist_list, 1);
        assertEquals(1, rows(records));
        assertEquals(android.view.View.VISIBLE, records.getVisibility());
    }

    @Test
    public void downloadedSongsAreListedAndPlayAll() {
        // A download row tied to alpha's audio id, with the state and visibility values the
        // downloaded list picks up.
        ContentValues done = new ContentValues();
        done.put("audio_id", alpha);
        done.put("music_id", 7);
        done.put("state", 3);
        done.put("is_visiable", 1);
        done.put("track_name", "Alpha");
        cr.insert(com.lenovo.music.localsource.localdata.db.contract.DownloadContract.CONTENT_URI, done);
        main.replacePage(MusicPageType.LOCAL_DOWNLOAD, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        ListView downloaded = waitForList(R.id.listview, 1);
        assertEquals(1, rows(downloaded));
        // The row view's own click is used, not performItemClick; afterwards alpha must be the one
        // playing.
        downloaded.getAdapter().getView(0, null, downloaded).performClick();
        FakeMediaStore.settle();
        assertEquals(alpha, MusicProxy.getAudioId());
    }

    /** The Downloading tab with nothing downloading shows its empty state and no count under its list. */
    @Test
    public void downloadingTabWithNothingDownloadingIsEmpty() {
        main.replacePage(MusicPageType.LOCAL_DOWNLOAD, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Zero data rows are expected; the adapter still ends with a footer row.
        ListView downloading = waitForList(R.id.list_current_download, 0);
        // getCount() - 1 is the footer, whose text stays empty when nothing is downloading.
        android.view.View footer = downloading.getAdapter().getView(downloading.getCount() - 1, null, downloading);
        assertEquals("", ((android.widget.TextView) footer.findViewById(R.id.text1)).getText().toString());
        assertEquals(android.view.View.VISIBLE, current().findViewById(R.id.down_nosong_view).getVisibility());
    }

    /**
     * A large download without an artist shows its title and its progress; when it finishes while
     * the list is being scrolled, its row goes and the list still lays out.
     */
    @Test
    public void downloadingTabShowsALargeSongAndDropsItWhenItFinishesDuringAScroll() {
        main.replacePage(MusicPageType.LOCAL_DOWNLOAD, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        ListView downloading = waitForList(R.id.list_current_download, 0);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // An empty artist checks that a row with no artist still shows its title.
        app.sendBroadcast(new android.content.Intent("com.lenovo.music.DownloadService.ADDITEM")
                .putExtra("music_id", 9L).putExtra("title", "Big").putExtra("artist", "")
                .putExtra("bit_rate", "128").putExtra("state", 1));
        // 25 << 20 is 26,214,400 bytes of 30 << 20 = 31,457,280; 25 / 30 = 0.833, shown as 83
        // percent.
        app.sendBroadcast(new android.content.Intent("com.lenovo.music.DownloadService.UPDATE")
                .putExtra("music_id", 9L).putExtra("current_bytes", 25 << 20).putExtra("total_bytes", 30 << 20));
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(downloading));
        android.view.View row = downloading.getAdapter().getView(0, null, downloading);
        assertEquals("Big", ((android.widget.TextView) row.findViewById(R.id.line1)).getText().toString());
        assertEquals(83, ((android.widget.ProgressBar) row.findViewById(R.id.progress)).getProgress());

        // Measuring and laying out at 480 x 800 gives the list real children, so the scroll
        // listener and the later layout act on attached rows.
        downloading.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        downloading.layout(0, 0, 480, 800);
        ((android.widget.AbsListView.OnScrollListener) org.robolectric.util.ReflectionHelpers.getField(downloading,
                "mOnScrollListener")).onScrollStateChanged(downloading,
                android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // This status change arrives while the scroll state is still touch-scrolling, which is the
        // case being tested.
        app.sendBroadcast(new android.content.Intent("com.lenovo.music.DownloadService.STATUS_CHANGE")
                .putExtra("music_id", 9L).putExtra("status", 3));
        ShadowLooper.idleMainLooper();
        // The list lays out its rows again as the scroll goes on.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(downloading, "layoutChildren");
        assertEquals(0, rows(downloading));
    }

    @Test
    public void myMusicListsPlaylistsMadeAndSongsLovedSinceItOpened() {
        // As the start does before the first page: the local library begins to watch the store.
        com.lenovo.music.InitManager.getInstance(RuntimeEnvironment.getApplication()).init();
        // Lets the store's watchers started by init settle before the playlist is made.
        FakeMediaStore.settle();
        ContentValues list = new ContentValues();
        list.put(MediaStore.Audio.Playlists.NAME, "Rainy Days");
        long rainy = ContentUris.parseId(cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, list));
        com.lenovo.music.activity.PlaylistHelper.addSongsToPlaylist(RuntimeEnvironment.getApplication(), rainy,
                new long[] {alpha});
        // Adding alpha to the love playlist should make the favourites row read "1 song".
        com.lenovo.music.activity.PlaylistHelper.addSongToLovePlaylist(RuntimeEnvironment.getApplication(), alpha);
        String rows = "";
        // Polls for up to 20 rounds of 500 ms looper time, settling the store each round, until
        // the new playlist's row shows up.
        for (int i = 0; i < 20 && !rows.contains("Rainy Days 1 song"); i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            FakeMediaStore.settle();
            rows = myMusicRows();
        }
        // Road and Recently played come from setUp, each holding one song.
        assertTrue(rows, rows.contains("Rainy Days 1 song;") && rows.contains("My favourites 1 song;")
                && rows.contains("Road 1 song;") && rows.contains("Recently played 1 song;"));
        // The love playlist is there once, though both the app's start and the store's install look for it.
        assertEquals(rows, rows.indexOf("My favourites"), rows.lastIndexOf("My favourites"));
    }

    @Test
    public void songsPlayedAfterTheRecordsWereSeenAreCounted() {
        // init makes the library watch the store, so a play recorded later reaches the my music
        // page.
        com.lenovo.music.InitManager.getInstance(RuntimeEnvironment.getApplication()).init();
        // The records page is opened and loaded first, so the count checked later is for a song
        // played after the records were seen.
        main.replacePage(MusicPageType.LOCAL_RECORD, null);
        waitForList(R.id.playlist_list, 1);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        main.replacePage(MusicPageType.MY_MUSIC, null);
        // A second play, for alpha, brings the records to two songs: Beta and alpha.
        PlayRecordDbUtils.recordPlay(RuntimeEnvironment.getApplication(), alpha);
        String rows = "";
        for (int i = 0; i < 20 && !rows.contains("Recently played 2 songs;"); i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            FakeMediaStore.settle();
            rows = myMusicRows();
        }
        assertTrue(rows, rows.contains("Recently played 2 songs;"));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        main.replacePage(MusicPageType.LOCAL_RECORD, null);
        assertEquals(2, rows(waitForList(R.id.playlist_list, 2)));
        // The count label is a private field of the records page, read by reflection.
        android.widget.TextView footer = (android.widget.TextView) org.robolectric.util.ReflectionHelpers.getField(
                current(), "countText");
        assertEquals("2 songs", footer.getText().toString());
    }

    /** The my music page's rows, each as its texts and a ';'. */
    private String myMusicRows() {
        // The my music list wraps an inner ListView, which is the one holding the adapter.
        ListView list = ((com.lenovo.music.plugin.adsorbable.AdsorbableListView) current()
                .findViewById(R.id.mymusic_online_list)).getInnerList();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A row may lack some of these views, so only those that are TextViews add their text.
            for (int id : new int[] {R.id.my_music_group_title, R.id.line1, R.id.line2}) {
                android.view.View t = row.findViewById(id);
                if (t instanceof android.widget.TextView) {
                    rows.append(((android.widget.TextView) t).getText()).append(' ');
                }
            }
            // Drops the space after the row's last text, so "Road 1 song " becomes "Road 1 song;";
            // Math.max keeps the length from going below zero on an empty builder.
            rows.setLength(Math.max(0, rows.length() - 1));
            rows.append(';');
        }
        return rows.toString();
    }

    /** Ends the icon's flight to the play bar that a tapped row starts (nothing draws it here). */
    private void endIconAnimation() {
        // Idles first so the animation has been set up, then calls its end listener by reflection,
        // since nothing draws it here.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((MainActivity.AnimationEndListener) org.robolectric.util.ReflectionHelpers.getField(main,
                "animationEndListener")).onAnimationEnd();
        FakeMediaStore.settle();
    }

    private Activity current() {
        // Pages live as child activities, so views are looked up in whichever one is current.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The list's rows between its headers and footers; -1 while it has no adapter. */
    static int rows(ListView list) {
        // Returns -1 while there is no list or adapter, a value no caller expects, so waitForList
        // keeps polling.
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Makes at most 20 rounds, each idling 500 ms of looper time and sleeping 50 ms, looking the
     * view up again in the current page each time; on timeout it returns the last list found,
     * possibly null, and the caller's assertion fails.
     */
    private ListView waitForList(int id, int expected) {
        ListView list = null;
        for (int i = 0; i < 20 && rows(list) != expected; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            list = (ListView) current().findViewById(id);
        }
        return list;
    }
}
