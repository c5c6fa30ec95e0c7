/*
 * Runs the tablet all-songs screen against the fake media store holding two songs. It checks that
 * the songs list shows exactly those titles and that the edit action shows the edit list and its
 * cancel button. It also checks that dismissing the settings popup directly leaves no receiver for
 * its action and deselects the settings button. Each test settles the store after setup, so the
 * query threads have answered before any view is read.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local library tabs list what the media store holds, and the edit action swaps the songs tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AllSongsActivityTest {

    @Before
    public void songs() {
        // Installed before the songs are added, so the inserts go to this store.
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        FakeMediaStore.addSong(cr, "Beta", "Bob", "Second");
        // The songs list is queried only once the first scan has cleared this flag.
        MusicApp.initialized = false;
    }

    /**
     * Settling the store also idles the main looper, so the cursors and posted UI work arrive.
     */
    private static void idle() {
        FakeMediaStore.settle();
    }

    private static String[] titles(ListView list) {
        ListAdapter a = list.getAdapter();
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // Only cursor rows are read; any other item, such as a header, is skipped.
            if (item instanceof android.database.Cursor) {
                android.database.Cursor c = (android.database.Cursor) item;
                // Read by column name, which throws if the cursor's projection lacks a title.
                out.add(c.getString(c.getColumnIndexOrThrow("title")));
            }
        }
        return out.toArray(new String[0]);
    }

    @Test
    public void songsTabListsTheStoreAndEditSwapsIt() {
        AllSongsActivity activity = Robolectric.buildActivity(AllSongsActivity.class).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.detailed_songs_listview);
        String[] t = titles(list);
        // Exactly two rows, with the titles printed if the count differs.
        assertEquals(java.util.Arrays.toString(t), 2, t.length);
        // Order is not checked, only that both titles are there.
        assertTrue(java.util.Arrays.asList(t).containsAll(java.util.Arrays.asList("Alpha", "Beta")));

        View edit = activity.findViewById(R.id.actionbar_menu_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.actionbar_viewPager);
        // Editing keeps the pager on its first tab.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.detailed_songs_edit_listview) != null);
        // The cancel button appears only once the edit mode is on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar_menu_cacel_edit).getVisibility());
    }

    @Test
    public void settingsPopupClosedFromOutsideUnregistersItsReceiver() {
        AllSongsActivity activity = Robolectric.buildActivity(AllSongsActivity.class).setup().get();
        idle();
        View settings = activity.findViewById(R.id.actionbar_menu_settings);
        // The click opens the popup, which is then found as the latest one the application shadow
        // saw.
        settings.performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // A touch outside the popup dismisses it without going through the action bar.
        popup.dismiss();
        // Once dismissed, nothing may still listen for the settings action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new android.content.Intent("com.lenovo.music.setting_action")));
        assertFalse(settings.isSelected());
    }
}
