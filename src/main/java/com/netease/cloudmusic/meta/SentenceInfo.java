/*
 * Holds one lyric line's wrapped layout, as parallel lists of row text, width and height plus
 * their total height. Rows from translateIndex onward are the translated text; CommonLyric caches
 * one per line index.
 */
package com.netease.cloudmusic.meta;

import java.util.ArrayList;
import java.util.List;

public class SentenceInfo{
	public List<String> contentLines;
	public List<Integer> contentsWidth;
	public List<Integer> contentsHeight;
	public int totalHeight;
	/**
	 * Zero means no translated rows, since drawSentence tests translateIndex != 0.
	 */
	public int translateIndex;
	CommonLyricLine sentence;
	public int index;//在歌词中是第几个

	final CommonLyric owner;

	public SentenceInfo(CommonLyric owner) {
		this.owner = owner;
		translateIndex = 0;
		totalHeight = 0;
		contentLines = new ArrayList<String>();
		contentsWidth = new ArrayList<Integer>();
		contentsHeight = new ArrayList<Integer>();
	}

	public CommonLyricLine getSentence() {
		return sentence;
	}

	public void setSentence(CommonLyricLine sentence) {
		this.sentence = sentence;
	}

	/**
	 * Joins rows without separators, rebuilding the text as it was before wrapping.
	 */
	public String getTotalContent() {
		String content = "";
		if(contentLines != null && contentLines.size() != 0) {
			for(String line : contentLines) {
				content += line;
			}
		}
		return content;
	}

	@Override
	public String toString() {
		return "contentLineNum = " + contentLines.size() + "\n contents = " + contentLines.toString() +
				"\n widths = " + contentsWidth + "\n heights = " + contentsHeight +
				"\n totalHeight = " + totalHeight;
	}
}
