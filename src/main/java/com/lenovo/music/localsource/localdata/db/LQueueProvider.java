package com.lenovo.music.localsource.localdata.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class LQueueProvider extends ContentProvider{
	private LeMusicDatabaseHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MUSIC_QUEUE = 1;
	private static final int MUSIC_QUEUE_ORDER_UPDATE = 2;
	private static HashMap<String, String> projectionMap = null;

	static {
		uriMatcher.addURI("lemusic_queue",
				"queue", MUSIC_QUEUE);
		// The reorder URI has a separate match code, so update can tell it apart from plain queue
		// updates; insert and delete do not accept it and throw for it.
		uriMatcher.addURI("lemusic_queue",
				"queue"+"/order_update", MUSIC_QUEUE_ORDER_UPDATE);
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("audio_id", "audio_id");
		projectionMap.put("track_name", "track_name");
		projectionMap.put("artist_name",
				"artist_name");
		projectionMap.put("album_name", "album_name");
		projectionMap.put("duration", "duration");
		projectionMap.put("is_online", "is_online");
		projectionMap.put("_order", "_order");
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
		Log.v("LeQueueProvider", "Insert uri=" + uri + ", match=" + match);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = null;

		switch (match) {
		case MUSIC_QUEUE:
			table = "queue";
			if (table != null) {
				long rowID = db.insert(table, null, values);
				if (rowID > 0) {
					insertUri = ContentUris.withAppendedId(uri, rowID);
				}

				if (insertUri != null) {
					Log.i("LeQueueProvider",
							"inserted " + values.toString() + " rowID = "
									+ rowID);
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
		Log.v("LeQueueProvider", "Delete uri=" + uri + ", match=" + match);
		int count = 0;

		switch (match) {
		case MUSIC_QUEUE:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null selection empties the queue; only MUSIC_QUEUE is accepted here, so delete
			// throws for the order_update URI.
			count = db.delete("queue", selection,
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
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.v("LeQueueProvider", "Update uri=" + uri + ", match="
				+ uriMatcher.match(uri));
		switch(uriMatcher.match(uri)){
		case MUSIC_QUEUE:
			// The log line uses the last path segment as the row id, but rows are picked only by
			// selection and selectionArgs.
			count = db.update("queue", values,
					selection, selectionArgs);
			if (count > 0) {
				Log.i("LeQueueProvider", "Update "+values.toString() + " rowID = " +
						uri.getLastPathSegment());
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		// This path returns the number of rows updateOrder changes and notifies when any change.
		case MUSIC_QUEUE_ORDER_UPDATE:
			// The value must be stored as a String; any other type fails the cast. A missing key,
			// an empty string or an empty split leaves count at 0 and sends no notification.
			if(values.containsKey("_order")){
				String orderStr = (String) values.get("_order");
				if(!TextUtils.isEmpty(orderStr)){
					Log.v("LeQueueProvider", "Update uri=" + uri + ", orderStr="+orderStr);
					// The pipe is escaped because split takes a regular expression;
					// "12_0_3|15_1_4" gives two entries, one per queued track.
					String[] orderArr = orderStr.split("\\|");
					if(orderArr.length>0){
						// All per-entry updates commit together; if an exception leaves
						// updateOrder, setTransactionSuccessful is skipped and endTransaction
						// rolls every change back.
						db.beginTransaction();
						try {
							count = updateOrder(db,orderArr);
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
						if (count > 0) {
							getContext().getContentResolver().notifyChange(uri, null);
						}
					}
				}
			}
			break;
		default:
			throw new UnsupportedOperationException("Cannot insert this URL: "+ uri);
		}
		
		return count;
	}

	// Each entry has the form audioId_isOnline_order
	private int updateOrder(SQLiteDatabase db, String[] orderArr){
		// An entry whose split does not give exactly three parts, whose numbers fail to parse, or
		// whose audioId is not positive or whose isOnline or order is negative is skipped, and the
		// remaining entries still run. Example: "12_0_3" sets _order to 3 on rows with audio_id 12
		// and is_online 0. The total counts every row changed, so an entry that matches two rows
		// adds 2.
		int count = 0;
		for(String orderTStr:orderArr){
			if(!TextUtils.isEmpty(orderTStr)){
				String[] orderValues = orderTStr.split("_");
				if(orderValues.length==3){
					try{
						long audioId = Long.parseLong(orderValues[0]);
						int isOnline = Integer.parseInt(orderValues[1]);
						int order = Integer.parseInt(orderValues[2]);
						if(audioId>0 && isOnline>=0 && order>=0){
							// The clause is built from the parsed numbers rather than from the raw
							// text, so only numeric values reach the SQL.
							String whereClause = "audio_id"+"="+audioId
									+" AND "+"is_online"+"="+isOnline;
							ContentValues oValues = new ContentValues();
							oValues.put("_order", order);
							count +=db.update("queue", oValues, whereClause, null);
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v("LeQueueProvider", "Query uri=" + uri + ", match="
				+ uriMatcher.match(uri));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		String table = "queue";
		// Sorting by _order ascending is what makes the values written by updateOrder visible as
		// the queue's playing order.
		String orderBy = "_order"+" asc";
		c = db.query(table, projection, selection, selectionArgs, null, null,
				orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

}
