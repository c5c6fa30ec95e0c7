/*
 * Static helpers that read and write the play queue table through the content resolver at
 * QueueContract.CONTENT_URI, turning rows into MusicItem objects and back. Every read goes through
 * cursorToEntry, which maps one row; queryAllMusic uses it for all rows and queryMusic for the
 * first match. A row is identified by its audio id together with its online flag, stored as 1 or
 * 0. saveMusicEntry calls queryMusic first and inserts only when no row has that pair, and
 * saveMusicList repeats this for each item. Deletes and updates select rows by the same pair,
 * while updateAllOrder sends one value to a separate order URI.
 */
package com.lenovo.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;

import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.localsource.localdata.db.contract.QueueContract;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalMusicDbUtils {


	/**
	 * Returns rows sorted by _order ascending. A null context, a null cursor or an empty result
	 * gives an empty list, never null.
	 */
	public static List<MusicItem> queryAllMusic(Context context) {
		List<MusicItem> queryList = new ArrayList<MusicItem>();
		if (null == context) {
			return queryList;
		}
		Cursor c = context.getContentResolver().query(QueueContract.CONTENT_URI, 
				null, null, null, "_order asc");
		if (null != c && c.getCount() > 0) {
			queryList = cursorToEntries(context,c);
		}

		// The cursor is closed here whether or not it held rows.
		if (null != c) {
			c.close();
		}
		return queryList;
	}


	/**
	 * Reads from the cursor's current position; for a fresh query that is before the first row, so
	 * moveToNext visits every row once.
	 */
	private static List<MusicItem> cursorToEntries(Context context,
			Cursor cursor) {
		List<MusicItem> queryList = new ArrayList<MusicItem>();
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				MusicItem entry = cursorToEntry(cursor);
				queryList.add(entry);
			}
		}
		return queryList;
	}
	
	/**
	 * Returns null for a null context, an id of zero or less, no matching row, or any exception
	 * from the query. Otherwise it returns the first match in _order order.
	 */
	public static MusicItem queryMusic(Context context, long audioId, boolean isOnlineMusic) {
        if (null == context || audioId <= 0) {
            return null;
        }

        int onlineFlag = (isOnlineMusic ? 1 : 0);
        // Example: audioId 42 with online music gives audio_id='42' AND is_online='1'.
        String selection = "audio_id" + "='" + audioId + "' AND " 
                + "is_online" + "='" + onlineFlag +"'";
        
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(QueueContract.CONTENT_URI, 
                    null, selection, null, "_order asc");
            if (null != cursor && cursor.moveToNext()) {
                return cursorToEntry(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return inside try, so the cursor is always
            // released.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return null;
    }

	
	/**
	 * Returns true only when a new row was inserted. If a row with the same audio id and online
	 * flag already exists, nothing is written and the result is false.
	 */
	public static boolean saveMusicEntry(Context context, MusicItem musicEntry) {
		if (null == context || null == musicEntry) {
			return false;
		}

		boolean success = false;
		MusicItem saved = queryMusic(context, musicEntry.getAudioId(), musicEntry.isOnline());
		if (null == saved) {
			ContentValues values = new ContentValues();
			values.put("audio_id", musicEntry.getAudioId());
			values.put("duration", musicEntry.getDuration());
			values.put("is_online", (musicEntry.isOnline() ? 1 : 0));
			values.put("artist_name", musicEntry.getArtistName());
			values.put("album_name", musicEntry.getAlbumName());
			values.put("track_name", musicEntry.getTrackName());
			// The date column holds the insert time, not a value taken from the item.
			values.put("date", System.currentTimeMillis());
			values.put("_order", musicEntry.getOrder());

			Uri uri = context.getContentResolver().insert(QueueContract.CONTENT_URI, values);
			if (null != uri) {
				success = true;
			}
		}
		return success;
	}

	public static int saveMusicList(Context context, List<MusicItem> musicList) {
		if (null == context || null == musicList || musicList.isEmpty()) {
			return 0;
		}

		int savedCount = 0;
		// Locks the caller's list and iterates over a copy of it. An exception ends the loop, and
		// the count reached so far is returned.
		synchronized (musicList) {
			try {
				List<MusicItem> sameLists = new LinkedList<MusicItem>(musicList);
				for (MusicItem musicEntry : sameLists) {
					// Example: three items, one of which is already stored, give a count of 2.
					savedCount += (saveMusicEntry(context, musicEntry) ? 1 : 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return savedCount;
	}

    /**
     * 按audioId和在线标记删除记录
     */
    public static boolean deleteMusic(Context context, long audioId, boolean isOnlineMusic) {
        if (null == context || audioId <= 0) {
            return false;
        }
        
        int onlineFlag = (isOnlineMusic ? 1 : 0);
        String selection = "audio_id" + "='" + audioId + "' AND " 
                + "is_online" + "='" + onlineFlag + "'"; 
        
        int result = context.getContentResolver().delete(QueueContract.CONTENT_URI, selection, null);
        return result > 0; 
    }
    
    /**
     * 删除全部记录
     */
    public static boolean deleteAllMusic(Context context) {
        if (null == context) {
            return false;
        }
        
        int count = 0;
        // A disk IO failure is logged and reported as false, the same result as deleting from an
        // empty table.
        try {
            count = context.getContentResolver().delete(QueueContract.CONTENT_URI, null, null);
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
        
        return count > 0;
    }
    
    /**
     * 按audioId和在线标记更新记录
     */
    public static boolean updateMusic(Context context, long audioId, boolean isOnlineMusic, ContentValues values) {
        if (null == context || null == values) {
            return false;
        }
        
        // Unlike deleteMusic, audioId is not range-checked, so any value builds a selection.
        String selection = "audio_id" + "='" + audioId + "' AND " 
                + "is_online" + "='" + (isOnlineMusic ? 1 : 0) + "'"; 
        
        int result = context.getContentResolver().update(QueueContract.CONTENT_URI, values, 
                selection, null);
        return result > 0;
    }
    
    
    /**
     * The whole idList string is stored as the _order value and sent to ORDER_UPDATE_URI with no
     * selection. True means at least one row was reported as updated.
     */
    public static boolean updateAllOrder(Context context, String idList)  {
    	if (null == context) {
			return false;
		}
    	ContentValues values = new ContentValues();
    	values.put("_order", idList);
    	int result = context.getContentResolver().update(QueueContract.ORDER_UPDATE_URI, values, null, null);
    	return result > 0;
    }
    
        
    /**
     * Every column except _order is read without checking its index, so the cursor must carry the
     * queue columns. _order is read only when present; otherwise the item keeps its default order.
     */
    private static MusicItem cursorToEntry(Cursor c) {
        MusicItem entry = new MusicItem();
        entry.setAudioId(c.getLong(c.getColumnIndex("audio_id")));
        entry.setDuration(c.getInt(c.getColumnIndex("duration")));
        entry.setArtistName(c.getString(c.getColumnIndex("artist_name")));
        entry.setAlbumName(c.getString(c.getColumnIndex("album_name")));
        entry.setTrackName(c.getString(c.getColumnIndex("track_name")));
        // An item counts as online only when the stored value is exactly 1.
        entry.setOnline(c.getInt(c.getColumnIndex("is_online")) == 1);
        int orderIndex = c.getColumnIndex("_order");
        if (orderIndex >= 0) {
        	entry.setOrder(c.getInt(orderIndex));
        }
        return entry;
    }

}
