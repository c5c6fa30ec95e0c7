/*
 * Reads an LRC file line by line as UTF-8 and turns each run of leading time tags into one entry
 * per tag. It then sorts all entries by time and reports through the handler. A caller builds a
 * Lyric with a handler and calls init, which delivers the result or an error code to that handler
 * before it returns.
 */
package com.baidu.music.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed LRC lyric file: its lines with their start times (ms), in time order.
 */
public class Lyric {

    /** Reports the outcome of a parse. */
    public interface ParserHandler {
        /** 1: file missing or unreadable, 2: bad path, 3: no timed line in it. */
        void onError(int code);

        void onParserComplete(Lyric lyric);
    }

    public static class Sentence {
        public final long time;
        public final String content;

        Sentence(long time, String content) {
            this.time = time;
            this.content = content;
        }
    }

    /**
     * Matches [mm:ss], [mm:ss.f] or [mm:ss:f]. The groups are minutes, seconds and an optional
     * fraction of any length.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final ParserHandler mHandler;
    private String mLyricPath;
    private final List<Sentence> mSentences = new ArrayList<Sentence>();

    public Lyric(ParserHandler handler) {
        mHandler = handler;
    }

    /**
     * The path is only stored and returned here; init reads the File it is given.
     */
    public void setLyricPath(String path) {
        mLyricPath = path;
    }

    public String getLyricPath() {
        return mLyricPath;
    }

    /**
     * Returns the live list, which the next init clears and refills.
     */
    public List<Sentence> getSentences() {
        return mSentences;
    }

    /**
     * Each call starts from an empty list. With no handler, errors and completion pass silently.
     */
    public void init(File file) {
        mSentences.clear();
        if (file == null || !file.isFile()) {
            error(1);
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                parseLine(line);
            }
        } catch (IOException e) {
            error(1);
            return;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        // Collections.sort is stable, so entries with the same time keep their file order.
        Collections.sort(mSentences, (a, b) -> Long.compare(a.time, b.time));
        if (mSentences.isEmpty()) {
            error(3);
        } else if (mHandler != null) {
            mHandler.onParserComplete(this);
        }
    }

    /** "[01:02.50][02:00.00]text" gives the text at 62500 ms and at 120000 ms. */
    private void parseLine(String line) {
        Matcher m = TIME.matcher(line);
        List<Long> times = new ArrayList<Long>();
        int end = 0;
        // Only tags packed together from the start of the line count. "[00:01]a[00:02]b" gives one
        // entry at 1000 ms with text "a[00:02]b", and a line not starting with a tag, such as one
        // with a leading space, gives none.
        while (m.find() && m.start() == end) {
            long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
            if (m.group(3) != null) {
                // The fraction is padded or cut to three digits, so ".5" adds 500 ms, ".07" adds
                // 70 and ".1234" adds 123.
                String frac = (m.group(3) + "00").substring(0, 3);
                ms += Long.parseLong(frac);
            }
            times.add(ms);
            end = m.end();
        }
        String content = line.substring(end).trim();
        for (Long t : times) {
            mSentences.add(new Sentence(t, content));
        }
    }

    private void error(int code) {
        if (mHandler != null) {
            mHandler.onError(code);
        }
    }
}
