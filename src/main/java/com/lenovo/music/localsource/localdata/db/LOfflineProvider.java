/*
 * Serves inserts, deletes, updates and queries on the offline caching download table through the
 * shared database helper. Each operation first checks the URI against the one registered path.
 * Anything else, including that path with a row id appended, throws UnsupportedOperationException.
 * Writes that change rows notify the content resolver, and query cursors watch the table URI, so
 * lists built on them reload after a change.
 */
package com.lenovo.music.localsource.localdata.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider over the "offlinecachingdownload" table, reached under authority
 * "lemusic_offline" through the single path "offline".
 */
public class LOfflineProvider extends ContentProvider {

	private LeMusicDatabaseHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int OFFLINE = 1;
	private static final String TABLE = "offlinecachingdownload";

	static {
		uriMatcher.addURI("lemusic_offline", "offline", OFFLINE);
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
		if (uriMatcher.match(uri) != OFFLINE) {
			throw new UnsupportedOperationException("Cannot insert this URL: " + uri);
		}
		long rowID = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure. In that case no URI is returned and no
		// change is announced.
		if (rowID <= 0) {
			return null;
		}
		Uri insertUri = ContentUris.withAppendedId(uri, rowID);
		getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != OFFLINE) {
			throw new UnsupportedOperationException("Cannot delete this URL: " + uri);
		}
		// A null selection deletes every row of the table.
		int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != OFFLINE) {
			throw new UnsupportedOperationException("Cannot update this URL: " + uri);
		}
		int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uriMatcher.match(uri) != OFFLINE) {
			throw new UnsupportedOperationException("Cannot query this URL: " + uri);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
}
