/*
 * Robolectric tests, each building one shared view directly in a fresh bare Activity and driving
 * it through its listeners, adapters or raw touch events. Views that need sizes go through show(),
 * which sets them as content and lays them out at 480x800 before idling the main looper. Animated
 * views are given time with idleFor so their posted frames run before the checks.
 */
package com.lenovo.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.CursorSlideExpandableListAdapter;
import com.lenovo.music.activity.MusicSectionIndexer;
import com.lenovo.music.plugin.sm.SlidingMenu;
import com.lenovo.music.ui.phone.MenuHorizontalScrollView;
import com.lenovo.music.ui.phone.ScrollCallback;
import com.lenovo.music.utils.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The list, grid, dialog, drag-sort, letter index and sliding menu views the screens share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedViewsTest {

    /**
     * A new bare Activity from setUp before each test; it only hosts the views under test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures and lays the view out by hand so children have sizes and positions the tests read,
     * then runs work the layout posted.
     */
    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns "song 0" up to "song n-1"; n of 0 gives an empty list.
     */
    private static List<String> items(int n) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            list.add("song " + i);
        }
        return list;
    }

    @Test
    public void listAsksForTheNextPageAtItsEnd() {
        XListView list = new XListView(activity);
        final int[] loads = {0};
        list.setXListViewListener(new XListView.XListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items(3)));
        list.setPullLoadEnable(true);
        show(list);
        // All rows fit, so the end is reached: one page is asked for, and no second one while it loads.
        list.onScroll(list, 0, 3, 3);
        list.onScroll(list, 0, 3, 4);
        assertEquals(1, loads[0]);
        // While a page loads, one footer view is attached; stopLoadMore takes it off.
        assertEquals(1, list.getFooterViewsCount());
        list.stopLoadMore();
        assertEquals(0, list.getFooterViewsCount());
        list.setPullLoadEnable(false);
        // With loading turned off, reaching the end again asks for nothing.
        list.onScroll(list, 0, 3, 3);
        assertEquals(1, loads[0]);
    }

    @Test
    public void gridRowsReportTheItemTapped() {
        GridAdapter<BaseAdapter> grid = new GridAdapter<BaseAdapter>(activity,
                new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items(7)));
        // Seven items in three columns make ceil(7/3) = 3 rows: 0-2, 3-5 and 6.
        grid.setColumnCount(3);
        assertEquals(3, grid.getCount());
        final int[] clicked = {-1, -1};
        grid.setItemClickListener(new GridAdapter.ItemClickListener() {
            public void onItemClick(int row, int realPosition) {
                clicked[0] = row;
                clicked[1] = realPosition;
            }
        });
        // Row 2 holds only item 6 in its first cell. The unused cells are INVISIBLE rather than
        // GONE, so they keep their width.
        LinearLayout row = (LinearLayout) grid.getView(2, null, new FrameLayout(activity));
        assertEquals("song 6", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
        row.getChildAt(0).performClick();
        // The listener gets the row and the item's real position, 2 * 3 + 0 = 6; getItem takes
        // real positions, so 4 is "song 4".
        assertEquals(2, clicked[0]);
        assertEquals(6, clicked[1]);
        assertEquals("song 4", grid.getItem(4));
    }

    @Test
    public void cursorRowOpensItsToolbarFromTheMoreButton() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new Object[] {1});
        CursorSlideExpandableListAdapter adapter = new CursorSlideExpandableListAdapter(activity,
                R.layout.list_item_for_double_line_mysongs, cursor) {
            public View getMoreButton(View row) {
                return row.findViewById(R.id.arrow_view);
            }

            public View getItemToolbar(View row) {
                return row.findViewById(R.id.menu9);
            }
        };
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(View.GONE, row.findViewById(R.id.menu9).getVisibility());
        row.findViewById(R.id.arrow_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu9).getVisibility());
    }

    @Test
    public void dialogButtonsCallTheirListeners() {
        final int[] which = {0};
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(activity)
                .setTitle("Delete")
                .setMessage("Delete the song?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        which[0] = w;
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void musicDialogShowsItsView() {
        TextView text = new TextView(activity);
        // The view passed last is expected to be visible once the dialog shows.
        MusicDialog dialog = new MusicDialog(activity, null, text);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.isShown());
    }

    private static MotionEvent touch(int action, float x, float y, long time) {
        // Down time is fixed at 0 and only the event time varies, so the controller sees one
        // gesture at times 0, 10 and 20.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void draggingARowByItsHandleMovesIt() {
        DragSortListView list = new DragSortListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items(5)));
        final int[] moved = {-1, -1};
        final int[] removed = {-1};
        list.setDropListener(new DragSortListView.DropListener() {
            public void drop(int from, int to) {
                moved[0] = from;
                moved[1] = to;
            }
        });
        list.setRemoveListener(new DragSortListView.RemoveListener() {
            public void remove(int which) {
                removed[0] = which;
            }
        });
        // The controller is both the float view manager and the touch listener, so it gets the
        // touches and builds the dragged row.
        DragSortController controller = new DragSortController(list);
        controller.setRemoveEnabled(true);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        show(list);
        int rowHeight = list.getChildAt(0).getHeight();
        // The press stays the list's (a tap is an item click) until the finger moves.
        assertFalse(controller.onTouch(list, touch(MotionEvent.ACTION_DOWN, 10, rowHeight / 2, 0)));
        // From the centre of row 0 to the centre of row 3, so drop(0, 3) is expected.
        controller.onTouch(list, touch(MotionEvent.ACTION_MOVE, 10, rowHeight * 3 + rowHeight / 2, 10));
        controller.onTouch(list, touch(MotionEvent.ACTION_UP, 10, rowHeight * 3 + rowHeight / 2, 20));
        assertEquals(0, moved[0]);
        assertEquals(3, moved[1]);
        // With sorting off a sideways swipe removes the row instead.
        controller.setSortEnabled(false);
        controller.onTouch(list, touch(MotionEvent.ACTION_DOWN, 10, rowHeight + 5, 30));
        // A press on row 1 (rowHeight + 5) released 390 px to the side, with no move between, is
        // expected to call remove(1).
        controller.onTouch(list, touch(MotionEvent.ACTION_UP, 400, rowHeight + 5, 40));
        assertEquals(1, removed[0]);
    }

    @Test
    public void letterBarMovesTheListToTheSection() {
        // Sections start at positions 0, 2 and 5. Position 4 is in B (2 to 4), 9 is in C (5 and
        // on), and section 2 starts at position 5.
        final MusicSectionIndexer indexer = new MusicSectionIndexer(new int[] {0, 2, 5}, new String[] {"A", "B", "C"});
        assertEquals(1, indexer.getSectionForPosition(4));
        assertEquals(2, indexer.getSectionForPosition(9));
        assertEquals(5, indexer.getPositionForSection(2));
        // A 30-item adapter that answers SectionIndexer from the indexer above, so the bar can
        // turn a letter into a list position.
        class Indexed extends ArrayAdapter<String> implements SectionIndexer {
            Indexed() {
                super(activity, android.R.layout.simple_list_item_1, items(30));
            }

            public Object[] getSections() {
                return indexer.getSections();
            }

            public int getPositionForSection(int s) {
                return indexer.getPositionForSection(s);
            }

            public int getSectionForPosition(int p) {
                return indexer.getSectionForPosition(p);
            }
        }
        FrameLayout frame = new FrameLayout(activity);
        XListView list = new XListView(activity);
        list.setAdapter(new Indexed());
        AlphabetScrollerView bar = new AlphabetScrollerView(activity);
        TextView letter = new TextView(activity);
        frame.addView(list, new FrameLayout.LayoutParams(400, 800));
        frame.addView(bar, new FrameLayout.LayoutParams(80, 300));
        final boolean[] cancelled = {false};
        // The letter view is passed twice, for both roles; a touch on the bar is expected to call
        // cancelDragTap.
        bar.bindListView(list, letter, letter, new AlphabetScrollerView.DrawerTool() {
            public void cancelDragTap() {
                cancelled[0] = true;
            }
        });
        show(frame);
        // The bar is 300 high with 3 letters: y 250 is the third, "C".
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 250, SystemClock.uptimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertEquals("C", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Letting go hides the letter again, as GONE.
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 250, SystemClock.uptimeMillis()));
        assertEquals(View.GONE, letter.getVisibility());
    }

    @Test
    public void slidingMenuOpensAndCloses() {
        SlidingMenu menu = new SlidingMenu(activity);
        // The child added here is the content and setMenu gives the menu view; show() then lays
        // both out at full size.
        menu.addView(new FrameLayout(activity));
        TextView menuView = new TextView(activity);
        menu.setMenu(menuView);
        final List<String> events = new ArrayList<String>();
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            public void onOpen() {
                events.add("open");
            }
        });
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
                events.add("opened");
            }
        });
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            public void onClose() {
                events.add("close");
            }
        });
        show(menu);
        menu.showMenu();
        // 500 ms of main looper time lets the open animation run to its end, which fires opened
        // after open.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(menu.isMenuShowing());
        assertEquals(View.VISIBLE, menuView.getVisibility());
        menu.showContent();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(menu.isMenuShowing());
        // Only open, opened and close listeners are set, so a finished close adds nothing more.
        assertEquals("[open, opened, close]", events.toString());
        assertNotNull(menu.getMenu());
    }

    @Test
    public void menuScrollerStartsPastTheMenuAndSnapsOpen() {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout menuFrame = new FrameLayout(activity);
        menuFrame.setVisibility(View.INVISIBLE);
        final MenuHorizontalScrollView scroller = new MenuHorizontalScrollView(activity);
        LinearLayout container = new LinearLayout(activity);
        container.addView(new View(activity));
        container.addView(new View(activity));
        scroller.addView(container);
        root.addView(menuFrame);
        root.addView(scroller);
        // At a density of 1, 45 dp is 45 px and gap is 435. The callback makes the first child gap
        // wide and the others as wide as the scroller.
        final int gap = 480 - MusicUtils.dipToPx(activity, 45);
        scroller.getViewTreeObserver().addOnGlobalLayoutListener(scroller.new MenuOnGlobalLayoutListener(
                container, new View[] {new View(activity), new View(activity)}, new ScrollCallback() {
                    public void onScrollFinished() {
                    }

                    public void onScrollUpdated(int i, int width, int height, int[] dims) {
                        dims[0] = i == 0 ? gap : width;
                        dims[1] = height;
                    }
                }, menuFrame));
        show(root);
        shadowOf(Looper.getMainLooper()).idle();
        // It lands just past the see-through first child, the menu under it shown.
        assertEquals(gap, scroller.getScrollX());
        assertEquals(View.VISIBLE, menuFrame.getVisibility());
        // Released nearer 0 than the closed position, it snaps open.
        scroller.scrollTo(100, 0);
        // At density 1, 100 is below half of 435 (217.5), so the release snaps to 0, the open
        // position.
        scroller.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 10, SystemClock.uptimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(0, scroller.getScrollX());
    }
}
