/*
 * Keeps string cache entries in one SQLite table, one row per unique key, with entry, last-use and
 * validity times. A lazily created singleton opens a writable database once, and database()
 * retries the open whenever the handle is null. Inserts, deletes, updates and trims are submitted
 * as jobs to DataRequestThreadPool and finish later, while getEntry reads on the calling thread.
 * Each insert also queues a trim that removes the least recently used rows beyond maxCount.
 */
package com.baidu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.cache.CacheEntry;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

public class CacheDBHelper extends SQLiteOpenHelper {
	/**
	 * Double-checked locking in getInstance relies on this field being volatile so other threads
	 * see a fully built helper.
	 */
	private static volatile CacheDBHelper instance = null;
	/**
	 * Static and shared by every caller; trimCache copies the value into its SQL when called, so
	 * an already queued trim keeps the old limit.
	 */
	private static int maxCount = 200;
	private volatile SQLiteDatabase mDataBase = null;

	private CacheDBHelper(Context context) {
		// Schema version 2: an existing file with an older version goes through onUpgrade, which
		// drops the table and loses every cached row.
		super(context, "baidu_cache.db", null, 2);
		// Opening here runs onCreate or onUpgrade right away instead of on the first cache call.
		openDatabase();
	}

	public static CacheDBHelper getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (CacheDBHelper.class) {
			if (instance == null) {
				instance = new CacheDBHelper(context);
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTable(database);
		mDataBase = database;
	}

	public void setMaxCount(int value) {
		maxCount = value;
	}

	private void createTable(SQLiteDatabase database) {// 创建表
		try {
			String createTableSql = "CREATE TABLE IF NOT EXISTS cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT UNIQUE,data TEXT NOT NULL,enter_time INTEGER NOT NULL,last_used_time INTEGER NOT NULL,valid_time INTEGER NOT NULL); ";

			database.execSQL(createTableSql);
		} catch (SQLException ex) {
			LogUtil.error("CacheDBHelper", "create cache db err");
			ex.printStackTrace();
		}
	}

	private void dropTable(SQLiteDatabase database) {
		try {
			String dropTableSql = "DROP TABLE IF EXISTS cache";
			database.execSQL(dropTableSql);
		} catch (SQLException ex) {
			LogUtil.error("CacheDBHelper", "can not  drop table cache");
			ex.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogUtil.info("CacheDBHelper", "onupgrade oldVersion = " + oldVersion + " and newVersion is " + newVersion);
		dropTable(database);
		createTable(database);
	}

	private void openDatabase() {
		try {
			mDataBase = getWritableDatabase();
		} catch (IllegalStateException e) {
			LogUtil.error("CacheDBHelper", "open cache db err");
			mDataBase = null;
		} catch (SQLiteException e) {
			LogUtil.error("CacheDBHelper", "open cache db err");
			mDataBase = null;
		}
	}

	private SQLiteDatabase database() {
		if (mDataBase == null) {
			openDatabase();
		}
		return mDataBase;
	}

	public void insertEntry(String key, String data, long validTime) {
		// Blank keys or data are dropped without logging.
		if (StringUtils.isBlank(key) || StringUtils.isBlank(data)) {
			return;
		}

		final ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("data", data);
		// Both timestamps are taken when insertEntry is called, not when the job later runs.
		values.put("enter_time", Long.valueOf(System.currentTimeMillis()));
		values.put("last_used_time", Long.valueOf(System.currentTimeMillis()));
		values.put("valid_time", Long.valueOf(validTime));

		Job job = new Job() {
			@Override
			protected void run() {
				SQLiteDatabase db = database();
				if (db != null) {
					// key is UNIQUE, so any existing row for this key is removed before the new
					// one is inserted, in the same job so the pool can't reorder them.
					db.delete("cache", "key=?", new String[] { key });
					db.insert("cache", null, values);
				}
			}
		};
		DataRequestThreadPool.submit(job);

		try {
			// The trim is a separate job, so the row count it sees depends on whether this
			// insert's job has already run.
			trimCache();
		} catch (SQLiteException s) {
			LogUtil.error("CacheDBHelper", "insertCacheEntry error , url is invalidate");
			s.printStackTrace();
		}
	}

	public void insertEntry(CacheEntry cacheEntry) {
		insertEntry(cacheEntry.getKey(), cacheEntry.getData(), cacheEntry.getValidTime());
	}

	public CacheEntry getEntry(String key, CacheEntry entry) {
		LogUtil.debug("CacheDBHelper", "get key : " + key);
		if (StringUtils.isBlank(key) || entry == null) {
			LogUtil.error("CacheDBHelper", "get error , url is invalidate");
			return null;
		}

		String selection = "key=?";
		String[] selectionArgs = { key };
		SQLiteDatabase db = database();
		if (db == null) {
			return null;
		}
		// Runs synchronously, so writes still waiting in the pool are not visible; the UNIQUE key
		// means at most one row matches.
		Cursor cursor = db.query("cache", null, selection, selectionArgs, null, null, null);

		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			// Fills the caller's entry and returns that same object; last_used_time is not touched
			// here, so callers must call updateEntry to record use.
			readCursor(entry, cursor);

			cursor.close();
			return entry;
		}
	}

	private void readCursor(CacheEntry entry, Cursor cursor) {
		if (entry == null || cursor == null) {
			return;
		}
		// Columns are found by name, so their order in the table does not matter.
		entry.setKey(cursor.getString(cursor.getColumnIndex("key")));
		entry.setData(cursor.getString(cursor.getColumnIndex("data")));
		entry.setEnterTime(cursor.getLong(cursor.getColumnIndex("enter_time")));
		entry.setLastUsedTime(cursor.getLong(cursor.getColumnIndex("last_used_time")));
		entry.setValidTime(cursor.getLong(cursor.getColumnIndex("valid_time")));
	}

	public void deleteEntry(String key) {
		if (StringUtils.isBlank(key)) {
			LogUtil.error("CacheDBHelper", "delete error , key is invalidate");
			return;
		}

		final String[] whereArgs = { key };
		Job job = new Job() {
			@Override
			protected void run() {
				SQLiteDatabase db = database();
				if (db != null) {
					db.delete("cache", "key=?", whereArgs);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public void trimCache() {
		// With maxCount 200 and 230 rows, LIMIT 0, 30 deletes the 30 rows with the oldest
		// last_used_time; with 150 rows, max(-50, 0) gives LIMIT 0, 0 and nothing is deleted.
		// SQLite treats CACHE and cache as the same table.
		final String whereClause = " _id IN (SELECT _id FROM cache ORDER BY last_used_time LIMIT 0, max((SELECT COUNT(*) FROM CACHE)-" + maxCount + ", 0))";

		Job job = new Job() {
			@Override
			protected void run() {
				SQLiteDatabase db = database();
				if (db != null) {
					db.delete("cache", whereClause, null);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public void updateEntry(CacheEntry entry) {
		if (entry == null) {
			LogUtil.error("CacheDBHelper", "update error cacheEntry is null");
			return;
		}
		final ContentValues cv = new ContentValues();
		// Only the use and validity times change; data and enter_time stay as inserted, and a key
		// with no row updates nothing.
		cv.put("last_used_time", Long.valueOf(entry.getLastUsedTime()));
		cv.put("valid_time", Long.valueOf(entry.getValidTime()));

		final String[] whereArgs = { entry.getKey() };
		Job job = new Job() {
			@Override
			protected void run() {
				SQLiteDatabase db = database();
				if (db != null) {
					db.update("cache", cv, "key=?", whereArgs);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	private void closeDatabase() {
		// Skips a handle that was never opened or is already closed, and logs rather than rethrows
		// a failed close.
		if ((mDataBase != null) && (mDataBase.isOpen())) {
			try {
				mDataBase.close();
			} catch (Exception e) {
				LogUtil.error("CacheDBHelper", "closeDataBase error");
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs only if the helper is garbage collected, which the static instance reference
		// prevents while it is set.
		closeDatabase();
	}
}
