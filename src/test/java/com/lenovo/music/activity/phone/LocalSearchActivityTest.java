/*
 * Tests the local search page against a fake media store seeded with three songs, typing keywords
 * into the search box and checking the result list, the empty tip and the cleared state. Each
 * keyword is followed by settle(), because the page's results arrive through posted work rather
 * than during setText.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local search page: typing a keyword lists the songs whose title, artist or album match. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {

    /**
     * Alternates ten rounds of idling the main looper with 30 ms real sleeps, about 300 ms in all,
     * so work running off the main thread can finish and post its results. A last idle runs
     * whatever was posted during the final sleep.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Rethrown unchecked so settle and its callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordListsMatchesAndAMissShowsTheEmptyTip() {
        // Installed before any song is added and before the page is built, so both the inserts and
        // the page's queries go to the fake store.
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "/sdcard/Music/a.mp3", "Blue Moon", "Alice", "Nights");
        FakeMediaStore.addSong(cr, "/sdcard/Music/b.mp3", "Red Sun", "Bob", "Days");
        FakeMediaStore.addSong(cr, "/sdcard/Music/c.mp3", "Green Field", "Moony", "Fields");

        LocalSearchActivity page = Robolectric.buildActivity(LocalSearchActivity.class).setup().get();
        EditText edit = (EditText) page.findViewById(R.id.search_edit);
        ListView list = (ListView) page.findViewById(R.id.list);
        TextView empty = (TextView) page.findViewById(R.id.empty_view);

        // The lowercase keyword still finds the capitalised title and artist, so the assertion
        // below relies on matching that ignores case.
        edit.setText("moon");
        settle();
        // Title "Blue Moon" and artist "Moony" match, "Red Sun" does not.
        assertEquals(2, list.getAdapter().getCount());

        edit.setText("nothing here");
        settle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The tip quotes the keyword that found nothing.
        assertTrue(empty.getText().toString().contains("nothing here"));

        // An empty keyword clears the list without a tip.
        edit.setText("");
        settle();
        // An empty keyword removes the adapter entirely instead of leaving an empty one.
        assertEquals(null, list.getAdapter());
        assertEquals("", empty.getText().toString());
    }
}
