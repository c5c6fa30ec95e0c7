/*
 * Keeps outgoing log rows in a local SQLite table through one shared helper; insertLog appends,
 * queryAllLog reads them back oldest first, and clearLog empties the table.
 */
package com.baidu.music.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The log rows waiting to be sent: column 1 is the (enciphered) log url, column 2 its action.
 */
public class LogDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "log";

    private static LogDatabaseHelper instance;

    private LogDatabaseHelper(Context context) {
        super(context, "baidu_log.db", null, 1);
    }

    private static synchronized LogDatabaseHelper get(Context context) {
        if (instance == null) {
            // The helper lives for the process, so it holds the application context when there is
            // one.
            instance = new LogDatabaseHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS log (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_data TEXT, action TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing unsent rows.
        db.execSQL("DROP TABLE IF EXISTS log");
        onCreate(db);
    }

    public static Cursor queryAllLog(Context context) {
        // Ordered by _id, which is insertion order; the caller must close the cursor.
        return get(context).getReadableDatabase().query(TABLE, new String[] {"_id", "log_data", "action"},
                null, null, null, null, "_id");
    }

    public static void insertLog(Context context, ContentValues values) {
        get(context).getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Deletes every row, including any inserted after the last query.
     */
    public static void clearLog(Context context) {
        get(context).getWritableDatabase().delete(TABLE, null, null);
    }
}
