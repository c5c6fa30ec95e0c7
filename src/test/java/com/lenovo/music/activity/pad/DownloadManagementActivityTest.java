package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.online_downloading_title, 0), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.online_downloaded_title, 0), pager.getAdapter().getPageTitle(1));

        View empty = activity.findViewById(R.id.down_nosong_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        activity.findViewById(R.id.down_nosong_view_lay).performClick();
        assertEquals(3, MusicApp.getSettings().getGotoNavigationItem());
    }
}
