/*
 * Robolectric tests that run one sample lyric text through LrcParser and check the rows and offset
 * it yields. They then check how DesktopLrc and LrcView map a play time in milliseconds onto a row
 * index. The shared LRC constant feeds the parser, desktop and view tests.
 */
package com.lenovo.music.plugin.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.lenovo.music.plugin.lyrics.common.LrcView;
import com.lenovo.music.plugin.lyrics.desk.DesktopLrc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Lyric text becomes time-ordered rows, and the desktop lyric follows the play time through them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyricsTest {

    /**
     * The sample mixes a title tag, an offset of 500 ms, a line with two time tags and an untagged
     * line. The tests expect rows at 1.5 s, 10 s and 20 s, so rows come out sorted by time, not by
     * text order.
     */
    private static final String LRC = "[ti:Song]\n[offset:500]\n"
            + "[00:10.00]second\n[00:01.50][00:20.00]first and last\nnot a lyric line\n";

    @Test
    public void parsesRowsInTimeOrder() {
        LrcParser parser = new LrcParser();
        List<LrcRow> rows = parser.parseLrc(LRC);
        // Two rows come from the double-tagged line, one from the 10 s line, and none from the tag
        // lines or the untagged line.
        assertEquals(3, rows.size());
        assertEquals(1500, rows.get(0).getTime());
        assertEquals("first and last", rows.get(0).getContent());
        assertEquals("second", rows.get(1).getContent());
        assertEquals(20000, rows.get(2).getTime());
        assertEquals(500, parser.parseOffset(LRC));
        // Empty text is expected to give null rather than an empty list.
        assertNull(parser.parseLrc(""));
    }

    @Test
    public void offsetTagMayHaveSpaceAfterColon() {
        assertEquals(500, new LrcParser().parseOffset("[offset: 500]\n[00:01.00]one\n"));
    }

    @Test
    public void desktopLyricFollowsPlayTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DesktopLrc lrc = new DesktopLrc(activity);
        lrc.setLyric(new LrcParser().parseLrc(LRC));
        // 12 s falls between the 10 s row (index 1) and the 20 s row, so row 1 is current and both
        // time getters report its 10 s start.
        lrc.seekLrc(12000, true);
        assertEquals(1, lrc.getIndex());
        assertEquals(10000, lrc.getsTime());
        assertEquals(10000, lrc.getlTime());
        lrc.updateProgress(500);
        assertEquals(0, lrc.getIndex());
        // 25 s is past the last row at 20 s, so the index stays on the last row, 2.
        lrc.updateProgress(25000);
        assertEquals(2, lrc.getIndex());
        // Clearing the lyric resets the index to -1, the no-row value.
        lrc.setLyric(null);
        assertEquals(-1, lrc.getIndex());
    }

    @Test
    public void lyricViewFindsTheRowBeingSung() {
        LrcView view = new LrcView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.setBlLrc(true);
        view.setLrc(new LrcParser().parseLrc("[00:00.00]one\n[00:02.00]two\n"));
        // 0.5 s lies inside the row running from 0 s to 2 s; 2.5 s is past the 2 s start of row 1.
        assertEquals(0, view.getIndexByTime(500));
        assertEquals(1, view.getIndexByTime(2500));
        // Before the first row (1.5 s) no row is sung yet.
        view.setLrc(new LrcParser().parseLrc(LRC));
        assertEquals(0, view.getIndexByTime(0));
    }
}
