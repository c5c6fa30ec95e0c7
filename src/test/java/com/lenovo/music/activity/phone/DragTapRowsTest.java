/*
 * Checks the phone lists whose rows carry a hidden action panel opened by the row's arrow. Each
 * test fills the fake media store and builds a list page. It then advances the main looper three
 * seconds so the delayed first load runs, and settles the store. A fixed 480x800 layout turns
 * adapter rows into child views to search. The panel's buttons are then pressed on the row found
 * and checked against the queue or the store.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A tap on a row's arrow opens its action panel, and the panel's buttons act on that row. */
@RunWith(RobolectricTestRunner.class)
public class DragTapRowsTest {

    /** The laid-out row of the list whose line1 reads title. */
    private static View row(ListView list, String title) {
        // Without a measure and layout pass the list has no children, so the search below would
        // find nothing and return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only laid-out children are searched, so a row that falls outside 800 pixels would also
        // give null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.line1);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void arrowOpensTheSongsPanelAndItsQueueButtonQueuesThatSong() throws Exception {
        // The queue is a singleton, kept from an earlier test's application.
        java.lang.reflect.Field q = QueueManager.class.getDeclaredField("instance");
        q.setAccessible(true);
        // The queue singleton may hold an earlier test's application, so it is cleared before the
        // service and page are built.
        q.set(null, null);
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        // The id returned for Beta is later compared with the queued entry's audio id.
        long beta = FakeMediaStore.addSong(cr, "Beta", "Bob", "Second");
        Robolectric.buildService(MusicService.class).create();
        LocalAllSongsActivity page = Robolectric.buildActivity(LocalAllSongsActivity.class).setup().get();
        // The first load waits for the app's load delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        FakeMediaStore.settle();

        View row = row((ListView) page.findViewById(R.id.local_list), "Beta");
        assertNotNull(row);
        View panel = row.findViewById(R.id.dtlv_menu);
        // Starts INVISIBLE rather than GONE, and the arrow must switch it to VISIBLE.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        row.findViewById(R.id.arrow_view).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu2).getVisibility());
        QueueManager queue = QueueManager.getInstance(page);
        // Cleared just before the tap, so a size of 1 can only come from the menu2 button.
        queue.clearQueue();
        row.findViewById(R.id.menu2).performClick();
        FakeMediaStore.settle();
        assertEquals(1, queue.getSize());
        assertEquals(beta, queue.getEntryAt(0).getAudioId());
    }

    @Test
    public void artistsPanelDeletesTheArtistsSongsOnceConfirmed() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        FakeMediaStore.addSong(cr, "Beta", "Bob", "Second");
        // Bob has two songs and Ann one, so deleting Bob's songs should leave only Alpha.
        FakeMediaStore.addSong(cr, "Gamma", "Bob", "Third");
        LocalArtistActivity page = Robolectric.buildActivity(LocalArtistActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        FakeMediaStore.settle();

        View row = row((ListView) page.findViewById(R.id.list), "Bob");
        row.findViewById(R.id.arrow_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.dtlv_menu).getVisibility());
        row.findViewById(R.id.menu4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeMediaStore.settle();
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Alpha", c.getString(0));
        c.close();
    }
}
