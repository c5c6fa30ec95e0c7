/*
 * Keeps play-history rows (audio_id, last_time, play_times) in the "record" table and exposes
 * three URIs under authority lemusic_record. Inserting on record/insert_update merges play counts
 * into an existing row for the same audio_id, or inserts a new row. Deleting on
 * record/check_invalid compares the stored audio ids with the music found in MediaStore's external
 * audio table and removes history for tracks no longer present. query returns the 30 most recent
 * entries, and successful writes notify the URI they were given.
 */
package com.lenovo.music.localsource.localdata.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LRecordProvider extends ContentProvider {

	private LeMusicDatabaseHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MUSIC_RECORD = 1;
	private static final int MUSIC_RECORD_INVALID_CHECK = 2;
	private static final int MUSIC_RECORD_INSET_UPDATE = 3;
	private static HashMap<String, String> projectionMap = null;

	static {
		uriMatcher
				.addURI("lemusic_record",
						"record", MUSIC_RECORD);
		// check_invalid is used only through delete; insert on this URI throws.
		uriMatcher.addURI("lemusic_record",
						"record" + "/check_invalid",
						MUSIC_RECORD_INVALID_CHECK);
		// insert_update is accepted only by insert; delete does not handle this match and throws
		// for it.
		uriMatcher.addURI("lemusic_record",
				"record" + "/insert_update",
				MUSIC_RECORD_INSET_UPDATE);
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("audio_id", "audio_id");
		projectionMap.put("last_time", "last_time");
		projectionMap.put("play_times", "play_times");
	}

	@Override
	public boolean onCreate() {
		dbHelper = LeMusicDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (match) {
		case MUSIC_RECORD_INSET_UPDATE:
			if(values!=null && values.containsKey("audio_id")){
				// values must contain audio_id; without it, or with null values, nothing is
				// written and null is returned.
				long aId = values.getAsLong("audio_id");
				Cursor rCursor=null;
				try {
					// The id comes from getAsLong and is concatenated into the clause as a number.
					// If several rows share the audio_id, the most recent and most played one
					// supplies the old count.
					rCursor =db.query("record", null,
							"audio_id"+"="+aId, null, null, null,
							"last_time"+" desc, "+"play_times"+" desc");
					if(rCursor!=null){
						if(rCursor.moveToNext()){
							// The incoming play_times is a delta. Example: a stored count of 3
							// plus a new 2 saves 5. The update then rewrites every row with this
							// audio_id, not only the one that was read.
							int newPlayTimes = values.getAsInteger("play_times");
							int oldPlayTimes = rCursor.getInt(rCursor.getColumnIndex("play_times"));
							values.put("play_times", newPlayTimes + oldPlayTimes);
							db.update("record", values, "audio_id"+"="+aId, null);
							long reocrdId = rCursor.getLong(rCursor.getColumnIndex("_id"));
							insertUri = ContentUris.withAppendedId(uri, reocrdId);
						}else{
							insertUri = insertRecord(uri,values);
						}
					}
				} catch (SQLiteDiskIOException ex) {
					ex.printStackTrace();
				} finally {
					if(rCursor!=null && !rCursor.isClosed()){
						rCursor.close();
					}
				}
				
			}
			break;
		case MUSIC_RECORD:
			insertUri = insertRecord(uri,values);
			break;
		
		default:
			throw new UnsupportedOperationException(
					"Cannot insert this URL: " + uri);
		}
		
		// Both insert paths end here, so a merged row and a new row notify their row URI in the
		// same way.
		if (insertUri != null) {
			getContext().getContentResolver()
					.notifyChange(insertUri, null);
		}
		
		Log.v("LeRecordProvider", "Insert uri=" + uri + ", values="+values);
		return insertUri;
	}

	private Uri insertRecord(Uri uri, ContentValues values) {
		Uri insertUri=null;
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
		 // Returns null when SQLite reports -1, otherwise the given URI with the new row id
		 // appended.
		 long rowID = db.insert("record", null, values);
		 if (rowID > 0) {
			 insertUri = ContentUris.withAppendedId(uri, rowID);
		 }
		 return insertUri;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		Log.v("LeRecordProvider", "Delete uri=" + uri + ", match=" + match);
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match) {
		case MUSIC_RECORD:
			count = db.delete("record", selection,
					selectionArgs);
			break;
		case MUSIC_RECORD_INVALID_CHECK:
			// The selection arguments are ignored on this path; which rows go is decided by
			// comparing with MediaStore.
			count = deleteInvalidRecords(db);
			break;
		default:
			throw new UnsupportedOperationException(
					"Cannot delete this URL: " + uri);
		}
		
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return count;
	}


	/**
	 * Only the audio_id column is read from this projection, by findInvalidRecordIds; _id is
	 * fetched but not used.
	 */
	private String[] recordProjection = new String[] {
			"_id",
			"audio_id" };
	private int deleteInvalidRecords(SQLiteDatabase db) {
		int count =0;
		Cursor recordCursor = null;
		Cursor audioCursor = null;
		String ORDER_BY = "last_time" + " desc, "
				+ "play_times" + " desc";
		String[] audioProjection = { MediaStore.Audio.Media._ID };

		try {
			recordCursor = db.query("record",
					recordProjection, null, null, null, null, ORDER_BY);
			// Uses validAudioSelection, so tracks that are not music or have an empty title count
			// as missing and their history is removed.
			audioCursor = getContext()
					.getContentResolver()
					.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							audioProjection, validAudioSelection(), null, null);
			if (recordCursor != null && audioCursor != null) {
				// No music at all in MediaStore means every record row is invalid, so the table is
				// cleared in one statement.
				if (audioCursor.getCount() == 0 && recordCursor.getCount() > 0) {
					count = db.delete("record", null,
							null);
				}else if (audioCursor.getCount() > 0
						&& recordCursor.getCount() > 0) {
					List<Long> invalidIds = findInvalidRecordIds(audioCursor,
						 recordCursor);
					// The ids are numbers joined with commas, e.g. [7, 12] gives "audio_id in
					// (7,12)"; an empty list gives an empty string and skips the delete.
					String invalidIdsStr = joinIds(invalidIds);
					if (!TextUtils.isEmpty(invalidIdsStr)) {
						String where = "audio_id" + " in (" + invalidIdsStr
								+ ")";
						count =  db.delete("record", where, null);
					}
				}
			}
		} catch (SQLiteDiskIOException ex) {
			ex.printStackTrace();
		} finally {
			if (recordCursor != null && !recordCursor.isClosed()) {
				recordCursor.close();
			}

			if (audioCursor != null && !audioCursor.isClosed()) {
				audioCursor.close();
			}
		}

		return count;
	}

	private List<Long> findInvalidRecordIds(Cursor auduoCursor,
			Cursor recordCursor) {
		// aID must stay a boxed Long: List.remove(Object) then drops a matching value, whereas a
		// primitive int would call remove(int) and drop an element by position.
		Long aID = -1L;
		List<Long> recordList = new LinkedList<Long>();
		while (recordCursor.moveToNext()) {
			Long rID = recordCursor.getLong(recordCursor
					.getColumnIndex("audio_id"));
			recordList.add(rID);
		}

		// Removes every copy of each valid MediaStore id, so only ids with no matching track
		// remain. Example: records [5, 7, 5, 9] and media ids [5, 9] leave [7].
		while (auduoCursor.moveToNext()) {
			aID = auduoCursor.getLong(auduoCursor
					.getColumnIndex(MediaStore.Audio.Media._ID));

			while (recordList.remove(aID)) {
			}
		}
		return recordList;
	}
	
	private String joinIds(List<Long> invalidIds) {
		StringBuffer sb = new StringBuffer();
		if (invalidIds.size() > 0) {
			// Commas go between elements only, so [7] gives "7" and an empty list gives "".
			for (int i = 0; i < invalidIds.size(); i++) {
				sb.append(invalidIds.get(i));
				if (i + 1 < invalidIds.size()) {
					sb.append(",");
				}
			}
		}

		return sb.toString();
	}
	
	public static String validAudioSelection() {
		StringBuilder selection = new StringBuilder();
		// only show music
		selection.append(MediaStore.Audio.Media.TITLE + " != ''");
		selection.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");

		return selection.toString();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.v("LeRecordProvider", "Update uri=" + uri + ", match="
				+ uriMatcher.match(uri));
		// Any URI reaches this update; the record table is changed through selection and
		// selectionArgs alone.
		int count = db.update("record", values,
				selection, selectionArgs);
		if (count > 0) {
			Log.i("LeRecordProvider",
					"Update " + values.toString() + " rowID = "
							+ uri.getLastPathSegment());
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v("LeRecordProvider", "Query uri=" + uri + ", match="
				+ uriMatcher.match(uri));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		String table = "record";
		// The newest plays come first, and play_times breaks ties when last_time is equal.
		String orderBy = "last_time"+" desc, "+"play_times"+" desc";
		// The final "30" limits the cursor to at most 30 rows; the sortOrder argument is not
		// applied.
		c = db.query(table, projection, selection, selectionArgs, null, null,
				orderBy , "30");
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

}
