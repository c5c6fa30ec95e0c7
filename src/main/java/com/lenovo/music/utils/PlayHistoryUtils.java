/*
 * Keeps a content-provider table of played songs, with at most one row per positive audio id when
 * rows are added through addHistory. addHistory looks the id up with getHistoryByAudioId and
 * inserts only when no row has it. updateHistory rewrites the stored fields and date of an
 * existing row, and deleteHistoryByAudioId removes it. Reads map rows through
 * cursorToHistoryEntry, whose column names must match those written by addHistory and
 * updateHistory.
 */
package com.lenovo.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.entry.SongEntry;
import com.lenovo.music.localsource.localdata.db.contract.DistinguishContract;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryUtils {

	/**
	 * Returns every row in _id order; the list is empty, never null, when the context is null or
	 * the table has no rows.
	 */
	public static List<SongEntry> getPlayHistory(Context context) {
		List<SongEntry> result = new ArrayList<SongEntry>();
	 	if (context == null) {
	 		return result;
	 	}	
		String orderBy = "_id" + " asc";
		Cursor cursor = context.getContentResolver().query(DistinguishContract.CONTENT_URI, null, null, null,  orderBy);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				result = cursorToHistoryList(context, cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	private static List<SongEntry> cursorToHistoryList(Context context, Cursor cursor) {
		List<SongEntry> result = new ArrayList<SongEntry>();
		if (cursor != null && cursor.getCount() > 0) {
			while ( cursor.moveToNext()) {
				SongEntry entry = cursorToHistoryEntry(cursor);
				result.add(entry);
			}
		}
		return result;
	}
	
	/**
	 * Looks up only audio ids above zero; if several rows match, the one with the lowest _id is
	 * returned.
	 */
	public static SongEntry getHistoryByAudioId(Context context, long audioId) {
		SongEntry result = null;
		if (context == null || audioId <= 0) {
			return result;
		}
		String whereClause = "audio_id"+"='" + audioId + "'";
		String orderBy = "_id" + " asc";  
		Cursor cursor = context.getContentResolver().query(DistinguishContract.CONTENT_URI, null, whereClause, null,  orderBy);
		try {
			if (cursor != null && cursor.moveToNext()) {
				result = cursorToHistoryEntry(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns false for an audio id already present, so a fresh date needs updateHistory instead.
	 * An audio id of zero or below never matches in getHistoryByAudioId, so such a song gets a new
	 * row on each call.
	 */
	public static boolean addHistory(Context context, SongEntry songEntry) {
		boolean result = false;
		if (context == null || songEntry == null) {
			return result;
		}
		SongEntry songEntry2 = getHistoryByAudioId(context, songEntry.getAudioId());
		if (songEntry2 == null) {
			ContentValues values = new ContentValues();
			values.put("audio_id", songEntry.getAudioId());
			values.put("duration", songEntry.getDuration());
			values.put("is_download", songEntry.isDownload() ? 1 : 0);
			values.put("artist_name", songEntry.getArtistName());
			values.put("album_name", songEntry.getAlbumName());
			values.put("track_name", songEntry.getTrackName());
			values.put("date", System.currentTimeMillis());
			values.put("uri", songEntry.getCoverUri());
			
			Uri uri = null;
			// A provider that refuses inserts with UnsupportedOperationException gives false
			// instead of a crash.
			try{
				uri = context.getContentResolver().insert(DistinguishContract.CONTENT_URI, values);
			}catch(UnsupportedOperationException e){
				e.printStackTrace();
			}
			if (uri != null) {
				result = true;
			}
		}
		return result;
	}

	public static boolean deleteHistoryByAudioId(Context context, long audioId) {
		boolean result = false;
		if (context == null || audioId <= 0) {
			return result;
		}
		String whereClause = "audio_id"+"='" + audioId+"'";		
		int count = 0;
		// Same guard as in addHistory: a refused delete leaves count at zero, so the method
		// returns false.
		try{
			count= context.getContentResolver().delete(DistinguishContract.CONTENT_URI, whereClause, null);
		}catch(UnsupportedOperationException e){
			e.printStackTrace();
		}
		if (count > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Matches on audio_id alone and never writes audio_id itself. Returns false when no row has
	 * that id; it never inserts a row.
	 */
	public static boolean updateHistory(Context context, SongEntry songEntry) {
		boolean result = false;
		if (context == null || songEntry == null) {
			return result;
		}
		int isDown = songEntry.isDownload() ? 1 : 0;
		String whereClause = "audio_id"+"='" + songEntry.getAudioId()+"'";
		ContentValues values = new ContentValues();
		values.put("duration", songEntry.getDuration());
		values.put("artist_name", songEntry.getArtistName());
		values.put("album_name", songEntry.getAlbumName());
		values.put("track_name", songEntry.getTrackName());
		values.put("date", System.currentTimeMillis());
		values.put("is_download", isDown);
		values.put("uri", songEntry.getCoverUri());
		int count = context.getContentResolver().update(DistinguishContract.CONTENT_URI, values, whereClause, null);
		if (count > 0) {
			result = true;
		}
		return result;
	}
	
	private static SongEntry cursorToHistoryEntry(Cursor cursor) {
		SongEntry entry = new SongEntry();
		entry.setAudioId(cursor.getLong(cursor.getColumnIndex("audio_id")));
		entry.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		entry.setArtistName(cursor.getString(cursor.getColumnIndex("artist_name")));
		entry.setAlbumName(cursor.getString(cursor.getColumnIndex("album_name")));
		entry.setTrackName(cursor.getString(cursor.getColumnIndex("track_name")));
		// Any positive stored value counts as downloaded, so the flag needs no exact match with
		// the 1 that addHistory and updateHistory write.
		boolean isDown = cursor.getInt(cursor.getColumnIndex("is_download")) > 0 ? true : false;
		entry.setCoverUri(cursor.getString(cursor.getColumnIndex("uri")));
		entry.setDownload(isDown);
		return entry;
	}		
	
}
