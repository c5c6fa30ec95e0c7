package com.lenovo.music.localsource.localdata.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

public class LDistinguishProvider extends ContentProvider {

	private LeMusicDatabaseHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MUSIC_DISTINGUISH = 1;
	private static HashMap<String, String> projectionMap = null;

	static {
		// The authority and path here must match the URI that callers build; any other path,
		// including one with a row id appended, gets NO_MATCH.
		uriMatcher
				.addURI("lemusic_distinguish",
						"distinguish",
						MUSIC_DISTINGUISH);
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("audio_id", "audio_id");
		projectionMap.put("track_name",
				"track_name");
		projectionMap.put("artist_name",
				"artist_name");
		projectionMap.put("album_name",
				"album_name");
		projectionMap
				.put("duration", "duration");
		projectionMap.put("is_download",
				"is_download");
		projectionMap.put("date", "date");
		projectionMap.put("uri", "uri");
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
		String table = null;

		switch (match) {
		case MUSIC_DISTINGUISH:
			// The URI path is "distinguish", but rows go into the fp_history table.
			table = "fp_history";
			if (table != null) {
				long rowID = db.insert(table, null, values);
				if (rowID > 0) {
					insertUri = ContentUris.withAppendedId(uri, rowID);
				}

				if (insertUri != null) {
					getContext().getContentResolver()
							.notifyChange(insertUri, null);
				}
			}
			break;

		default:
			throw new UnsupportedOperationException(
					"Cannot insert this URL: " + uri);
		}

		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		int count = 0;

		switch (match) {
		case MUSIC_DISTINGUISH:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null selection deletes every fp_history row; the change is announced only when the
			// count is positive.
			count = db.delete("fp_history",
					selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}

			break;
		default:
			throw new UnsupportedOperationException(
					"Cannot delete this URL: " + uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		// The URI is not checked, so any URI updates fp_history, with selection and selectionArgs
		// used as given.
		count = db.update("fp_history", values,
				selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		String table = "fp_history";
		// Results always come back by _id ascending, whatever sortOrder the caller passes.
		String orderBy = "_id"+" asc";
		c = db.query(table, projection, selection, selectionArgs, null, null,
				orderBy);
		// Registers the query URI so this cursor learns of the notifyChange calls made by insert,
		// delete and update.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}
}
