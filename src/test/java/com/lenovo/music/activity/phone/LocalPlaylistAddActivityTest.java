/*
 * Two tests for LocalPlaylistAddActivity. In the first, a song checked on LocalEditActivity leads
 * the add button to start the add page for a result; the test builds that page from the captured
 * intent, taps the Road row, checks that the playlist gained the song and the page finished with
 * RESULT_OK, then hands that result back to the edit page, which shows a toast naming Road and
 * finishes. In the second, the page is opened directly with a song_ids extra over 30 playlists,
 * scrolled to the end, and its header row is used to make a new playlist, which must then hold the
 * song.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Songs checked on the edit page are added to a chosen playlist, and the result goes back to the edit page. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistAddActivityTest {

    @Test
    public void checkedSongGoesIntoTheChosenPlaylistAndTheCallerIsTold() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        ContentValues list = new ContentValues();
        list.put(MediaStore.Audio.Playlists.NAME, "Road");
        long road = ContentUris.parseId(cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, list));

        LocalEditActivity edit = Robolectric.buildActivity(LocalEditActivity.class).setup().get();
        // The edit page's song list must be loaded before row 0 can be checked.
        FakeMediaStore.settle();
        ListView songs = (ListView) edit.findViewById(R.id.list);
        songs.setItemChecked(0, true);
        edit.findViewById(R.id.edit_add).performClick();
        // The captured intent carries what the add page needs to know which songs were checked.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();

        LocalPlaylistAddActivity add = Robolectric.buildActivity(LocalPlaylistAddActivity.class, asked.intent)
                .setup().get();
        FakeMediaStore.settle();
        ListView lists = add.getListView();
        int row = -1;
        // The search starts at 1 because position 0 is the header row that makes a new playlist.
        for (int i = 1; i < lists.getCount(); i++) {
            if (lists.getItemIdAtPosition(i) == road) {
                row = i;
            }
        }
        assertTrue(row > 0);
        // Road's id is passed as the row id, as a real item click would pass it.
        lists.performItemClick(lists.getAdapter().getView(row, null, lists), row, road);
        FakeMediaStore.settle();
        // Three seconds of looper time let the page's delayed work, including its finish, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Cursor members = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", road),
                new String[] { "title" }, null, null, null);
        assertEquals(1, members.getCount());
        members.close();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Hands the add page's result intent to the edit page as its activity result.
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Road"));
        assertTrue(edit.isFinishing());
    }

    /** After the playlists are scrolled, a new playlist made from the header takes the song. */
    @Test
    public void newPlaylistMadeFromTheHeaderAfterAScrollTakesTheSong() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long alpha = FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        // Thirty playlists make the list taller than the 800 px laid out below, so it can scroll.
        for (int i = 1; i <= 30; i++) {
            ContentValues list = new ContentValues();
            list.put(MediaStore.Audio.Playlists.NAME, "List " + i);
            cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, list);
        }
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                LocalPlaylistAddActivity.class).putExtra("song_ids", new long[] { alpha });
        LocalPlaylistAddActivity add = Robolectric.buildActivity(LocalPlaylistAddActivity.class, intent)
                .setup().get();
        FakeMediaStore.settle();
        ListView lists = add.getListView();
        // Selecting the last row, then measuring and laying out, scrolls the list; a first visible
        // position above 0 confirms it.
        lists.setSelection(lists.getCount() - 1);
        lists.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        lists.layout(0, 0, 480, 800);
        assertTrue(lists.getFirstVisiblePosition() > 0);

        // The header view is clicked directly even though it is scrolled out of sight; the dialog
        // is confirmed with its default name.
        lists.getAdapter().getView(0, null, lists).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        FakeMediaStore.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The new playlist is the one whose name doesn't match 'List %'; the loop keeps the last
        // such id, and id stays -1 if there is none.
        Cursor made = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "name NOT LIKE 'List %'", null, null);
        long id = -1;
        while (made.moveToNext()) {
            id = made.getLong(0);
        }
        made.close();
        Cursor members = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[] { "title" }, null, null, null);
        assertEquals(1, members.getCount());
        members.close();
    }
}
