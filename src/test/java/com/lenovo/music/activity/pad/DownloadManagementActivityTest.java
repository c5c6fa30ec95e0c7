/*
 * Builds the tablet downloads screen with an empty fake media store and checks its two-tab pager,
 * whose titles carry counts of zero. It checks the empty view, whose click stores a navigation
 * item in the program's settings. It also checks that a library change during create alone does
 * not finish the activity, and that a download's progress is shown as a percentage. The tab
 * fragments and the downloading tab's adapter are private fields read by reflection.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The downloads screen has its two tabs with their counts; with nothing downloading it leads online. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DownloadManagementActivityTest {

    @Test
    public void tabsShowCountsAndTheEmptyListLeadsOnline() {
        FakeMediaStore.install();
        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class)
                .setup().get();
        FakeMediaStore.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.actionbar_viewPager);
        // Two pages: downloading first, downloaded second.
        assertEquals(2, pager.getAdapter().getCount());
        // Each title is the string resource formatted with a count of 0, since the store holds no
        // downloads.
        assertEquals(activity.getString(R.string.online_downloading_title, 0), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.online_downloaded_title, 0), pager.getAdapter().getPageTitle(1));

        View empty = activity.findViewById(R.id.down_nosong_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        activity.findViewById(R.id.down_nosong_view_lay).performClick();
        // The click stores 3 as the item to go to in the settings kept by MusicApp.
        assertEquals(3, MusicApp.getSettings().getGotoNavigationItem());
    }

    @Test
    public void aLibraryChangeRightAfterTheStartIsTakenQuietly() {
        FakeMediaStore.install();
        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class)
                .create().get();
        // The tabs have no views yet when the library changes.
        activity.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        FakeMediaStore.settle();
        // Passes as long as the change is handled without an exception and without finishing the
        // activity.
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void aLargeDownloadWithoutArtistShowsItsTitleAndProgress() {
        FakeMediaStore.install();
        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class)
                .setup().get();
        FakeMediaStore.settle();
        List<TabItemFragment> tabs = ReflectionHelpers.getField(activity, "tabFragments");
        // Index 0 is the downloading tab.
        DownloadingFragment downloading = (DownloadingFragment) tabs.get(0);
        // No artist extra is given, so the row must still show its title.
        downloading.onItemAdded(new Intent().putExtra("music_id", 7L).putExtra("title", "Song")
                .putExtra("bit_rate", "128"));
        downloading.onItemUpdated(new Intent().putExtra("music_id", 7L)
                .putExtra("current_bytes", 30000000).putExtra("total_bytes", 60000000));

        ListView list = (ListView) downloading.getView().findViewById(R.id.list_current_download);
        BaseAdapter adapter = ReflectionHelpers.getField(downloading, "adapter");
        // A null convert view makes the adapter build a fresh row for position 0.
        View row = adapter.getView(0, null, list);
        assertEquals("Song", ((TextView) row.findViewById(R.id.line1)).getText().toString());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
    }
}
