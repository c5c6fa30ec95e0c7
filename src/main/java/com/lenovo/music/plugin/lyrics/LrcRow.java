/*
 * Holds one timed lyric row and builds rows from a single .lrc line. Every time tag on the line
 * yields a row with the same text. When a width and Paint are given, the text is cut into pieces
 * that fit, and each piece becomes its own row with the same time. Rows order themselves by start
 * time in milliseconds, which LrcParser relies on when sorting.
 */
package com.lenovo.music.plugin.lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A row of lyric, contains the information of time point and content of one row.
 *
 */
public class LrcRow implements Comparable<Object> {

	@Override
	public int compareTo(Object obj) {
		return compareByTime((LrcRow) obj);
	}

	private String timeText;	// start time
	private long time;	// start time
	private String content;
	
	public LrcRow(String timeText, long time, String content) {
		super();
		this.timeText = timeText;
		this.time = time;
		this.content = content;
	}

	public static List<LrcRow> parseLine(String standardLrcLine, int viewwidth, Paint paint) {
		try {
			// Only lines whose first ']' sits at index 9, as in "[01:23.45]", are parsed;
			// "[ti:Song]" or "[offset:500]" fail this and yield null, as does any exception such
			// as a non-numeric tag.
			if (standardLrcLine.indexOf('[') == 0 && standardLrcLine.indexOf(']') == 9) {
				int lastIndexOfRightBracket = standardLrcLine.lastIndexOf(']');
				String content = standardLrcLine.substring(lastIndexOfRightBracket + 1, standardLrcLine.length());
				// "[01:23.45][02:00.00]Hi" becomes "-01:23.45--02:00.00-", whose split gives empty
				// strings, skipped below, plus two times, so the text gets two rows.
				String times = standardLrcLine.substring(0, lastIndexOfRightBracket + 1).replace('[', '-').replace(']','-');
				String[] arrTimes = times.split("-");
				
				List<LrcRow> listTimes = new ArrayList<LrcRow>();
				for (String strTime : arrTimes) {
					
					if (strTime.trim().length() == 0) {
						continue;
					}
					
					long millisecond = parseTimeMillis(strTime);
					if (viewwidth < 0 && paint == null) {
						listTimes.add(new LrcRow(strTime, millisecond, content));		
					} else {
						if (content != null && content.length() > 0) {
							
							String line = content;
							while (true) {
								int num = measureFitLength(line, viewwidth, paint);
								if (num > 0) {
									// A piece keeps the first num-1 characters and the rest
									// restarts at index num-1. When everything fits, or num is 1,
									// the remainder becomes the last row, and num 0 ends the loop
									// without adding it.
									if (num < line.length() && num > 1) {
										listTimes.add(new LrcRow(strTime, millisecond, line.substring(0, num - 1)));
										line = line.substring(num - 1);
									} else {
										listTimes.add(new LrcRow(strTime, millisecond, line));	
										line = "";
										break;
									}
									continue;
								}
								break;
							}
						} else {
							listTimes.add(new LrcRow(strTime, millisecond, content));	
						}
					}
					
					
					
				}
				return listTimes;
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	private static long parseTimeMillis(String timeString) {
		String[] times = timeString.replace('.', ':').split(":");
		
		// "01:23.45" becomes parts 01, 23 and 45: 60000 + 23000 + 450 = 83450 ms.
		return Integer.valueOf(times[0]) * 60 * 1000 
				+ Integer.valueOf(times[1]) * 1000 
				+ Integer.valueOf(times[2]) * 10; // hundredths of a second
	}
	
	private static int measureFitLength(String line, int viewWidth, Paint paint) {
		try {
			if (TextUtils.isEmpty(line)) {
				return 0;
			}
			int breakText = paint.breakText(line, true, viewWidth, null);

			// breakText counts how many characters fit from the start. If not all fit, the scan
			// walks back to the nearest character that is not a Latin letter or hyphen, so "hello
			// world" fitting 8 characters returns 6 (the space at index 5, plus one).
			if (line != null && breakText >= line.length()) {
				return line.length();
			} else {
				if (breakText > 0) {
					for (int i = breakText - 1; i > 0; i--) {
						char ch = line.charAt(i);
						if (!isLatinOrHyphen(ch)) {
							return i + 1;
						}
					}
					return breakText;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static boolean isLatinOrHyphen(char ch) {
		return Pattern.matches("[a-zA-Z\\-]", "" + ch);
	}

	public int compareByTime(LrcRow obj) {
		// Negative when this row starts earlier; the millisecond difference is narrowed to int.
		return (int) (this.time - obj.time);
	}

	public long getTime() {
		return time;
	}

	public String getTimeText() {
		return timeText;
	}

	public String getContent() {
		return content;
	}
	
}
