/*
 * Turns raw .lrc text into a list of LrcRows sorted by start time. Each time tag gives one row,
 * or, when a width and Paint are given, each lyric is split into pieces that fit that width. Input
 * is read line by line, each non-empty line goes to LrcRow.parseLine, and the rows it returns are
 * gathered and sorted. parseOffset separately pulls the [offset:] value from the same text.
 */
package com.lenovo.music.plugin.lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for .lrc text, producing time-sorted {@link LrcRow}s.
 */
public class LrcParser {
	
	/**
	 * Returns null for null or empty input; otherwise rows are never wrapped, because -1 and a
	 * null Paint select the unwrapped path in parseRows.
	 */
	public List<LrcRow> parseLrc(String rawLrc) {

		if (rawLrc == null || rawLrc.length() <= 0) {
			return null;
		}
		return parseRows(rawLrc, -1, null);
	}
	
	/**
	 * Reads the first "[offset:...]" tag; "[offset:500]" and "[offset: 500]" give 500. Returns 0
	 * when there is no tag or its value is blank. The text between the first ':' and the last
	 * character is trimmed and parsed, so non-digits make parseInt throw.
	 */
	public int parseOffset(String rawLrc){
		int offset = 0;
		if (rawLrc == null || rawLrc.length() <= 0) {
			return offset;
		}
		String content = null;
		Pattern	p = Pattern.compile("\\[\\s*offset\\s*:.*\\]");
		Matcher m = p.matcher(rawLrc);
		if(m.find()){
			content = m.group();
		}
		String temp = "";
		if (!TextUtils.isEmpty(content)) {
			int index = content.indexOf(":");
			if (index > -1 && index + 1 <= content.length() -1) {
				temp = content.substring(content.indexOf(":") + 1,content.length() - 1).trim();
				if (!TextUtils.isEmpty(temp)) {
					offset = Integer.parseInt(temp);
				}
			}
		}
		return offset;
	}
	
	public List<LrcRow> parseLrcWithWidth(String rawLrc, int viewwidth, Paint paint) {
		if (rawLrc == null || rawLrc.length() <= 0) {
			return null;
		}
		return parseRows(rawLrc, viewwidth, paint);
	}
	
	/**
	 * The do-while also hands the final null from readLine to the add methods, which ignore it.
	 * Any exception, including one thrown while sorting, makes the whole result null rather than a
	 * partial list.
	 */
	private List<LrcRow> parseRows(String rawLrc, int viewwidth, Paint paint) {
		StringReader stringReader = new StringReader(rawLrc);
		BufferedReader br = new BufferedReader(stringReader);
		String line = null;
		List<LrcRow> rows = new ArrayList<LrcRow>();
		try {
			do {
				line = br.readLine();
				// Only a negative width together with a null Paint means no wrapping; every other
				// combination goes through the wrapping path.
				if (viewwidth < 0 && paint == null) {
					addLine(rows, line);
				} else {
					addWrappedLine(rows, line, viewwidth, paint);
				}
			} while (line != null);
			if (rows.size() > 0) {
				// Sorting uses LrcRow.compareTo on start time, and Collections.sort is stable, so
				// wrapped pieces and rows sharing a time keep their file order.
				Collections.sort(rows);
			}
		} catch (Exception e) {
			rows = null;
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			stringReader.close();
		}
		return rows;
	}
	
	private void addLine(List<LrcRow> rows, String line) {
		if (line == null || line.length() <= 0) {
			return;
		}
		List<LrcRow> lrcRows = LrcRow.parseLine(line, -1, null);
		if (lrcRows != null && lrcRows.size() > 0) {
			for (LrcRow lrcRow : lrcRows) {
				rows.add(lrcRow);
			}
		}
	}
	
	private void addWrappedLine(List<LrcRow> rows, String line, int viewwidth, Paint paint) {
		if (line == null || line.length() <= 0) {
			return;
		}
		List<LrcRow> lrcRows = LrcRow.parseLine(line, viewwidth, paint);
		if (lrcRows != null && lrcRows.size() > 0) {
			for (LrcRow lrcRow : lrcRows) {
				rows.add(lrcRow);
			}
		}
	}

}
