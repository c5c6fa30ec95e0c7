/*
 * Builds a FrameBase subclass from an attribute set whose aEvent value defines two actions, and
 * gives it children with the ids those actions name. The panel is laid out in an activity, after
 * which LebarEventRequester reports all events ready. Requesting playback runs event 1: the
 * callback hears its start and end, the panel's onFinish logs both action ids, and the scroll
 * action takes its distance from the panel's onQueryValue. EventRegistry is a shared singleton, so
 * it is cleared before each test; an event id that nothing registered is reported through
 * notifyCancel.
 */
package com.lenovo.music.plugin.lebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.music.R;
import com.lenovo.music.plugin.lebar.base.ActionDispatcher;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.EventRegistry;
import com.lenovo.music.plugin.lebar.base.FrameBase;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The play bar's views run the actions their aEvent attribute names when an event is requested:
 * a view shown at once, and a scroll whose offsets the view answers when it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayBarEventsTest {

    /**
     * Records each action's start and finish by action id, and answers the scroll action's query
     * for its offset.
     */
    static class Panel extends FrameBase {
        final List<String> log = new ArrayList<String>();

        Panel(Activity a, AttributeSet attrs) {
            super(a, attrs);
        }

        @Override
        public void onQueryValue(ActionEntity entity, String destKey) {
            // Only key_dy is answered; the 120 put here is the scrollY asserted after the scroll
            // ends. Any other key leaves the entity unchanged.
            if ("key_dy".equals(destKey)) {
                entity.put("value_dy", 120);
            }
        }

        @Override
        public void onStart(ActionEntity en) {
            log.add("start " + en.getString("actionid"));
        }

        @Override
        public void onFinish(ActionEntity en) {
            log.add("finish " + en.getString("actionid"));
        }
    }

    @Before
    public void clear() {
        // Without this, views registered by an earlier test would still answer events in this one.
        EventRegistry.getInstance().clear();
    }

    @Test
    public void requestedEventRunsTheViewsActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two actions separated by ';'. The first names the playbar_progress view; the second
        // names playbar_container4 and key_dy, which onQueryValue answers.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aEvent,
                        "1,14,1,playbar_progress;1,1,2,playbar_container4,linear,100,0,0,0,key_dy")
                .build();
        Panel panel = new Panel(activity, attrs);
        View progress = new View(activity);
        progress.setId(R.id.playbar_progress);
        View content = new View(activity);
        content.setId(R.id.playbar_container4);
        panel.addView(progress);
        panel.addView(content);
        // Fixed 480 by 200 bounds give the panel and its children a real size in the layout pass
        // that the idle below runs.
        activity.setContentView(panel, new ViewGroup.LayoutParams(480, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LebarEventRequester.isAllEventsReady());

        final List<String> heard = new ArrayList<String>();
        PlayStateCallback callback = new PlayStateCallback() {
            public void notifyStart(String id) {
                heard.add("start " + id);
            }

            public void notifyEnd(String id) {
                heard.add("end " + id);
            }

            public void notifyCancel(String id) {
                heard.add("cancel " + id);
            }
        };
        LebarEventRequester.requestPlayback(callback);
        // The scroll is still running, so no other request is taken meanwhile.
        assertFalse(LebarEventRequester.isAllEventsReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A frame drawn after the scroll time has the view at the end of its scroll.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(120, content.getScrollY());
        // Exactly one start and one end, with no cancel in between.
        assertEquals("[start 1, end 1]", heard.toString());
        assertTrue(panel.log.contains("finish 14"));
        assertTrue(panel.log.contains("finish 1"));
        // The requester takes requests again once the scroll has finished.
        assertTrue(LebarEventRequester.isAllEventsReady());

        // An event no view registered is cancelled at once.
        new ActionDispatcher().runEvent("77", callback);
        assertEquals("cancel 77", heard.get(heard.size() - 1));
    }
}
