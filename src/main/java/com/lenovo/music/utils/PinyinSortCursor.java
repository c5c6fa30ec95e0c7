/*
 * Wraps a Cursor so that its rows are seen in pinyin order of one text column, without copying any
 * row data. On construction and on requery, each row's column value becomes a SortEntry that holds
 * the text and the original row index. Each entry is placed by binary insertion, using a
 * comparator that builds per-character pinyin keys on demand and caches them on the entries. The
 * move methods translate a sorted position into the original row index and move the wrapped cursor
 * there, and the column getters then read that row. After sorting, a section index maps each
 * initial letter, or "{" for anything else, to its first sorted position.
 */
package com.lenovo.music.utils;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.FullNameStyle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PinyinSortCursor extends CursorWrapper {

	/**
	 * Rows in sorted order; the order field of each entry is a row index in the wrapped cursor.
	 */
	private ArrayList<SortEntry> entries = new ArrayList<SortEntry>();

	/**
	 * This cursor's own sorted position: -1 before the first row and entries.size() after the
	 * last. It is kept separately because the wrapped cursor sits at an unsorted row index.
	 */
	private int position = -1;

	/**
	 * Maps each index letter to the first sorted position whose first key yields that letter.
	 */
	private HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>();

	/**
	 * The keys of sectionIndex in sorted order; it stays null when there are no entries.
	 */
	private String[] sectionLetters;

	private Cursor cursor;

	private String colName;

	/**
	 * When the cursor has rows, colName must exist in it, because loadEntries looks the column up
	 * with getColumnIndexOrThrow. The time taken by the load is logged.
	 */
	public PinyinSortCursor(final Cursor cursor, final String colName) {
		super(cursor);
		this.cursor = cursor;
		this.colName = colName;
		long startTime = System.currentTimeMillis();
		loadEntries(this.cursor, colName);
		long endTime = System.currentTimeMillis();
		LogHelper.info("TrackSortCursor", "[use time]:" + (endTime - startTime));
		buildSectionIndex();
	}

	// Inserts the entry into the already sorted list using binary search
	private void insertEntry(SortEntry item, List<SortEntry> entryList) {
		int nStartPos = 0;
		int nEndPos = entryList.size() - 1;
		if (item != null) {

			String cmpStr = item.getText();
			String strPinyin = "";

			// An entry with empty text gets a single "" key and is appended to the end without any
			// comparison, which keeps empty entries grouped last.
			if (TextUtils.isEmpty(cmpStr)) {
				item.addPinyin("");
				entryList.add(item);
				return;
			}

			// Empty entries sit after every other entry, so the search covers only the rest.
			while (nEndPos >= 0 && TextUtils.isEmpty(entryList.get(nEndPos).getText())) {
				nEndPos--;
			}
			// Binary search. On an equal result the item goes at mid; once the range is empty it
			// goes after mid if it was larger, otherwise at mid. Example with keys [a, c] and item
			// b: mid 0 gives b > a, so start becomes 1; mid 1 gives b < c, so end becomes 0; the
			// range is empty and nRet < 0, so b goes in at 1, giving [a, b, c].
			if (nEndPos >= 0) {
				int nMidPos = 0;
				int nRet = 0;
				while (true) {
					try {
						nMidPos = (nEndPos + nStartPos) / 2;
						SortEntry tempEntry = entryList.get(nMidPos);
						nRet = sortComparator.compare(item, tempEntry);
						if (nRet > 0) {
							nStartPos = nMidPos + 1;
						} else if (nRet < 0) {
							nEndPos = nMidPos - 1;
						} else {
							entryList.add(nMidPos, item);
							return;
						}
						if (nStartPos > nEndPos) {
							if (nRet > 0) {
								if (nMidPos >= entryList.size() - 1) {
									entryList.add(item);
								} else {
									entryList.add(nMidPos + 1, item);
								}
							} else {
								entryList.add(nMidPos, item);
							}
							return;
						}
					} catch (ArrayIndexOutOfBoundsException ex) {
						LogHelper
								.error("TrackSortCursor",
										"***********ArrayIndexOutOfBoundsException************");
						ex.printStackTrace();
					} catch (Exception e) {
						LogHelper.error("TrackSortCursor",
								"***********Exception************");
						e.printStackTrace();
					}

				}
			}

			// This is reached only when the list held no non-empty entries, so no comparison has
			// computed this entry's first key yet.
			String firtChar = item.getText().substring(0, 1);
			// With hasHead true, the stored first key is prefixed by its index letter, just as
			// keys computed during comparison are.
			strPinyin = getSortKey(firtChar, true);
			item.addPinyin(strPinyin);
			// nEndPos is -1 here, so the entry goes in at index 0, ahead of any empty entries.
			entryList.add(nEndPos + 1, item);

		}
	}

	/**
	 * The constructor and requery call this. i is the wrapped cursor's row index, stored as
	 * SortEntry.order.
	 */
	private void loadEntries(final Cursor cur, final String sortName) {

		// The list is cleared first, so a requery rebuilds it instead of appending duplicates.
		entries.clear();
		if (cur != null && cur.getCount() > 0) {
			final int colIndex = cur.getColumnIndexOrThrow(sortName);
			int i = 0;
			// cur is the wrapped cursor itself, so these calls move it directly rather than going
			// through this class's sorted-move overrides. The index i stays aligned with the
			// wrapped cursor's row positions.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				SortEntry item = new SortEntry(cur.getString(colIndex), i);
				insertEntry(item, entries);
				cur.moveToNext();
				i++;
			}
		}
	}

	/**
	 * The entries are already sorted, so the first entry seen for each letter marks where that
	 * section starts. Each entry's first key becomes its letter, with chinese set to true, so
	 * non-letters and empty text map to "{".
	 */
	private void buildSectionIndex() {
		if (entries != null && entries.size() > 0) {
			String strKey = "";
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				SortEntry entry = entries.get(i);
				strKey = entry.getPinyin(0);
				strKey = getIndexLetter(strKey, true);
				if (!sectionIndex.containsKey(strKey)) {
					sectionIndex.put(strKey, i);
				}
			}
			Set<String> keys = sectionIndex.keySet();
			ArrayList<String> letterList = new ArrayList<String>(keys);
			// "{" sorts after "Z" in String order, so the section for non-letters comes after all
			// letter sections.
			Collections.sort(letterList);
			sectionLetters = new String[letterList.size()];
			letterList.toArray(sectionLetters);
		}
	}

	public HashMap<String, Integer> getSectionIndex() {
		return sectionIndex;
	}

	public String[] getSectionLetters() {
		return sectionLetters;
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(position + offset);
	}

	@Override
	public boolean moveToPosition(int position) {
		// An in-range position is mapped to the original row through the entry's order field.
		if (position >= 0 && position < entries.size()) {
			this.position = position;
			int order = entries.get(position).order;
			return cursor.moveToPosition(order);
		} else {
			if (position < 0) {
				this.position = -1;
			}
			if (position >= entries.size()) {
				this.position = entries.size();
			}
			// For an out-of-range value, this cursor's position is clamped to -1 or to the count.
			// The raw value is also passed to the wrapped cursor, which returns false for it.
			return cursor.moveToPosition(position);
		}
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(position + 1);
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public Cursor getWrappedCursor() {
		return cursor;
	}

	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public boolean isClosed() {
		return cursor.isClosed();
	}

	/**
	 * Each wrapped row produces exactly one entry, so this count matches the wrapped cursor's
	 * count.
	 */
	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		return cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return cursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return cursor.getColumnNames();
	}

	@Override
	public double getDouble(int columnIndex) {
		return cursor.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return cursor.getExtras();
	}

	@Override
	public float getFloat(int columnIndex) {
		return cursor.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return cursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return cursor.getLong(columnIndex);
	}

	@Override
	public short getShort(int columnIndex) {
		return cursor.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return cursor.getString(columnIndex);
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		cursor.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return cursor.getWantsAllOnMoveCalls();
	}

	/**
	 * These position checks use the sorted position, because the wrapped cursor's own position is
	 * an unsorted row index.
	 */
	@Override
	public boolean isAfterLast() {
		return position == getCount();
	}

	@Override
	public boolean isBeforeFirst() {
		return position == -1;
	}

	@Override
	public boolean isFirst() {
		return position == 0;
	}

	@Override
	public boolean isLast() {
		return position == getCount() - 1;
	}

	@Override
	public int getType(int columnIndex) {
		return cursor.getType(columnIndex);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return cursor.isNull(columnIndex);
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		cursor.registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		cursor.registerDataSetObserver(observer);
	}

	/**
	 * Reloads and re-sorts the re-run data. The old sections are dropped before the index is
	 * rebuilt, so letters that no longer occur disappear. The position goes back to -1 because old
	 * sorted positions no longer apply.
	 */
	@Override
	public boolean requery() {
		if (!cursor.requery()) {
			return false;
		}
		loadEntries(cursor, colName);
		sectionIndex.clear();
		sectionLetters = null;
		buildSectionIndex();
		position = -1;
		return true;
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		cursor.setNotificationUri(cr, uri);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		cursor.unregisterContentObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		cursor.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position - 1);
	}

	// Compares entries character by character, computing pinyin keys lazily
	private Comparator<SortEntry> sortComparator = new Comparator<SortEntry>() {

		public int compare(SortEntry lhs, SortEntry rhs) {
			return comparePinyin(lhs, rhs);
		}

		// Walks character index nIndex. Key n is added to an entry the first time a comparison
		// needs it, so keys are always appended in index order. When both entries lack key n, both
		// are computed, and one key is shared when the characters match ignoring case. When only
		// one lacks it, that key is computed or copied from the other. A text that runs out first
		// sorts first: "ab" against "abc" matches at keys 0 and 1 and then returns -1 at index 2.
		// Index 0 uses hasHead, so the first key carries the index-letter prefix.
		public int comparePinyin(SortEntry lhs, SortEntry rhs) {
			int nRet = 0;
			String strPy1 = "";
			String strPy2 = "";
			int nIndex = 0;
			String sOrgin = "";
			String sDest = "";
			while (true) {
				strPy1 = lhs.getPinyin(nIndex);
				strPy2 = rhs.getPinyin(nIndex);
				if ((strPy1 == null) && (strPy2 == null)) {
					if (nIndex < lhs.getText().length()) {
						sOrgin = lhs.getText().substring(nIndex, nIndex + 1);
						if (nIndex < rhs.getText().length()) {
							sDest = rhs.getText().substring(nIndex, nIndex + 1);
							if (sDest.equalsIgnoreCase(sOrgin)) {
								sOrgin = getSortKey(sOrgin, nIndex == 0);
								lhs.addPinyin(sOrgin);
								rhs.addPinyin(sOrgin);
							} else {
								lhs.addPinyin(getSortKey(sOrgin, nIndex == 0));
								rhs.addPinyin(getSortKey(sDest, nIndex == 0));
							}
						} else {
							nRet = 1;
							break;
						}
					} else {
						nRet = -1;
						break;
					}
				} else if (strPy1 == null) {
					if (nIndex < lhs.getText().length()) {

						sOrgin = lhs.getText().substring(nIndex, nIndex + 1);
						sDest = rhs.getText().substring(nIndex, nIndex + 1);
						if (sDest.equalsIgnoreCase(sOrgin)) {
							lhs.addPinyin(rhs.getPinyin(nIndex));

						} else {
							lhs.addPinyin(getSortKey(sOrgin, nIndex == 0));
						}
					} else {
						nRet = -1;
						break;
					}
				} else if (strPy2 == null) {
					if (nIndex < rhs.getText().length()) {
						sDest = rhs.getText().substring(nIndex, nIndex + 1);
						sOrgin = lhs.getText().substring(nIndex, nIndex + 1);

						if (sOrgin.equalsIgnoreCase(sDest)) {
							rhs.addPinyin(lhs.getPinyin(nIndex));
						} else {
							rhs.addPinyin(getSortKey(sDest, nIndex == 0));
						}
					} else {
						nRet = 1;
						break;
					}
				} else {
					nRet = strPy1.compareTo(strPy2);
					if (nRet == 0) {
						nIndex++;
						continue;
					}
					break;
				}
			}
			return nRet;
		}

	};

	private String getSortKey(final String value, final boolean hasHead) {
		String strKey;
		strKey = toPinyinKey(value, hasHead);
		return strKey;
	}

	/**
	 * PinyinMode detects the character style, and the UNDEFINED and CJK styles are resolved
	 * further before NameConverter converts the text. With hasHead set, the uppercase first letter
	 * of the result is prefixed, or "{" when the result does not start with a letter; for example,
	 * "abc" becomes "Aabc".
	 */
	private String toPinyinKey(final String srcString, final boolean hasHead) {
		int convertMode = PinyinMode.getInstance().detectStyle(srcString);
		if (convertMode == FullNameStyle.UNDEFINED || convertMode == FullNameStyle.CJK) {
			convertMode = PinyinMode.getInstance().resolveStyle(convertMode);
		}

		String result = NameConverter.getInstance().convert(srcString,
				convertMode);
		if (hasHead) {
			String key = getIndexLetter(result, false);

			if (key == null || key.compareToIgnoreCase("#") == 0) {
				key = "{";
			}
			return key + result;
		}
		return result;
	}

	/**
	 * Holds one row: its text (null becomes ""), one cached sort key per character index, and its
	 * original row index. compareTo compares the raw text, while the sorting uses sortComparator.
	 */
	public class SortEntry implements Comparable<SortEntry> {
		private String text = "";
		private ArrayList<String> pinyinList = null;
		private int order;

		@Override
		public int compareTo(SortEntry another) {
			return compareByText(another);
		}

		public SortEntry(String theText, int index) {
			if (theText != null) {
				text = theText;
			}
			order = index;
		}

		public String getText() {
			return text;
		}

		/**
		 * Returns null for a key index that has not been computed yet, which is how the comparator
		 * knows to compute it.
		 */
		public String getPinyin(int nPos) {
			if (pinyinList != null && nPos < pinyinList.size()) {
				return pinyinList.get(nPos);
			}
			return null;
		}

		public void addPinyin(String sPy) {
			if (pinyinList == null) {
				pinyinList = new ArrayList<String>();
			}
			pinyinList.add(sPy);
		}

		public int compareByText(SortEntry another) {
			if (text == null) {
				throw new IllegalArgumentException();
			}
			return text.compareTo(another.getText());
		}
	}

	/**
	 * Takes the first character after trimming. An ASCII letter is uppercased and returned;
	 * anything else, and also null or blank input, gives "{" when chinese is true and "#"
	 * otherwise.
	 */
	private String getIndexLetter(final String key, final boolean chinese) {
		String indexLetter = "#";
		if (chinese) {
			indexLetter = "{";
		}
		if (key == null) {
			return indexLetter;
		}
		if (key.trim().length() == 0) {
			return indexLetter;
		}
		char c = key.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			indexLetter = (c + "").toUpperCase();
		} else {
			indexLetter = "#";
			if (chinese) {
				indexLetter = "{";
			}
		}
		return indexLetter;
	}
}
