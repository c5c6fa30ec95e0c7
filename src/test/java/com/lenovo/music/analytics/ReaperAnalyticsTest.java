/*
 * Reports a download with id 42 and title "Song", then reads the singleton AnalyticsTracker's
 * recorded parameters and events.
 */
package com.lenovo.music.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A download is reported as a plain event and as one that names the song. */
@RunWith(RobolectricTestRunner.class)
public class ReaperAnalyticsTest {

    @Test
    public void downloadIsTrackedWithTheSongInfo() {
        ReaperAnalytics.trackDownload(RuntimeEnvironment.getApplication(), 42, "Song");
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The info parameter joins id and title with '#', so 42 and "Song" give "42#Song". The
        // second event appends the same text to the download name.
        assertEquals("42#Song", tracker.getParams().get("info"));
        assertTrue(tracker.getEvents().contains("func|download|val|1"));
        assertTrue(tracker.getEvents().contains("func|download#42#Song|val|1"));
    }
}
