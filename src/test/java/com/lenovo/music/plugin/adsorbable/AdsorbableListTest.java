/*
 * Opens the main screen with twelve playlists in the fake media store, so that the first page's
 * AdsorbableListView has enough rows to scroll. The tests move the list with setSelectionFromTop
 * on its inner list and send real touch events. The floating copies of the sign-in and counts rows
 * stay hidden while the head is in view. Once the head has scrolled up to its last 10 pixels, the
 * copies show stacked at the top, the head's own counts row hides, and a tap on the pinned counts
 * row opens the local songs page. The second test checks that scrolling back restores the head's
 * rows, that a pull stretches the banner until release, and that a row arrow opens its panel.
 */
package com.lenovo.music.plugin.adsorbable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.phone.LocalAllSongsActivity;
import com.lenovo.music.activity.phone.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The first page's list (MyMusicActivity): the sign-in row and the counts row of its head stay
 * pinned at the top once scrolled up to it, and the pinned copies act like the head's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class AdsorbableListTest {

    /**
     * Kept so each test can see which page the main screen's local activity manager is showing
     * after a tap.
     */
    private MainActivity main;

    /** The first page, with enough playlists for its list to scroll. */
    private AdsorbableListView open() {
        com.lenovo.music.LocalLibrarySingletons.reset();
        FakeMediaStore.install();
        // Twelve playlist rows below the head give the list enough height to scroll past the head.
        for (int i = 0; i < 12; i++) {
            ContentValues v = new ContentValues();
            v.put("name", "List" + i);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the page's delayed loading run, before the fake store
        // settles its queries.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        FakeMediaStore.settle();
        return (AdsorbableListView) main.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.mymusic_online_list);
    }

    /**
     * Down and event time are the same instant. The event goes through dispatchTouchEvent, so the
     * view's own interception and child routing run, and the event is recycled after delivery.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Scrolls the list so that the given row's top is y pixels from the list's top. */
    private static void scrollTo(AdsorbableListView list, int position, int y) {
        // A negative y puts the row's top above the list's top by that many pixels.
        list.getInnerList().setSelectionFromTop(position, y);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scrolledUpRowsStayPinnedAndAPinnedCountOpensTheLocalSongs() {
        AdsorbableListView list = open();
        View login = list.findFloatViewById(R.id.login_view);
        View counts = list.findFloatViewById(R.id.mymusic_select_layout);
        assertEquals(View.INVISIBLE, login.getVisibility());
        assertEquals(View.INVISIBLE, counts.getVisibility());

        // The head's last 10 pixels still show.
        View head = list.getInnerList().getChildAt(0);
        // With a 300-pixel head, y is -290: the head's top sits at -290, and only its bottom 10
        // pixels remain inside the list.
        scrollTo(list, 0, 10 - head.getHeight());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, counts.getVisibility());
        assertEquals(View.INVISIBLE, list.findHeaderViewById(R.id.mymusic_select_layout).getVisibility());
        // Pinned one under the other at the top of the list.
        assertEquals(0, login.getTop());
        assertEquals(login.getBottom(), counts.getTop());

        // The vertical middle of the pinned counts row; with a top of 60 and a height of 50, the
        // tap lands at y 85.
        float y = counts.getTop() + counts.getHeight() / 2;
        // The tap goes to the outer list, so only its pinned copy, not the hidden head row, can
        // take it.
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        // One second of looper time lets the click switch the local activity manager to the songs
        // page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalAllSongsActivity);
    }

    @Test
    public void backAtTheTopTheHeadShowsItsOwnRowsAPullStretchesTheBannerAndArrowsOpenRows() {
        AdsorbableListView list = open();
        // Scrolling away first makes the floating rows show, so scrolling back checks that they
        // hide again.
        scrollTo(list, 4, 0);
        scrollTo(list, 0, 0);
        assertEquals(View.INVISIBLE, list.findFloatViewById(R.id.mymusic_select_layout).getVisibility());
        assertEquals(View.VISIBLE, list.findHeaderViewById(R.id.mymusic_select_layout).getVisibility());

        View banner = list.findHeaderViewById(R.id.mymusic_top_big_bg);
        int height = banner.getHeight();
        // A pull that starts on the banner.
        touch(list.getInnerList(), MotionEvent.ACTION_DOWN, 10, 40);
        touch(list.getInnerList(), MotionEvent.ACTION_MOVE, 10, 80);
        assertTrue(banner.getLayoutParams().height > height);
        touch(list.getInnerList(), MotionEvent.ACTION_UP, 10, 80);
        // Idling lets the banner return to its recorded height after the release.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(height, banner.getLayoutParams().height);

        // A playlist row's arrow opens its action panel through the inner list.
        scrollTo(list, 3, 0);
        View row = null;
        for (int i = 0; row == null && i < list.getInnerList().getChildCount(); i++) {
            View panel = list.getInnerList().getChildAt(i).findViewById(R.id.dtlv_menu);
            row = panel == null ? null : list.getInnerList().getChildAt(i);
        }
        row.findViewById(R.id.arrow_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.dtlv_menu).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu_play_all).getVisibility());
    }
}
