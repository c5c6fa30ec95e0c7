/*
 * The @Before method builds a fake store with Alpha and Beta, makes a Road playlist holding both
 * in play order, creates MusicService and opens LocalPlaylistViewActivity with the playlist's id
 * and name as extras. Both tests share the page, its list and Beta's id: one checks the title, the
 * rows and that a tap plays from the tapped song; the other lays the list out, opens the first
 * row's menu and removes that song.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A playlist's page lists its songs, a tap plays the playlist from that song, and a row's remove
 * item takes the song out of the playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistViewActivityTest {

    /**
     * Beta's id, expected to be playing after row 1 is tapped.
     */
    private long beta;
    private LocalPlaylistViewActivity page;
    private ListView rows;

    @Before
    public void openRoad() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long alpha = FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        beta = FakeMediaStore.addSong(cr, "Beta", "Bob", "Second");
        ContentValues list = new ContentValues();
        list.put(MediaStore.Audio.Playlists.NAME, "Road");
        long road = ContentUris.parseId(cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, list));
        long[] members = { alpha, beta };
        for (int i = 0; i < members.length; i++) {
            ContentValues m = new ContentValues();
            m.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, members[i]);
            // Play orders 0 and 1 fix the rows as Alpha then Beta.
            m.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            cr.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", road), m);
        }
        Robolectric.buildService(MusicService.class).create();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), LocalPlaylistViewActivity.class)
                .putExtra("playlist_id", road).putExtra("playlist_name", "Road");
        page = Robolectric.buildActivity(LocalPlaylistViewActivity.class, open).setup().get();
        // The playlist's songs must be loaded before the list is read.
        FakeMediaStore.settle();
        rows = (ListView) page.findViewById(R.id.list);
    }

    @Test
    public void listsThePlaylistsSongsAndATapPlaysFromIt() {
        assertEquals("Road", ((TextView) page.findViewById(R.id.action_bar_title_text)).getText().toString());
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.line1)).getText().toString());
        assertEquals("Ann", ((TextView) first.findViewById(R.id.line2)).getText().toString());

        // Row 1 is Beta, so after the tap MusicProxy must report Beta's id.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        FakeMediaStore.settle();
        assertEquals(beta, MusicProxy.getAudioId());
    }

    @Test
    public void aRowsRemoveItemTakesTheSongOutOfThePlaylist() {
        // Layout at 480 x 800 gives the list real child rows, so getChildAt(0) returns Alpha's row
        // with its arrow and menu views.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View first = rows.getChildAt(0);
        // The arrow opens the row's menu, and menu5 is the remove item.
        first.findViewById(R.id.arrow_view).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.menu5).getVisibility());
        first.findViewById(R.id.menu5).performClick();
        FakeMediaStore.settle();

        // Only Beta is left in the playlist.
        assertEquals(1, rows.getAdapter().getCount());
        View left = rows.getAdapter().getView(0, null, rows);
        assertEquals("Beta", ((TextView) left.findViewById(R.id.line1)).getText().toString());
    }
}
