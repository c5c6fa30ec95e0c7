/*
 * Wraps a track cursor and exposes only the rows whose _id has a play record, ordered by last play
 * time with the newest first. The constructor calls loadRecords. That method reads the record map
 * from PlayRecordDbUtils and, for each matching row, inserts a SortEntry into sortedEntries at its
 * sorted place; the entry holds the play time and the row's position in the wrapped cursor. Every
 * movement method goes through moveToPosition, which maps the wrapper's position to the stored row
 * position and moves the wrapped cursor there. Column getters then read the wrapped cursor
 * directly, while getCount and the position tests use the sorted list and the wrapper's own
 * position.
 */
package com.lenovo.music.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.music.entry.PlayRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 获得排序后的索引的Cursor
 */
public class TrackSortCursor extends CursorWrapper{
	
	/**
	 * Used only to query play records when the mapping is built.
	 */
	private Context context;
	
	/**
	 * List index is the wrapper's position; each entry's order is the matching row position in the
	 * wrapped cursor.
	 */
	private ArrayList<SortEntry> sortedEntries = new ArrayList<SortEntry>();
	
	/**
	 * The wrapper's own position. moveToPosition keeps it between -1 (before first) and the list
	 * size (after last).
	 */
	private int position = -1;
	private Cursor cursor;
	
	/**
	 * Puts the larger last time first and never returns 0. Example: lhs 200 and rhs 100 give -1,
	 * so 200 sorts ahead of 100.
	 */
	private Comparator<SortEntry> comparator = new Comparator<SortEntry>() {

		@Override
		public int compare(SortEntry lhs, SortEntry rhs) {
			return rhs.getLastTime() > lhs.getLastTime() ? 1 : -1;
		}
		
	};
	
	/**
	 * The wrapped cursor is kept in its own field, and the record table is queried here on the
	 * constructing thread.
	 */
	public TrackSortCursor(Cursor cursor, Context context) {
		super(cursor);
		this.context = context;
		this.cursor = cursor;
		loadRecords(cursor);
	}
	
	/**
	 * lastTime stays 0 unless a positive time is given. compareTo applies the same newest-first
	 * rule as comparator.
	 */
	public class SortEntry implements Comparable<SortEntry>{
		private long lastTime;
		private int order;
		
		public SortEntry(long lastTime, int order){
			if(lastTime > 0){
				this.lastTime = lastTime;
			}
			this.order = order;
		}
		
		public long getLastTime(){
			return lastTime;
		}
		
		
		public int compareByTime(SortEntry another){
			return another.getLastTime() > lastTime ? 1 : -1;
		}
		
