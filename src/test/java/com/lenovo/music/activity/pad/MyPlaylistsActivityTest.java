/*
 * Checks the tablet playlists grid against a fake media store. Each test installs the store,
 * inserts playlists through the content resolver (one test also adds a song and a member row),
 * builds MyPlaylistsActivity and reads the grid's cells through its adapter. The cell loops stop
 * one short of getCount(), because the last position is the create cell and not a playlist. The
 * tests cover opening a playlist's popup and playing its song, the single love playlist after
 * start, renaming through the edit dialog, and how recycled cells look in edit mode.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The playlists grid shows the store's playlists; a tap opens the playlist's songs, a song's row plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MyPlaylistsActivityTest {

    /**
     * Delegates to the fake store's settle; called after each action whose effects the next
     * assertion reads.
     */
    private static void idle() {
        FakeMediaStore.settle();
    }

    @Test
    public void gridShowsPlaylistsAndOpensOne() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long song = FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        ContentValues v = new ContentValues();
        v.put("name", "Road");
        v.put("_data", "/sdcard/Road");
        // The returned URI ends in the new playlist's id. The member insert below parses that id
        // back out to build the playlist's members URI.
        Uri list = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        ContentValues m = new ContentValues();
        // audio_id ties the member row to the song added above.
        m.put("audio_id", song);
        cr.insert(MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(list.getLastPathSegment())), m);

        MyPlaylistsActivity activity = Robolectric.buildActivity(MyPlaylistsActivity.class).setup().get();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.grid_list_view);
        ListAdapter adapter = grid.getAdapter();
        int road = -1;
        // Collects every title seen, so a failed lookup reports what the grid did show.
        StringBuilder seen = new StringBuilder();
        // The last adapter position is the create cell (see the edit-mode test), so it is left out
        // of the search.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            TextView title = (TextView) adapter.getView(i, null, grid).findViewById(R.id.TextViewline1);
            seen.append(title.getText()).append(';');
            if ("Road".contentEquals(title.getText())) {
                road = i;
            }
        }
        assertTrue("no Road among " + seen, road >= 0);

        // The Road index is passed as both position and id; the tap must open the detailed popup.
        grid.performItemClick(adapter.getView(road, null, grid), road, road);
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window instanceof LocalDetailedInfoWindow);

        // The window lists the playlist's song; a tap on its row plays it.
        android.widget.ListView songs =
                (android.widget.ListView) window.getContentView().findViewById(R.id.detailed_listview);
        // The list has header rows, so the first song sits at the header count. The wrapped
        // adapter's count, 1, leaves the headers out.
        int row = songs.getHeaderViewsCount();
        assertEquals(1, ((android.widget.HeaderViewListAdapter) songs.getAdapter()).getWrappedAdapter().getCount());
        TextView name = (TextView) songs.getAdapter().getView(row, null, songs)
                .findViewById(R.id.songlist_song_name_text);
        assertEquals("Alpha", name.getText().toString());
        // The music service is created only here, just before the tap that plays the song.
        Robolectric.buildService(MusicService.class).create();
        songs.performItemClick(songs.getAdapter().getView(row, null, songs), row, row);
        idle();
        // The current title read from QueueManager shows that the tap queued Alpha and made it
        // current.
        assertEquals("Alpha", QueueManager.getInstance(activity).getCurrentTitle());
    }

    /** The app's own start and the store's install, at once as the tablet's start has them, leave one love playlist. */
    @Test
    public void startLeavesOneLovePlaylist() {
        FakeMediaStore.install();
        MyPlaylistsActivity activity = Robolectric.buildActivity(MyPlaylistsActivity.class).setup().get();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.grid_list_view);
        int loved = 0;
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.TextViewline1);
            // Counts the cells titled "My favourites"; the assertion below requires exactly one.
            loved += "My favourites".contentEquals(title.getText()) ? 1 : 0;
        }
        assertEquals(1, loved);
    }

    @Test
    public void editOnAPlaylistRenamesIt() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("name", "Road");
        // The playlist id is parsed from the inserted URI's last segment and used to read the row
        // back after the rename.
        long road = Long.parseLong(cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
        MyPlaylistsActivity activity = Robolectric.buildActivity(MyPlaylistsActivity.class).setup().get();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.grid_list_view);
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            // Only the Road cell's edit button is clicked. The dialog it opens is fetched below as
            // the latest dialog.
            if ("Road".contentEquals(((TextView) cell.findViewById(R.id.TextViewline1)).getText())) {
                cell.findViewById(R.id.list_item_edit).performClick();
            }
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_edittext)).setText("Rainy Days");
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
        // Reads the name column of the Road row by its id, to confirm the text typed into the
        // dialog was saved.
        android.database.Cursor c = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {"name"},
                "_id=" + road, null, null);
        c.moveToFirst();
        assertEquals("Rainy Days", c.getString(0));
        c.close();
    }

    /** In edit mode a recycled cell shows the playlist's title, and the love playlist offers no delete or rename. */
    @Test
    public void editModeCellsKeepTheirTitlesAndSpareTheLovePlaylist() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("name", "Road");
        cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        MyPlaylistsActivity activity = Robolectric.buildActivity(MyPlaylistsActivity.class).setup().get();
        // After settling, edit mode is started through the activity's private actionBarCallback
        // field, read by reflection, so the cells below are built in edit mode.
        idle();
        ((ActionBarCallback) org.robolectric.util.ReflectionHelpers.getField(activity, "actionBarCallback"))
                .startEditMode();
        GridView grid = (GridView) activity.findViewById(R.id.grid_list_view);
        ListAdapter adapter = grid.getAdapter();
        int road = -1;
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if ("Road".contentEquals(((TextView) adapter.getView(i, null, grid).findViewById(R.id.TextViewline1)).getText())) {
                road = i;
            }
        }
        // The last position is the create cell. Its view is passed as convertView for Road's
        // position, so a recycled create cell must still show Road's title and icon.
        android.view.View createCell = adapter.getView(adapter.getCount() - 1, null, grid);
        android.view.View cell = adapter.getView(road, createCell, grid);
        assertEquals(android.view.View.VISIBLE, cell.findViewById(R.id.TextViewline1).getVisibility());
        assertEquals(android.view.View.VISIBLE, cell.findViewById(R.id.list_item_icon).getVisibility());

        // The love playlist is first; it takes over the cell that showed Road's buttons.
        cell = adapter.getView(0, cell, grid);
        // Position 0 is the love playlist, built into the cell that last showed Road. Its delete
        // and edit buttons must be hidden.
        assertEquals("My favourites", ((TextView) cell.findViewById(R.id.TextViewline1)).getText().toString());
        assertEquals(android.view.View.GONE, cell.findViewById(R.id.list_item_delete).getVisibility());
        assertEquals(android.view.View.GONE, cell.findViewById(R.id.list_item_edit).getVisibility());
    }
}
