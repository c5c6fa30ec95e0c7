package com.lenovo.music.onlinesource.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class LoginUserProvider extends ContentProvider {

	/**
	 * Only the exact path "user" under authority "loginuser" maps to code 1. A URI with a row id
	 * appended, like the one insert returns, gets NO_MATCH and is rejected by insert, delete,
	 * update and query.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private LoginUserDbHelper dbHelper;

	static {
		uriMatcher.addURI("loginuser",
				"user", 1);
	}

	@Override
	public boolean onCreate() {
		dbHelper = LoginUserDbHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri inserted = null;
		String tableName = "";

		int matched = uriMatcher.match(uri);
		Log.v("LeUserProvider", "Insert uri=" + uri
				+ ", match=" + matched);
		
		// The writable database is opened before the URI is checked, so even a rejected URI opens
		// or creates the database.
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowID;
		switch (matched) {
		case 1: {
			tableName = "loginuser";
			break;
		}	

		default:
			throw new UnsupportedOperationException(
					"Cannot insert this URL: " + uri);
		}

		if (tableName != null) {
			rowID = db.insert(tableName, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the result
			// null and sends no notification.
			if (rowID > 0) {
				inserted = ContentUris.withAppendedId(uri, rowID);
			}
			if (inserted != null) {
				Log.i("LeUserProvider", "inserted "
						+ values.toString() + " rowID = " + rowID);
				// notify
				getContext().getContentResolver().notifyChange(inserted, null);
			}
		}
		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String tableName = "";
		int matched = uriMatcher.match(uri);
		Log.v("LeUserProvider", "Delete uri=" + uri
				+ ", match=" + matched);
				
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matched) {
		case 1: {
			tableName = "loginuser";
			break;
		}
		default:
			throw new UnsupportedOperationException(
					"Cannot delete this URL: " + uri);
		}
		if (tableName != null) {
			// A null selection deletes every row in the table.
			count = db.delete(tableName, selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		String tableName = "";
		int matched = uriMatcher.match(uri);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.v("LeUserProvider", "Update uri=" + uri
				+ ", match=" + uriMatcher.match(uri));
		switch (matched) {
		case 1: {
			tableName = "loginuser";
			break;
		}
		default:
			throw new UnsupportedOperationException(
					"Cannot insert this URL: " + uri);
		}
		// A null selection updates every row, and the result is the number of rows changed.
		count = db.update(tableName, values, selection, selectionArgs);
		if (count > 0) {
			Log.i("LeUserProvider", "Update "
					+ values.toString() + " rowID = "
					+ uri.getLastPathSegment());
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		Log.v("LeUserProvider", "Query uri=" + uri
				+ ", match=" + uriMatcher.match(uri));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int matched = uriMatcher.match(uri);

		switch (matched) {
		case 1: {
			String tableName = "loginuser";
			// The caller's sortOrder is not used, so rows always come back ordered by _id
			// ascending.
			cursor = db.query(tableName, projection, selection,
					selectionArgs, null, null, BaseColumns._ID + " asc");
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		}

		default:
			throw new UnsupportedOperationException(
					"Cannot insert this URL: " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
