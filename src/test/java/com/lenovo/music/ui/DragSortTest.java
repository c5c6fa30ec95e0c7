/*
 * Opens the pad's real screens on an xlarge-land configuration with the sandbox authority
 * shadowed. Four fake songs are queued, and the queue popup is opened from the player screen. The
 * DragSortListView inside it is then driven with synthetic touches. Each result is checked twice:
 * in QueueManager's in-memory queue and in the queue table read in _order. Each test must call
 * openQueue first, since it resets the queue singleton and fills ids.
 */
package com.lenovo.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.pad.MediaPlayerActivity;
import com.lenovo.music.activity.pad.NavigationActivity;
import com.lenovo.music.activity.pad.ShadowSandboxAuthority;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.localsource.localdata.db.contract.QueueContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Dragging a row of the pad's queue window moves the song, and the queue table keeps the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = ShadowSandboxAuthority.class)
public class DragSortTest {

    /**
     * Audio ids of songs A to D in their starting queue order; order() turns row numbers into
     * these ids.
     */
    private long[] ids = new long[4];

    private DragSortListView openQueue() throws Exception {
        // Nulling the static instance field makes getInstance build a new QueueManager for this
        // test's application, not return one left by an earlier test.
        java.lang.reflect.Field q = QueueManager.class.getDeclaredField("instance");
        q.setAccessible(true);
        q.set(null, null);
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        String[] titles = {"A", "B", "C", "D"};
        for (int i = 0; i < titles.length; i++) {
            ids[i] = FakeMediaStore.addSong(cr, titles[i], "Ann", "First");
        }
        Robolectric.buildService(MusicService.class).create();
        FakeMediaStore.settle();
        QueueManager queue = QueueManager.getInstance(RuntimeEnvironment.getApplication());
        // Clearing before adding leaves exactly the four ids, in A-to-D order.
        queue.clearQueue();
        queue.addAudioIds(ids, false);
        FakeMediaStore.settle();
        Robolectric.buildActivity(NavigationActivity.class).setup();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        FakeMediaStore.settle();
        // Clicking the list icon opens the queue popup; the latest popup window's content view
        // holds the list.
        player.findViewById(R.id.mediaplay_list_iv).performClick();
        FakeMediaStore.settle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (DragSortListView) window.getContentView().findViewById(R.id.mediaplay_playlist);
    }

    private static List<Long> queueIds() {
        List<Long> out = new ArrayList<Long>();
        // Reads the order held in memory by QueueManager.
        for (MusicItem m : QueueManager.getInstance(RuntimeEnvironment.getApplication()).getQueue()) {
            out.add(m.getAudioId());
        }
        return out;
    }

    private static List<Long> storedIds() {
        List<Long> out = new ArrayList<Long>();
        // Sorting by _order ascending returns the persisted order whatever order the rows were
        // written in.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(QueueContract.CONTENT_URI,
                null, null, null, "_order asc");
        while (c.moveToNext()) {
            out.add(c.getLong(c.getColumnIndexOrThrow("audio_id")));
        }
        c.close();
        return out;
    }

    private static void touch(View v, int action, float x, float y) {
        // One event with the same down and event time at the current uptime; it is recycled after
        // dispatch so its object goes back to the pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lays the list out at a tablet's size (the popup's window is not laid out here). */
    private static void layout(DragSortListView list) {
        // Exact 800x1200 specs give every child a real size and position, so getChildAt and getTop
        // return usable values.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
    }

    /** Presses row from's drag handle, moves over row to (on its own row: a little down) and lets go. */
    private static void drag(DragSortListView list, int from, int to) {
        layout(list);
        View handle = list.getChildAt(from).findViewById(R.id.info_view);
        // x sits 5 px inside the handle's left edge. y is the handle's centre relative to its row,
        // so adding any row's top hits the same spot on that row. Example: from 1 to 1, row top
        // 100, y 40: press at 140, move and release at 170.
        float x = handle.getLeft() + 5;
        float y = handle.getTop() + handle.getHeight() / 2;
        float end = list.getChildAt(to).getTop() + y + (from == to ? 30 : 0);
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(from).getTop() + y);
        touch(list, MotionEvent.ACTION_MOVE, x, end);
        touch(list, MotionEvent.ACTION_UP, x, end);
        FakeMediaStore.settle();
    }

    private List<Long> order(int... rows) {
        List<Long> out = new ArrayList<Long>();
        for (int r : rows) {
            out.add(ids[r]);
        }
        return out;
    }

    @Test
    public void draggingASongUpMovesItAndTheQueueTableKeepsTheOrder() throws Exception {
        DragSortListView list = openQueue();
        // Moving the last row to the top pushes the other three down one place.
        drag(list, 3, 0);
        assertEquals(order(3, 0, 1, 2), queueIds());
        assertEquals(order(3, 0, 1, 2), storedIds());
    }

    @Test
    public void draggingDownShiftsTheRowsBetweenUpWhileADropOnItsOwnRowOrATapMovesNothing() throws Exception {
        DragSortListView list = openQueue();
        // Dragging A from row 0 to row 2 puts it after B and C, which each move up one: B, C, A,
        // D.
        drag(list, 0, 2);
        assertEquals(order(1, 2, 0, 3), queueIds());
        assertEquals(order(1, 2, 0, 3), storedIds());
        // A drop on its own row is expected to leave the stored order as it was.
        drag(list, 1, 1);
        assertEquals(order(1, 2, 0, 3), storedIds());

        // A tap on a row's handle is the list's item click: it plays that song.
        layout(list);
        // After the moves above, row 3 still holds D, so the tap should play ids[3].
        View row = list.getChildAt(3);
        View handle = row.findViewById(R.id.info_view);
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, handle.getLeft() + 5, y);
        touch(list, MotionEvent.ACTION_UP, handle.getLeft() + 5, y);
        // idleFor moves the main looper clock on by a second, so delayed posts run as well as ones
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FakeMediaStore.settle();
        assertEquals(ids[3], MusicProxy.getAudioId());
        assertEquals(order(1, 2, 0, 3), storedIds());
    }
}