		@Override
		public int compareTo(SortEntry another) {
			return compareByTime(another);
		}
		
	}
	
	
	/**
	 * Binary search for the insert index, using comparator. Because the comparator never returns
	 * 0, the loop ends through the start > end branch. Example: with [300, 100] and a new entry of
	 * 200, index 0 gives 1, so start becomes 1. Index 1 then gives -1, so end becomes 0. The entry
	 * is added at index 1, which gives [300, 200, 100].
	 */
	private void insertSorted(SortEntry entry, List<SortEntry> handler) {
        if (null == entry) {
            return;
        }
        
        if (handler.size() <= 0) {
            handler.add(entry);
            return;
        }
        
        int start = 0;
        int end = handler.size() - 1;
        int index = -1;
        SortEntry temp = null;
        int result = 0;
        
        /* 使用二分法寻找 */
        while (true) { 
        	try {
        		index = (start + end) / 2;
                temp = handler.get(index);
                result = comparator.compare(entry, temp);
                
                if (result > 0) {
                    start = index + 1;
                } else if (result < 0) {
                    end = index - 1;
                } else {
                    handler.add(index, entry);
                    break;
                }
                
                if (start > end) {
                    // A positive result means the entry belongs after temp: it goes at index + 1,
                    // or at the end when temp is the last entry.
                    if (result > 0) {
                        if (index >= handler.size() - 1) {
                            handler.add(entry);
                            break;
                        } else {
                            handler.add(index + 1, entry);
                            break;
                        }
                    } else {
                        handler.add(index, entry);
                        break;
                    }
                }
			} catch (ArrayIndexOutOfBoundsException e) {
				LogHelper.error("TrackSortCursor", "***********ArrayIndexOutOfBoundsException************");
				e.printStackTrace();
			} catch (Exception e) {
				LogHelper.error("TrackSortCursor", "***********Exception************");
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * Clears first so that requery rebuilds the list rather than adding to it.
	 */
	private void loadRecords(Cursor c) {
		sortedEntries.clear();
		if (null == c || c.getCount() <= 0) {
			return;
		}

		Map<Long, PlayRecord> recordMap = PlayRecordDbUtils.queryRecordMap(context);
		// Play records are keyed by audio id but matched here against the wrapped cursor's _id
		// column. A cursor without _id throws.
		int idcolumn = c.getColumnIndexOrThrow("_id");
	    // c is the wrapped cursor, so this loop moves it directly and leaves it after its last
	    // row, not through the wrapper's overrides.
	    c.moveToFirst();
	    int orderInsert = 0;
	    while (!c.isAfterLast()){
	    	PlayRecord record = recordMap.get(c.getLong(idcolumn));
	    	if(null != record) {
	    		SortEntry sortEntry = new SortEntry(record.getLastTime(), orderInsert);
	    		Log.i("LocalRecordActivity", sortEntry.toString());
	    		insertSorted(sortEntry, sortedEntries);
	    	}
	    	c.moveToNext();
			// Advances even for skipped rows so that order always equals the row's real position.
			// Example: records only for rows 0 and 2 give orders 0 and 2 and a count of 2.
			orderInsert++;
	    }
	    Log.i("LocalRecordActivity", c.getCount()+", " + sortedEntries.size());
	}
	
	@Override
	public boolean moveToFirst() {
		return this.moveToPosition(0);
	}
	
	@Override
	public boolean moveToLast() {
		return this.moveToPosition(getCount()-1);
	}
	
	/**
	 * Offset is relative to the wrapper's position, not the wrapped cursor's.
	 */
	@Override
	public boolean move(int offset) {
		return this.moveToPosition(position+offset);
	}

	/**
	 * Example: for entries with orders [2, 0], position 0 moves the wrapped cursor to row 2. An
	 * out-of-range position is clamped to -1 or the size and returns false without moving the
	 * wrapped cursor. A closed wrapped cursor also returns false, but only after the position has
	 * been updated.
	 */
	@Override
	public boolean moveToPosition(int position) {
        if (position >= 0 && position < sortedEntries.size()) {
            this.position = position;
            int realPostiton = sortedEntries.get(position).order;
			return cursor != null && !cursor.isClosed()?cursor.moveToPosition(realPostiton):false;
        }else{
        	if (position < 0) {
				this.position = -1;
			}
        	if (position >= sortedEntries.size()) {
        		this.position = sortedEntries.size();
			}
			return false;
        }
        
	}
	
	@Override
	public boolean moveToNext() {
		return this.moveToPosition(position+1);
	}
	
	@Override
	public boolean moveToPrevious() {
		return this.moveToPosition(position-1);
	}
	
	@Override
	public int getPosition() {
		return position;
	}
	

	
	
	// ======下面是一些除position外不做改变的方法

	@Override
	public Cursor getWrappedCursor() {
		return cursor;
	}
	
	@Override
	public void close() {
		// Unlike most delegating methods here, this one has no null or closed check.
		cursor.close();
	}

	@Override
	public boolean isClosed() {
		return cursor.isClosed();
	}

	@Override
	public int getCount() {
		// The number of rows with a play record, which can be smaller than the wrapped cursor's
		// count.
		return sortedEntries.size();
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
		if (cursor != null && !cursor.isClosed()) {
			// When the wrapped cursor is closed, the buffer is left untouched.
			cursor.copyStringToBuffer(columnIndex, buffer);
		}
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return cursor != null && !cursor.isClosed()? cursor.getWantsAllOnMoveCalls():false;
	}

	@Override
	public boolean isAfterLast() {
		// Reads only the wrapper's position, which moveToPosition sets to the size when moving
		// past the end.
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
		return position == getCount()-1;
	}

	@Override
	public int getType(int columnIndex) {
		return cursor.getType(columnIndex);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return cursor != null && !cursor.isClosed()? cursor.isNull(columnIndex):false;
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.registerContentObserver(observer);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.registerDataSetObserver(observer);
		}
	}

	@Override
	public boolean requery() {
		// Rebuilds the mapping from the refreshed rows and resets the position to before first. If
		// the wrapped cursor is closed or its requery fails, the old mapping and position are
		// kept.
		if (cursor != null && !cursor.isClosed() && cursor.requery()) {
			loadRecords(cursor);
			position = -1;
			return true;
		}
		return false;
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.setNotificationUri(cr, uri);
		}
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.unregisterContentObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.unregisterDataSetObserver(observer);
		}
	}



}
