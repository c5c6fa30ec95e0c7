/*
 * Checks the queue tip receiver with no screen open. Adding a stored song through QueueManager,
 * then draining the main looper, must leave a toast naming that song. Tip broadcasts sent straight
 * to the application with no usable name or a zero count must leave no toast at all.
 */
package com.lenovo.music.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.QueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * With no screen open, the manifest's QueueTipReceiver tells of a song added to the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTipReceiverTest {

    @Test
    public void addedSongIsToldByName() {
        // Playback singletons built on an earlier test's application are dropped first, so that
        // QueueManager.getInstance below binds to this application.
        Singletons.resetPlayback();
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(app.getContentResolver(), "Gamma", "Ann", "One");

        QueueManager.getInstance(app).addAudio(id);
        // The tip is a broadcast whose receiver runs on the main looper, so the toast exists only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsWithoutNameOrCountShowNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Song 3 was never added to the store in this test, the count is 0, and the last intent
        // carries no extras at all.
        app.sendBroadcast(new Intent("com.lenovo.music.inqueue_action").putExtra("id", 3L));
        app.sendBroadcast(new Intent("com.lenovo.music.addmusicstoqueue_action").putExtra("music_count", 0));
        app.sendBroadcast(new Intent("com.lenovo.music.addmusictoqueue_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
