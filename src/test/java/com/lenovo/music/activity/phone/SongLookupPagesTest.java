/*
 * Each test begins with playback and online singletons reset, a catalogue server started for the
 * phone, and a MainActivity. The favourite test passes two catalogue songs to MySongDetailActivity
 * in a Bundle, taps one and polls MusicProxy until that track plays. The history tests store
 * SongEntry records through PlayHistoryUtils first, then open AudioFPActivity with ACTION_PICK.
 * They press its gallery, add and delete controls and check QueueManager and the stored history.
 * tearDown clears the SSLHttpClient API host property, stops the server and resets the online
 * singletons again.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.music.R;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.entry.SongEntry;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.utils.PlayHistoryUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import com.lenovo.music.CatalogueServer;

import stubs.baiduapi.ApiServer;

/**
 * The pages that look songs up in the catalogue: the favourite songs, and song recognition with
 * its history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class SongLookupPagesTest {

    /**
     * The server and the activity are created again for each test by setUp; the server is stopped
     * in tearDown.
     */
    private ApiServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Both resets run before anything is built, so playback or online state left by an earlier
        // test does not carry into this one.
        Singletons.resetPlayback();
        Singletons.resetOnline();
        app = RuntimeEnvironment.getApplication();
        server = CatalogueServer.startWithPhone(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
        Singletons.resetOnline();
    }

    /**
     * Checks the condition and, while it is false, runs the main looper for 20 ms of simulated
     * time, then sleeps 10 ms of real time. This lets posted messages and other threads both make
     * progress. After 10 seconds of real time it returns without failing and leaves the reporting
     * to the caller's asserts. Given a condition that is never true, it simply pumps for the whole
     * 10 seconds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static LeServerSongEntity song(String id, String title, String artist) {
        LeServerSongEntity s = new LeServerSongEntity();
        s.setId(id);
        s.setTitle(title);
        s.setArtist(artist);
        s.setBitRate("128");
        return s;
    }

    @Test
    public void favouriteSongsAreListedAndATapPlaysOne() throws Exception {
        ArrayList<LeServerSongEntity> songs = new ArrayList<LeServerSongEntity>();
        songs.add(song("104", "River Letter", "Mei Han"));
        songs.add(song("101", "Last Ferry", "Lin Qiao"));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("songs", songs);
        // The page is replaced rather than pushed, and the check below waits until
        // LocalActivityManager's current activity really is the detail page before its list is
        // read.
        main.replacePage(MusicPageType.MY_SONG_DETAIL, extras);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MySongDetailActivity);
        final ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
        // The adapter counts headers and footers as well as songs, so data rows start at the
        // header count. With one header and one footer, a count of 4 leaves the 2 songs asserted
        // below.
        final int first = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        android.view.View row = list.getAdapter().getView(first, null, list);
        // The first data row shows the song that was added second, so the page does not keep the
        // bundle's order.
        assertEquals("Last Ferry", ((TextView) row.findViewById(R.id.line1)).getText().toString());

        // Position first + 1 is the second data row, the other song, which is the track the wait
        // below expects to be playing.
        list.performItemClick(row, first + 1, 0);
        // Runs one second of simulated time so work the click posted to the main looper is carried
        // out before the animation is ended by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing draws the icon's flight to the play bar here: end it as it would end.
        ((MainActivity.AnimationEndListener) org.robolectric.util.ReflectionHelpers.getField(main,
                "animationEndListener")).onAnimationEnd();
        // The wait needs both conditions, so a different track that happens to be playing does not
        // end it early.
        waitFor(() -> MusicProxy.isPlaying() && "River Letter".equals(MusicProxy.getTrackName()));
        assertEquals("River Letter", MusicProxy.getTrackName());
    }

    @Test
    public void recognitionHistoryShowsAndItsButtonsAct() throws Exception {
        SongEntry found = new SongEntry();
        found.setAudioId(101);
        found.setTrackName("Last Ferry");
        found.setArtistName("Lin Qiao");
        found.setAlbumName("Harbour");
        // The history is stored before the page is built, so the entry already exists when the
        // page sets itself up.
        PlayHistoryUtils.addHistory(app, found);
        Intent open = new Intent(Intent.ACTION_PICK).setClass(app, AudioFPActivity.class);
        AudioFPActivity page = Robolectric.buildActivity(AudioFPActivity.class, open).setup().get();
        // A condition that is never true runs waitFor for its full 10 seconds, giving the page
        // time to load its history before the gallery is read.
        waitFor(() -> false);
        android.widget.Gallery history = (android.widget.Gallery) page.findViewById(R.id.gallery_history);
        assertEquals(1, history.getAdapter().getCount());
        android.view.View item = history.getAdapter().getView(0, null, history);
        assertEquals("Last Ferry", ((TextView) item.findViewById(R.id.title)).getText().toString());

        // The recognizer stand-in answers with a network error: the page goes back to waiting.
        page.findViewById(R.id.fp_control_btn).performClick();
        // Again waits the full 10 seconds so the failed recognition attempt can finish and update
        // the prompt.
        waitFor(() -> false);
        assertEquals(page.getString(R.string.fp_start_fp_failed),
                ((TextView) page.findViewById(R.id.fp_prompt)).getText().toString());

        // The add button puts the selected song at the end of the play queue.
        final com.lenovo.music.business.manager.QueueManager queue =
                com.lenovo.music.business.manager.QueueManager.getInstance(page);
        // Emptying the queue first means a size of 1 after the click can only be the added song.
        queue.clearQueue();
        page.findViewById(R.id.add_icon).performClick();
        waitFor(() -> queue.getSize() == 1);
        // 101 is the audio id of the stored history entry, so the queue received the gallery's
        // selected song.
        assertEquals(101, queue.getEntryAt(0).getAudioId());

        // The two checks read different sources: stored history is empty right after the click,
        // while the gallery's adapter still reports its one item.
        page.findViewById(R.id.delete_icon).performClick();
        assertEquals(0, PlayHistoryUtils.getPlayHistory(app).size());
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void deletingTheLastHistoryEntryLeavesTheOtherSelected() throws Exception {
        // Each pair is an audio id, parsed to a long below, and a track name. The shared artist
        // and album differ in nothing.
        String[][] songs = {{"101", "Last Ferry"}, {"104", "River Letter"}};
        for (String[] s : songs) {
            SongEntry e = new SongEntry();
            e.setAudioId(Long.parseLong(s[0]));
            e.setTrackName(s[1]);
            e.setArtistName("Lin Qiao");
            e.setAlbumName("Harbour");
            PlayHistoryUtils.addHistory(app, e);
        }
        Intent open = new Intent(Intent.ACTION_PICK).setClass(app, AudioFPActivity.class);
        AudioFPActivity page = Robolectric.buildActivity(AudioFPActivity.class, open).setup().get();
        waitFor(() -> false);
        android.widget.Gallery history = (android.widget.Gallery) page.findViewById(R.id.gallery_history);
        assertEquals(2, history.getAdapter().getCount());
        // The test does not fix the gallery's order, so it records the title at position 0 and
        // uses it at the end to choose the expected id.
        String first = ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.title))
                .getText().toString();

        // The last entry is deleted; the one left stays selected, and the add button queues it.
        history.setSelection(1);
        page.findViewById(R.id.delete_icon).performClick();
        assertEquals(1, history.getAdapter().getCount());
        // The remaining entry moves to position 0 and must be the selected one.
        assertEquals(0, history.getSelectedItemPosition());
        final com.lenovo.music.business.manager.QueueManager queue =
                com.lenovo.music.business.manager.QueueManager.getInstance(page);
        queue.clearQueue();
        page.findViewById(R.id.add_icon).performClick();
        waitFor(() -> queue.getSize() == 1);
        assertEquals(1, queue.getSize());
        // The survivor is the entry first shown at position 0. If that was "Last Ferry", 101 is
        // expected; otherwise 104.
        assertEquals("Last Ferry".equals(first) ? 101 : 104, queue.getEntryAt(0).getAudioId());
    }
}
