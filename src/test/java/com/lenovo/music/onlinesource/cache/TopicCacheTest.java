/*
 * Checks the topic cache layered over DataCache and its CacheDatabase, in one test that runs four
 * cases in order on the same instances. A good topic stored with setTopic comes back parsed, and a
 * topic carrying an error code is not returned. An entry past its live time comes back only when a
 * refresh job is given, and that job then runs. Finally, an entry whose database row was removed
 * and which is then marked failed raises CacheMissException on read.
 */
package com.lenovo.music.onlinesource.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lenovo.music.onlinesource.cache.db.CacheDatabase;
import com.lenovo.music.onlinesource.cache2.CacheEntry;
import com.lenovo.music.onlinesource.cache2.CacheMissException;
import com.lenovo.music.onlinesource.cache2.DataCache;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.util.Job2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** Cached answers: kept while fresh, handed out stale while a refresh runs, never kept when failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicCacheTest {

    /**
     * Hands the JSON to Topic2's own parser, so fields such as albumName and the song list come
     * from the parsed text.
     */
    private static Topic2 topic(String json) {
        Topic2 t = new Topic2();
        t.parseData(json);
        return t;
    }

    @Test
    public void freshThenStaleWithRefreshAndFailuresNotKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TopicCache cache = TopicCache.getInstance(context);

        cache.setTopic(context, "t1", topic("{\"name\":\"Summer\",\"list\":[{\"song_id\":\"7\",\"title\":\"Sun\"}]}"));
        Topic2 fresh = cache.getTopic(context, "t1", null);
        assertEquals("Summer", fresh.albumName);
        assertEquals(1, fresh.getSongs().size());

        // A failed answer is not stored.
        cache.setTopic(context, "t2", topic("{\"error_code\":22005}"));
        assertNull(cache.getTopic(context, "t2", null));

        // Past its live time an entry is stale: without a job nothing comes back, with one the
        // stale copy comes back and the job runs to fetch anew.
        String key = cache.buildKey("Topic", Collections.singletonList("t3"));
        // Stored straight into DataCache under the key getTopic builds for "t3", with a live time
        // of 1, so after the 5 ms sleep the entry is stale.
        DataCache.getInstance(context).put(key, topic("{\"name\":\"Old\"}"), 1);
        Thread.sleep(5);
        assertNull(cache.getTopic(context, "t3", null));
        final AtomicBoolean refreshed = new AtomicBoolean();
        Topic2 stale = cache.getTopic(context, "t3", new Job2() {
            @Override
            protected void execute() {
                refreshed.set(true);
            }
        });
        assertNotNull(stale);
        assertEquals("Old", stale.albumName);
        // The test waits for the job instead of expecting it already done: every 5 ms it idles the
        // main looper, for up to 5 seconds, until the flag is set.
        long end = System.currentTimeMillis() + 5000;
        while (!refreshed.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(refreshed.get());

        // A failed entry still in memory whose row has left the database is a miss, not a crash.
        Topic2 gone = topic("{\"name\":\"Gone\"}");
        // A 60-second live time keeps this entry fresh; its database row is awaited before being
        // deleted so the deletion cannot race the write.
        DataCache.getInstance(context).put("gone", gone, 60000);
        CacheDatabase db = CacheDatabase.getInstance(context);
        waitForRow(db, "gone", true);
        db.deleteEntry("gone");
        waitForRow(db, "gone", false);
        // The error code is set on the stored object only after its row has left the database.
        gone.setErrorCode(-800);
        try {
            DataCache.getInstance(context).get("gone", new Topic2());
            fail("expected a miss");
        } catch (CacheMissException expected) {
        }
    }

    /**
     * Polls queryEntry every 5 ms for up to 5 seconds until the row's presence matches, then
     * asserts it. The entry holding an empty Topic2 gives queryEntry a value object of the right
     * type.
     */
    private static void waitForRow(CacheDatabase db, String key, boolean present) throws Exception {
        CacheEntry entry = new CacheEntry();
        entry.setValue(new Topic2());
        long end = System.currentTimeMillis() + 5000;
        while ((db.queryEntry(key, entry) != null) != present && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(present, db.queryEntry(key, entry) != null);
    }
}
