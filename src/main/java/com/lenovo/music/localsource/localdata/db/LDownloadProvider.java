package com.lenovo.music.localsource.localdata.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

public class LDownloadProvider extends ContentProvider {

	private LeMusicDatabaseHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MUSIC_DOWNLOAD = 1;
	private static HashMap<String, String> projectionMap = null;

	static {
		uriMatcher
				.addURI("lemusic_download",
						"download", MUSIC_DOWNLOAD);

		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("audio_id", "audio_id");
		projectionMap.put("music_id", "music_id");
		projectionMap.put("cur_bytes", "cur_bytes");
		projectionMap.put("total_bytes",
				"total_bytes");
		projectionMap.put("path", "path");
		projectionMap.put("state", "state");
		projectionMap.put("date", "date");
		projectionMap.put("is_visiable", "is_visiable");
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
		case MUSIC_DOWNLOAD:
			table = "download";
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
		case MUSIC_DOWNLOAD:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// selection and selectionArgs go straight to SQLite, so passing null clears the whole
			// download table.
			count = db.delete("download", selection,
					selectionArgs);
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
		// Any URI reaches this update; the notification is sent only when count is greater than
		// zero.
		count = db.update("download", values,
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
		String table = "download";
		// Rows are always ordered by _id ascending; the sortOrder argument does not change this.
		String orderBy = "_id" + " asc";
		c = db.query(table, projection, selection, selectionArgs, null, null,
				orderBy);
		// Watching the request URI lets this cursor pick up later writes made through this
		// provider.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

}
