/*
 * Stores cached strings in one SQLite table and keeps that table bounded to MAX_ROWS. Each row
 * holds a unique key, the data, and enter, last-used and validity times in milliseconds. The
 * single instance opens a writable handle during construction. Every write (replace, delete, trim,
 * last-used update) is wrapped in a Job2 and handed to JobRunner.run. queryEntry reads directly on
 * the caller's thread. DataCache is the caller: it persists new entries, looks up entries missing
 * from memory, and writes back last-used times that feed the trim.
 */
package com.lenovo.music.onlinesource.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.music.onlinesource.cache2.CacheEntry;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.onlinesource.util.Logger;
import com.lenovo.music.onlinesource.util.StringUtils;

/**
 * @ClassName: CacheDatabase
 * @Description: sqlite
 */
public class CacheDatabase extends SQLiteOpenHelper {

	private static volatile CacheDatabase instance = null;

    private static final String DATABASE_NAME = "online_data_cache.db";

    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "cache";

    private static final String COLUMN_ID = "_id";

    private static final String COLUMN_KEY = "key";

    private static final String COLUMN_DATA = "data";

    private static final String COLUMN_ENTER_TIME = "enter_time";

	private static final String COLUMN_LAST_USED_TIME = "last_used_time";

    private static final String COLUMN_VALID_TIME = "valid_time";

    /**
     * Row limit enforced by trimOldEntries; rows beyond it are dropped, least recently used first.
     */
    private static int MAX_ROWS = 200;

    /**
     * Handle shared by every job and query. onCreate sets it on first creation, and openDatabase
     * sets it again. It is null if opening threw IllegalStateException or SQLiteException.
     */
    private SQLiteDatabase database = null;

    private CacheDatabase(Context context) {
        // When the stored file has a lower version than DATABASE_VERSION, SQLiteOpenHelper calls
        // onUpgrade during the open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
		openDatabase();
    }

