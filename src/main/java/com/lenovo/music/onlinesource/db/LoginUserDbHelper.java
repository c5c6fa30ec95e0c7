/*
 * Opens the "onlinesource.db" database at version 1 and creates the loginuser table in it. The
 * synchronized getInstance keeps one shared helper per process. onCreate and onDowngrade both go
 * through createTables, so a downgrade ends with the same empty table that a fresh install gets.
 */
package com.lenovo.music.onlinesource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class LoginUserDbHelper extends SQLiteOpenHelper {

	private static final String TAG = LoginUserDbHelper.class.getSimpleName();
	private Context context;
	private static LoginUserDbHelper instance = null;
	
	private LoginUserDbHelper(Context context) {
		super(context, "onlinesource.db", null,
				1);
		this.context = context;
	}

	/**
	 * Synchronized, so concurrent first calls still build a single helper; the Context of the
	 * first call is the one kept.
	 */
	synchronized static LoginUserDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LoginUserDbHelper(context);
		}
		return instance;
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate()");
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		createLoginUserTable(db);
	}

	private void createLoginUserTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run without failing on a database that already has the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "loginuser" + " ("
				+ "_id" + " INTEGER PRIMARY KEY, "
				+ "user_name" + " TEXT, "
				+ "nick_name" + " TEXT,"
				+ "avatar_big" + " TEXT, "
				+ "avatar_small" + " TEXT, "
				+ "verify_state" + " INTEGER DEFAULT 0, "
				+ "login_state" + " INTEGER DEFAULT 0, "
				+ "bind_state" + " INTEGER DEFAULT 0"
				+ " );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		// Only logs; the table is left as it is on upgrade.
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ currentVersion + ".");
		
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On downgrade the table is dropped and re-created, so all stored login rows are lost.
		db.execSQL("DROP TABLE IF EXISTS loginuser");
		createTables(db);
	}
}
