/*
 * Keeps download records in one SQLite table and serves them through content-style URIs. A static
 * UriMatcher maps the collection path and the single-item path to codes, and query, insert, update
 * and delete switch on those codes against the one connection opened in the constructor. Each of
 * the four returns null or 0 when that connection failed to open or has been closed. Writes on
 * matched URIs notify the ContentResolver so observers of those URIs can refresh. Query results
 * are wrapped in a cursor that still exposes CrossProcessCursor window filling.
 */
package com.baidu.music.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.utils.LogUtil;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DownloadDatabaseHelper";
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "TingMp3DB.db";
    public static final String TABLE_DOWNLOAD = "download";

    /**
     * Unmatched URIs return NO_MATCH, which reaches the default branch (or no branch) in every
     * switch below.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These codes only serve as switch labels: 4 for the whole download collection, 5 for one row
     * addressed by id.
     */
    public static final int DOWNLOAD_ITEMS = 4;
    public static final int DOWNLOAD_ITEM_ID = 5;
    private Context mContext = null;


    /**
     * Shared writable connection used by every CRUD method; it stays null when openDataBase
     * failed.
     */
    private SQLiteDatabase mDatabase = null;


    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed helper.
     */
    private static volatile DBHelper instance = null;

    static {
        // Authority "TingMp3" with path "download" gives code 4; "download/#" matches only a
        // numeric last segment, so "download/42" gives 5 and "download/abc" does not match.
        URI_MATCHER.addURI("TingMp3", "download", DOWNLOAD_ITEMS);
        URI_MATCHER.addURI("TingMp3", "download/#",
                DOWNLOAD_ITEM_ID);
    }

    /**
     * Opens the database immediately, so onCreate or onUpgrade run during construction.
     */
    DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
        openDataBase();
    }
    /**
     * The arguments only count on the first call; later calls return the existing instance even
     * with another name or version. Double-checked locking: a fast unlocked check, then a re-check
     * under the class lock so two racing threads build a single helper.
     */
    public static DBHelper getInstance(Context context, String name, int version){
        if(instance != null){
            return instance;
        }

        synchronized(DBHelper.class){
            if(instance == null){
                instance = new DBHelper(context, name, version);
            }
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug(TAG, "+++" + "DatabaseHelper create new database!!!");
        createTable(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        LogUtil.debug(TAG, "+++" + "updateDatabase,fromVersion:" + fromVersion + ",toVersion:"
                + toVersion);
        // Dropping before creating is required because the create statement uses IF NOT EXISTS and
        // would otherwise keep the old schema; every stored download row is lost on a version
        // change, e.g. from 1 to 2.
        dropTable(db);
        createTable(db);
    }
    /**
     * open database
     */
    public void openDataBase() {
        // getWritableDatabase may itself create or upgrade the file. On failure mDatabase becomes
        // null, later calls answer null or 0, and this public method can be called again to retry.
        try {
            mDatabase = getWritableDatabase();
            LogUtil.debug(TAG, "+++" + "DatabaseHelper open database!!!");
        } catch (IllegalStateException e) {
            mDatabase = null;
        } catch (SQLiteException e) {
            mDatabase = null;
        }
    }
    /**
     * create table
     * @param db
     * @throws SQLException
     */
    private void createTable(SQLiteDatabase db) throws SQLException {
        try {
            // "_id INTEGER PRIMARY KEY" makes _id the SQLite rowid, so the row id returned by
            // insert equals _id; insertInternal builds item URIs from it and update's item case
            // filters on it.
            String createdownload = "CREATE TABLE IF NOT EXISTS download( " +
                    "_id INTEGER PRIMARY KEY," +
                    "_data TEXT ," +
                    "url TEXT , " +
                    "url_md TEXT ," +
                    "singer_img TEXT," +
                    "lyric_url TEXT , " +
                    "track_title TEXT," +
                    "artist TEXT," +
                    "album TEXT," +
                    "file_type INTEGER , " +
                    "postfix TEXT ," +
                    "total_bytes INTEGER," +
                    "current_bytes INTEGER, " +
                    "save_path TEXT ," +
                    "save_name TEXT," +
                    "file_name TEXT," +
                    "visibility INTEGER,"+
                    "control INTEGER," +
                    "status INTEGER," +
                    "added_time INTEGER," +
                    "last_mod INTEGER ," +
                    "scanned INTEGER ,"+
                    "bitrate TEXT ,"+
                    "song_id INTEGER );";
            db.execSQL(createdownload);
        } catch (SQLException ex) {
            LogUtil.debug(TAG,"++++couldn't create table in downloads database");
            // Rethrown so the failure reaches getWritableDatabase instead of leaving a database
            // recorded as created but without the table.
            throw ex;
        }
    }
    /**
     * delete table
     * @param db
     * @throws SQLException
     */
    private void dropTable(SQLiteDatabase db) throws SQLException {
        try {
            String dropdownload = "DROP TABLE IF EXISTS download";
            db.execSQL(dropdownload);
        } catch (SQLException ex) {
            LogUtil.debug(TAG,"++++ouldn't drop table in downloads database");
            throw ex;
        }
    }

    /**
     * query dataBase
     */
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sort) {
        Cursor ret = null;
        int table = URI_MATCHER.match(url);
        LogUtil.debug(TAG, "+++query,url:" + url + ",table:" + table);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Checked before the match result is used, so a closed connection returns null for every
        // URI.
        if(mDatabase == null || !mDatabase.isOpen()){
            return ret;
        }
        switch (table) {
            // Only the collection URI is answered; single-item and unknown URIs return null. A
            // null or empty sort falls back to "added_time DESC", newest first.
            case DOWNLOAD_ITEMS:
                String orderBy = sort;
                if (sort == null || sort.length() == 0) {
                    orderBy = "added_time DESC";
                }
                qb.setTables(DBHelper.TABLE_DOWNLOAD);
                if (selectionArgs != null) {
                    int size = selectionArgs.length;
                    for (int i = 0; i < size; i++) {
                        LogUtil.debug(TAG, "query string selectionArgs: " + selectionArgs[i]);
                    }
                }
                ret = qb.query(mDatabase, projection, selection,
                        selectionArgs, null, null, orderBy, null);
                if (ret != null) {
                    // Wrapped only when non-null, since the wrapper's constructor casts the
                    // cursor.
                    ret = new ReadOnlyCursorWrapper(ret);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * insertInternal already notified the new row's URI; this second notification goes to the
     * caller's collection URI and only when a row was created.
     */
    public Uri insert(Uri url, ContentValues initialValues) {
        Uri ret = insertInternal(url, initialValues);
        if (ret != null) {
            mContext.getContentResolver().notifyChange(url, null);
        }
        return ret;
    }

    private Uri insertInternal(Uri url, ContentValues initialValues) {
        Uri ret = null;
        try{
            int table = URI_MATCHER.match(url);
            LogUtil.debug(TAG, "+++insertInternal,uri:" + url + ",match:" + table);
            if (mDatabase == null || !mDatabase.isOpen()) {
                return ret;
            }
            switch (table) {
                case DOWNLOAD_ITEMS:
                    // SQLiteDatabase.insert returns -1 on failure, so the rowID > 0 test leaves
                    // ret null then. Otherwise the item URI is the content URI plus "/" plus the
                    // id, e.g. id 7 gives ".../7".
                    long rowID = mDatabase.insert(TABLE_DOWNLOAD, "", initialValues);
                    if (rowID > 0) {
                        Uri downloaditem = Uri.parse(DBConfig.DownloadItemColumns.getContentUri() + "/" + rowID);
                        mContext.getContentResolver().notifyChange(downloaditem, null);
                        LogUtil.debug(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + downloaditem);
                        ret = downloaditem;
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ret;
    }

    public int update(Uri uri,ContentValues initialValues,
                      String where, String[] whereArgs) {
        // In the collection case, empty values skip the SQL but observers are still notified, and
        // exceptions from update are swallowed so the count stays 0.
        int count = 0;
        int table = URI_MATCHER.match(uri);
        LogUtil.debug(TAG, "+++update,uri:" + uri + ",match:" + table);
        if (mDatabase == null || !mDatabase.isOpen()) {
            return count;
        }

        switch (table) {
            case DOWNLOAD_ITEMS:
                int initialValuesSize = initialValues.size();
                if (initialValuesSize > 0) {
                    try {
                        count = mDatabase.update(TABLE_DOWNLOAD, initialValues, where, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mContext.getContentResolver().notifyChange(uri, null);
                break;
            case DOWNLOAD_ITEM_ID:
                List<String> pathSegments = uri.getPathSegments();
                // Segment 0 is "download" and segment 1 the id; the "#" pattern guarantees digits,
                // but a digit string beyond long range still throws NumberFormatException here.
                String segment = pathSegments.get(1);
                long taskId = Long.parseLong(segment);
                // Built from the parsed long, e.g. "download/42" gives "_id = 42"; the caller's
                // where and whereArgs are not used in this case, and unlike the collection case,
                // exceptions from update propagate.
                String idWhere = BaseColumns._ID + " = " + taskId;
                if (initialValues.size() > 0) {
                    LogUtil.debug(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + idWhere);
                    count = mDatabase.update(TABLE_DOWNLOAD, initialValues,
                            idWhere, null);
                }
                mContext.getContentResolver().notifyChange(uri, null);
                break;
            default:
                LogUtil.debug(TAG,"++unknown uri!");
                break;
        }

        return count;
    }

    /**
     * Only the collection URI deletes; an item URI returns 0 and notifies nobody. A null where
     * removes every row.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        int table = URI_MATCHER.match(uri);
        LogUtil.debug(TAG, "+++delete,uri:" + uri);
        if(mDatabase == null || !mDatabase.isOpen()){
            return count;
        }
        switch (table) {
            case DOWNLOAD_ITEMS:
                count = mDatabase.delete(TABLE_DOWNLOAD, where, whereArgs);
                mContext.getContentResolver().notifyChange(uri, null);
                break;
        }

        return count;
    }

    /**
     * After closing, every CRUD method returns null or 0 until openDataBase runs again; the catch
     * retries close once before logging.
     */
    public void closeDataBase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                mDatabase.close();
            } catch (Exception ex) {
                mDatabase.close();

                LogUtil.error(TAG, "closeDataBase error");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Closes the shared connection when the helper is garbage-collected, after the superclass
     * finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeDataBase();
    }

    /**
     * Forwards the CrossProcessCursor window methods to the underlying cursor so callers that test
     * for CrossProcessCursor can still fill CursorWindows from it. The cast in the constructor
     * throws ClassCastException for a cursor without that interface.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor)cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            mCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }
    }
}