    /**
     * Lazily builds the single helper under the class lock, rechecking inside so concurrent first
     * calls create only one.
     */
    public static CacheDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (CacheDatabase.class) {
            if (instance == null) {
                instance = new CacheDatabase(context);
            }
        }
        return instance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside getWritableDatabase when the file is new, so the handle is kept
        // here before openDatabase receives the same one.
        createTable(db);
		database = db;
	}

	private void createTable(SQLiteDatabase db){
		try {
			StringBuilder sqlCreateTable = new StringBuilder();
			sqlCreateTable.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
			sqlCreateTable.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			// UNIQUE on the key means at most one row per key, which is why queryEntry reads only
			// the first row.
			sqlCreateTable.append(COLUMN_KEY).append(" TEXT UNIQUE,");
			sqlCreateTable.append(COLUMN_DATA).append(" TEXT NOT NULL,");
			sqlCreateTable.append(COLUMN_ENTER_TIME).append(" INTEGER NOT NULL,");
			sqlCreateTable.append(COLUMN_LAST_USED_TIME).append(" INTEGER NOT NULL,");
			sqlCreateTable.append(COLUMN_VALID_TIME).append(" INTEGER NOT NULL); ");
			// A failure is logged, not rethrown, so opening continues even if the table was not
			// created.
			db.execSQL(sqlCreateTable.toString());
		}catch (SQLException e){
			Logger.error("CacheDBHelper", "create cache db err");
			e.printStackTrace();
		}
	}

	private void dropTable(SQLiteDatabase db){
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		} catch (SQLException e) {
			Logger.error("CacheDBHelper", "can not  drop table " + TABLE_NAME);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop and recreate the table.
		Logger.info("CacheDBHelper", "onupgrade oldVersion = " + oldVersion + " and newVersion is " + newVersion);
        // A version change discards every cached row; the cache refills through later inserts.
        dropTable(db);
        createTable(db);
	}

	private void openDatabase() {
		try {
			database = this.getWritableDatabase();
		} catch (IllegalStateException e) {
			database = null;
		} catch (SQLiteException e) {
			database = null;
		}
	}

	/**
	 *
	 * @Title: insertRow
	 * @Description: 进行插入一个数据
	 * @param key
	 * @param data
	 * @param liveTime
	 */
    public void insertRow(final String key, final String data, long liveTime) {
 		// A blank key or blank data stores nothing. The delete and the insert run in one job, so
 		// the pool's two threads can't run them out of order; the trim job follows. Both time
 		// columns get the current time, and liveTime becomes valid_time in ms.
 		if (StringUtils.isBlank(key) || StringUtils.isBlank(data)) {
            return;
        }

		final ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, key);
		values.put(COLUMN_DATA, data);
		values.put(COLUMN_ENTER_TIME, System.currentTimeMillis());
		values.put(COLUMN_LAST_USED_TIME, System.currentTimeMillis());
		values.put(COLUMN_VALID_TIME, liveTime);

 		Job2 job = new Job2() {

             @Override
             protected void execute() {
				//这里先删除一个cache_URL的数据然后在 插入
				database.delete(TABLE_NAME, COLUMN_KEY + "=?", new String[] { key });
				database.insert(TABLE_NAME, null, values);
             }
		};
        JobRunner.run(job);
        try {
			trimOldEntries();
        } catch (SQLiteException e) {
			Logger.error("CacheDBHelper", "insertCacheEntry error , url is invalidate");
			e.printStackTrace();
		}
	}

	public void insertEntry(CacheEntry cacheEntry) {
		// Writes the entry's key, its value's data and its validTime. The entry's own enterTime
		// and lastUsedTime are not used; insertRow stamps the current time into both.
		insertRow(cacheEntry.getKey(), cacheEntry.getData(), cacheEntry.getValidTime());
	}

	/**
	 * Fills the caller's CacheEntry in place and returns that same object. It returns null for a
	 * blank key, a null entry or no matching row. Data reaches the entry through setData, so the
	 * entry needs a non-null value to receive it.
	 */
	public CacheEntry queryEntry(String key, CacheEntry cacheEntry) {
		CacheEntry cacheObject = null;
		Logger.debug("CacheDBHelper", "get key : " + key );
		if (!StringUtils.isBlank(key) && cacheEntry != null) {
			final String selection = COLUMN_KEY + "=?";
			final String[] selectionArgs = new String[] { key };
			Cursor cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					cursor.moveToFirst();
					fillEntry(cacheEntry, cursor);
					cursor.close();
					cacheObject = cacheEntry;
				}

			}
		} else {
			Logger.error("CacheDBHelper", "get error , url is invalidate");
			cacheObject = null;
		}

		return cacheObject;
	}

	private void fillEntry(CacheEntry cacheEntry, Cursor cursor) {
		if (cacheEntry != null && cursor != null) {
			cacheEntry.setKey(cursor.getString(cursor.getColumnIndex(COLUMN_KEY)));
			cacheEntry.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
			cacheEntry.setEnterTime(cursor.getLong(cursor.getColumnIndex(COLUMN_ENTER_TIME)));
			cacheEntry.setLastUsedTime(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_USED_TIME)));
			cacheEntry.setValidTime(cursor.getLong(cursor.getColumnIndex(COLUMN_VALID_TIME)));
		}
	}

	public void deleteEntry(final String key) {
		// A blank key is logged and ignored; otherwise the delete of the one matching row is
		// queued.
		if (StringUtils.isBlank(key)) {
			Logger.error("CacheDBHelper", "delete error , key is invalidate");
			return;
		}
		final String[] whereArgs = new String[] { key };
		Job2 job = new Job2() {

			@Override
			protected void execute() {
				database.delete(TABLE_NAME, COLUMN_KEY + "=?", whereArgs);
			}

		};
		JobRunner.run(job);
	}

	// 只保留最近使用的MAX_ROWS条数据
	public void trimOldEntries() {
		// Deletes the rows with the oldest last_used_time, as many as the row count exceeds
		// MAX_ROWS. With 230 rows the subquery picks the 30 least recently used ids. With 150
		// rows, max(150-200, 0) is 0 and nothing is deleted. CACHE matches the table cache because
		// SQLite table names ignore case.
		final String whereClause = " " + COLUMN_ID + " IN (" + "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_LAST_USED_TIME + " LIMIT 0, max((SELECT COUNT(*) FROM CACHE)-"
				+ MAX_ROWS + ", 0))";
		Job2 job = new Job2() {

			@Override
			protected void execute() {
				database.delete(TABLE_NAME, whereClause, null);
			}

		};
		JobRunner.run(job);
	}

	/**
	 * Writes back only last_used_time and valid_time for the entry's key. enter_time and data keep
	 * their stored values, so expiry still counts from the original insert.
	 */
	public void updateEntry(CacheEntry cacheEntry) {
		if (cacheEntry == null) {
			Logger.error("CacheDBHelper", "update error cacheEntry is null");
			return;
		}
		final ContentValues values = new ContentValues();
		values.put(COLUMN_LAST_USED_TIME, cacheEntry.getLastUsedTime());
		values.put(COLUMN_VALID_TIME, cacheEntry.getValidTime());

		final String[] whereArgs = new String[]{cacheEntry.getKey()};

		Job2 job = new Job2() {

			@Override
			protected void execute() {
				database.update(TABLE_NAME, values, COLUMN_KEY + "=?", whereArgs);
			}

		};
		JobRunner.run(job);
	}
	private void closeDatabase() {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				Logger.error("CacheDBHelper", "closeDataBase error");
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeDatabase();
	}

}
