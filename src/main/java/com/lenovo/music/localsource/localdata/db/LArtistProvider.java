package com.lenovo.music.localsource.localdata.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

public class LArtistProvider extends ContentProvider {

	private LeMusicDatabaseHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MUSIC_ARTIST = 1;
	private static HashMap<String, String> projectionMap = null;

	static {
		uriMatcher
				.addURI("lemusic_artist",
						"artist", MUSIC_ARTIST);
		projectionMap = new HashMap<String, String>();

		projectionMap.put("_id", "_id");
		projectionMap.put("name", "name");
		projectionMap.put("album_count",
				"album_count");
		projectionMap.put("music_count",
				"music_count");
		projectionMap.put("area", "area");
		projectionMap.put("info", "info");
		projectionMap.put("avatar_huge",
				"avatar_huge");
		projectionMap.put("avatar_big", "avatar_big");
		projectionMap.put("avatar_middle",
				"avatar_middle");
		projectionMap.put("avatar_small",
				"avatar_small");
		projectionMap.put("birthday", "birthday");
		projectionMap.put("boold_type", "boold_type");
		projectionMap.put("company", "company");
		projectionMap.put("constellation",
				"constellation");
		projectionMap.put("country", "country");
		projectionMap.put("height", "height");
		projectionMap.put("weight", "weight");
		projectionMap.put("uid", "uid");
		projectionMap.put("first_char", "first_char");
		projectionMap.put("time", "time");
	}

	@Override
	public boolean onCreate() {
		// Every CRUD method below dereferences dbHelper, so they all rely on this assignment
		// having run first.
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
		case MUSIC_ARTIST:
			table = "artist";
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
		case MUSIC_ARTIST:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// selection and selectionArgs are passed to SQLite unchanged, so a null selection
			// removes every artist row; observers are notified only when at least one row went.
			count = db.delete("artist", selection,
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

		// No URI match is done here, so the update reaches the artist table whatever URI is
		// passed; listeners are told only when count is above zero.
		count = db.update("artist", values,
				selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		String table = null;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		table = "artist";
		// The cursor is always ordered by first_char ascending, whatever the caller passes as
		// sortOrder; a null projection returns every column.
		c = db.query(table, projection, selection, selectionArgs, null, null,
				"first_char" +" asc");
		// Tying the cursor to the query URI lets it see the notifyChange calls made by the write
		// methods above.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}
}
