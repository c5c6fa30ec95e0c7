/*
 * Opens one shared SQLite database, lemusic.db at schema version 9, and builds or migrates its
 * eight tables: queue, download, fp_history, artist, record, user, songlist and
 * offlinecachingdownload. getInstance hands out a single lazily built helper, and the framework
 * then calls onCreate for a new file, onUpgrade when the stored version is lower and onDowngrade
 * when it is higher. onUpgrade falls through its cases from the stored version onward, so the
 * steps run in order, and each step method wraps its statements in its own transaction. Every
 * create uses IF NOT EXISTS and every drop uses IF EXISTS, so repeating a step raises no error.
 */
package com.lenovo.music.localsource.localdata.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class LeMusicDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = LeMusicDatabaseHelper.class.getSimpleName();

    /**
     * The single shared helper is created on the first getInstance call; because it is static, it
     * stays for the life of the process.
     */
    private static LeMusicDatabaseHelper instance;

    private Context context;

    private LeMusicDatabaseHelper(Context context) {
        // The null cursor factory selects the default cursor. Changing 9 makes the framework call
        // onUpgrade or onDowngrade on existing files, so the switch in onUpgrade needs a case for
        // the old number.
        super(context, "lemusic.db", null, 9);
        // Kept from the first caller.
        this.context = context;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two helpers; later
     * calls return the same object and their context is not used.
     */
    protected static synchronized LeMusicDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LeMusicDatabaseHelper(context);
        }

        return instance;
    }

    /**
     * The framework calls this only when the file has no schema yet, so a fresh install gets every
     * table at the current layout and never runs onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate()");
        createAllTables(db);
    }


    /**
     * @Title: createAllTables
     * @Description:the method is to create all tables
     * @param db
     * @return void return type
     */
    private void createAllTables(SQLiteDatabase db) {
        // No table references another, so the order of these creates carries no dependency.
        createQueueTable(db);
        createDownloadTable(db);
        createFpHistoryTable(db);
        createArtistTable(db);
        createRecordTable(db);
        createUserTable(db);
        createSonglistTable(db);
        createOfflineCachingDownloadTable(db);
    }

    private void createQueueTable(SQLiteDatabase db) {
        // _order defaults to -1 when an insert leaves it out; QueueContract.COLUMNS names the same
        // nine columns in this order.
        db.execSQL("CREATE TABLE IF NOT EXISTS queue ("
                + "_id INTEGER PRIMARY KEY, "
                + "audio_id INTEGER DEFAULT 0, "
                + "artist_name TEXT, "
                + "album_name TEXT, "
                + "track_name TEXT, "
                + "duration INTEGER DEFAULT 0, "
                + "is_online INTEGER DEFAULT 0, "
                + "date INTEGER DEFAULT 0, "
                + "_order INTEGER DEFAULT -1" + ");");
    }

    private void createDownloadTable(SQLiteDatabase db) {
        // is_visiable defaults to 1 here, while rows kept by upgradeDownloadAndQueue get 0 from
        // its ALTER. DownloadContract lists date earlier than this statement does.
        db.execSQL("CREATE TABLE IF NOT EXISTS download ("
                + "_id INTEGER PRIMARY KEY, "
                + "audio_id INTEGER DEFAULT 0, "
                + "path TEXT, "
                + "music_id INTEGER DEFAULT 0, "
                + "cur_bytes INTEGER DEFAULT 0, "
                + "total_bytes INTEGER DEFAULT 0, "
                + "state INTEGER DEFAULT 0, "
                + "artist_name TEXT, "
                + "album_name TEXT, "
                + "track_name TEXT, "
                + "is_high INTEGER DEFAULT 0, "
                + "rate INTEGER DEFAULT 0,"
                + "date INTEGER DEFAULT 0,"
                + "is_visiable INTEGER DEFAULT 1"
                + ");");
    }

    private void createFpHistoryTable(SQLiteDatabase db) {
        // Same nine columns, in the same order, as DistinguishContract.COLUMNS.
        db.execSQL("CREATE TABLE IF NOT EXISTS fp_history ("
                + "_id INTEGER PRIMARY KEY, "
                + "audio_id INTEGER DEFAULT 0, "
                + "artist_name TEXT, "
                + "album_name TEXT, "
                + "track_name TEXT, "
                + "duration INTEGER DEFAULT 0, "
                + "is_download INTEGER DEFAULT 0, "
                + "date INTEGER DEFAULT 0,"
                + "uri TEXT" + ");");
    }

    private void createArtistTable(SQLiteDatabase db){
        // ArtistContract.COLUMNS lists these twenty columns in this order.
        db.execSQL("CREATE TABLE IF NOT EXISTS artist ("
                + "_id INTEGER PRIMARY KEY, "
                + "name TEXT, "
                + "first_char TEXT, "
                + "album_count INTEGER DEFAULT 0, "
                + "music_count INTEGER DEFAULT 0, "
                + "area TEXT, "
                + "info TEXT, "
                + "avatar_huge TEXT, "
                + "avatar_big TEXT, "
                + "avatar_middle TEXT, "
                + "avatar_small TEXT, "
                + "birthday TEXT, "
                + "boold_type TEXT, "
                + "company TEXT, "
                + "constellation TEXT, "
                + "country TEXT, "
                + "height TEXT, "
                + "weight TEXT, "
                + "uid TEXT, "
                + "time INTEGER DEFAULT 0" + ");");
    }

    /**
     * @Title: createRecordTable
     * @Description:the method is to create record table
     * @param db
     * @return void return type
     */
    private void createRecordTable(SQLiteDatabase db){
        // RecordContract.COLUMNS lists these four columns; audio_id, last_time and play_times all
        // start at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS record ("
                + "_id INTEGER PRIMARY KEY, "
                + "audio_id INTEGER DEFAULT 0, "
                + "last_time INTEGER DEFAULT 0, "
                + "play_times INTEGER DEFAULT 0" + ");");
    }

    private void createSonglistTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS songlist ("
                + "_id INTEGER PRIMARY KEY, "
                + "user_id INTEGER DEFAULT 0, "
                + "songlist_id INTEGER DEFAULT 0, "
                + "title TEXT, "
                + "song_count INTEGER DEFAULT 0, "
                + "pic_url TEXT, "
                + "play_off_line_count INTEGER DEFAULT 0, "
                + "play_off_switch TEXT, "
                + "songlist_tag TEXT, "
                + "desc TEXT, "
                + "baidu_collect_flag TEXT" + ");");
    }

    private void createUserTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS user ("
                + "_id INTEGER PRIMARY KEY, "
                + "lenovo_id TEXT, "
                + "user_name TEXT, "
                + "verify_state INTEGER DEFAULT 0, "
                + "head_url TEXT, "
                + "login_state INTEGER DEFAULT 0, "
                + "bind_state INTEGER DEFAULT 0, "
                + "nick_name TEXT,"
                + "collect_song_count INTEGER DEFAULT 0" + ");");
    }

	private void createOfflineCachingDownloadTable(SQLiteDatabase db) {
		// SQLite ignores the stray spaces around url and file_name, and song_id has no default, so
		// it is null when an insert omits it. OfflineDownloadContract matches these seventeen
		// columns in order.
		db.execSQL("CREATE TABLE IF NOT EXISTS offlinecachingdownload ("
                + "_id INTEGER PRIMARY KEY, "
                + " url TEXT ,"
                + "album_img TEXT, "
                + "track_title TEXT, "
                + "artist TEXT, "
                + "album TEXT, "
                + "file_type INTEGER DEFAULT 0, "
                + "postfix TEXT, "
                + "total_bytes INTEGER DEFAULT 0, "
                + "save_path TEXT, "
                + "file_name TEXT ,"
                + "status INTEGER DEFAULT 0, "
                + "song_id INTEGER ,"
                + "is_in_recent INTEGER DEFAULT 0, "
                + "is_in_fav INTEGER DEFAULT 0, "
                + "offline_cache_type INTEGER DEFAULT 0, "
                + "list_id TEXT " + ");");
	}

    /**
     * Dropping discards the table's rows; IF EXISTS keeps this from failing when the table was
     * never created.
     */
    private void dropQueueTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS queue;");
    }

    private void dropArtistTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS artist;");
    }

    private void dropFpHistoryTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS fp_history;");
    }

    private void dropDownloadTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS download;");
    }

    private void dropRecordTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS record;");
    }

    private void dropUserTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS user;");
    }

    private void dropSonglistTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS songlist;");
    }

    private void dropOfflineCachingDownloadTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS offlinecachingdownload;");
    }

    /**
     * Covers all eight tables built by createAllTables; onDowngrade and dropAndRecreateAllTables
     * use the two together.
     */
    private void dropAllTables(SQLiteDatabase db) {
        dropQueueTable(db);
        dropArtistTable(db);
        dropFpHistoryTable(db);
        dropDownloadTable(db);
        dropRecordTable(db);
        dropUserTable(db);
        dropSonglistTable(db);
        dropOfflineCachingDownloadTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + currentVersion + ".");

        // No case ends in break, so control enters at the stored version and runs every later
        // case. For example, oldVersion 5 runs the artist step, then download-and-queue, then
        // record, then user/songlist/offline.
        switch (oldVersion) {
            case 1:
                // From version 1, all tables are rebuilt empty. The following steps still run:
                // their IF NOT EXISTS creates do nothing, but download and queue are dropped and
                // built once more.
                dropAndRecreateAllTables(db,currentVersion);
            case 3:
                recreateFpHistoryTable(db,currentVersion);
            case 4:
                recreateDownloadTable(db,currentVersion);
            case 5:
                recreateArtistTable(db,currentVersion);
            case 6:
                // Stored versions 5 and 6 still hold a download table without is_visiable, so the
                // column is added in place; entry from 1, 3 or 4 arrives here after
                // recreateDownloadTable.
                if (oldVersion > 4) {
                    upgradeDownloadAndQueue(db,currentVersion);
                } else if (currentVersion > 6) {
                    // download was just re-created with is_visiable, so only the queue is rebuilt.
                    dropQueueTable(db);
                    createQueueTable(db);
                }
            case 7:
                // Adds record when it is missing; on databases that already have it, the create
                // does nothing.
                recreateRecordTable(db,currentVersion);
            case 8:
                recreateUserSonglistOfflineTables(db,currentVersion);
            // Version 9 never reaches here as oldVersion, since the framework calls onUpgrade only
            // when the stored version is below 9.
            default:
                break;
        }
    };


    /**
     * The base SQLiteOpenHelper method throws on a downgrade; overriding it lets a file with a
     * higher stored version open.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // There is no path back: all tables are dropped with their rows and re-created.
         dropAllTables(db);
         createAllTables(db);
    }

    /**
     * Each step method below skips its work unless currentVersion is past the version it handles;
     * with the constructor's 9, every one of them runs.
     */
    private void dropAndRecreateAllTables(SQLiteDatabase db,int currentVersion){
        if(currentVersion > 1){
            db.beginTransaction();
            try {
                dropAllTables(db);
                createAllTables(db);

                // Marked successful only after every statement has run, so a throw leaves
                // endTransaction to roll back the whole step, and the exception propagates to the
                // caller.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void recreateFpHistoryTable(SQLiteDatabase db,int currentVersion){
        if(currentVersion > 3){
            db.beginTransaction();
            try {
                createFpHistoryTable(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void recreateDownloadTable(SQLiteDatabase db,int currentVersion){
        if(currentVersion > 4){
            db.beginTransaction();
            try {
                // Unlike the create-only steps, this drop discards any download rows, so the table
                // always ends with the current columns.
                db.execSQL("DROP TABLE IF EXISTS download;");
                createDownloadTable(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void recreateArtistTable(SQLiteDatabase db,int currentVersion){
        if(currentVersion > 5){
            db.beginTransaction();
            try {
                createArtistTable(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void upgradeDownloadAndQueue(SQLiteDatabase db,int currentVersion){
        if(currentVersion > 6){
            db.beginTransaction();
            try {
                // ALTER keeps existing rows and gives them 0 for the new column.
                db.execSQL("alter table download add is_visiable INTEGER DEFAULT 0;");

                // The queue is emptied and rebuilt with the current columns.
                dropQueueTable(db);
                createQueueTable(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void recreateRecordTable(SQLiteDatabase db,int currentVersion){
        if(currentVersion > 7){
            db.beginTransaction();
            try {
                createRecordTable(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void recreateUserSonglistOfflineTables(SQLiteDatabase db,int currentVersion){
        // One transaction covers the three creates, so a failure adds none of them.
        if(currentVersion > 8){
            db.beginTransaction();
            try {
                createUserTable(db);
                createSonglistTable(db);
                createOfflineCachingDownloadTable(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

}
