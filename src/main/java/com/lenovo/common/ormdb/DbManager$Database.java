/*
 * Forwards plain SQLiteDatabase calls for tables registered with a DbManager, turning each entity
 * class into its table name and running every call under the manager's shared lock. Most methods
 * first reject a class missing from the manager's class map. Each then calls doBegin, so the
 * manager reopens the connection when it closes it between operations, and runs the matching
 * SQLiteDatabase method on getDb(). Write methods end with doEnd in a finally block, so the
 * connection is released even when the call throws. Query methods return the open cursor without
 * calling doEnd; DbManager.closeCursor closes it and runs the matching doEnd.
 */
package com.lenovo.common.ormdb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

/**
 * implementation for SQLiteDatabase
 */
@SuppressLint("NewApi")
public class DbManager$Database {
    /**
     * Owning manager; it supplies the lock, the class-to-table map, the database and the
     * doBegin/doEnd connection handling used by every method here.
     */
    final DbManager dbManager;

    /**
     * Created once by the DbManager constructor, after the manager's table map has been filled.
     */
    public DbManager$Database(DbManager dbManager){
        this.dbManager = dbManager;
    }

    /**
     * An unregistered class gives null, not an empty cursor, so callers must check. doEnd is not
     * called, so with closing enabled the connection stays open for the returned cursor until
     * closeCursor runs doEnd. The lock is released on return, so it covers only the query call
     * itself.
     */
    @SuppressLint("NewApi")
    public Cursor query(boolean distinct, Class<?> table, String[] columns,
            String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return null;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().query(distinct, DbInnerUtil.getTableName(table), columns,
                    selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor;
        }
    }

    /**
     * Same as the previous query, with the CancellationSignal passed through; cancelling it makes
     * the SQLite query throw OperationCanceledException.
     */
    @SuppressLint("NewApi")
    public Cursor query(boolean distinct, Class<?> table, String[] columns,
            String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit,
            CancellationSignal cancellationSignal) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return null;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().query(distinct, DbInnerUtil.getTableName(table), columns,
                    selection, selectionArgs, groupBy, having, orderBy, limit,
                    cancellationSignal);
            return cursor;
        }
    }

    /**
     * Builds the cursor with the given factory, and a null factory gives SQLiteDatabase's default
     * cursor. Null for unregistered classes and the open-connection rule are the same as in query.
     */
    @SuppressLint("NewApi")
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory,
            boolean distinct, Class<?> table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return null;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb()
                    .queryWithFactory(cursorFactory, distinct, DbInnerUtil.getTableName(table),
                            columns, selection, selectionArgs, groupBy, having,
                            orderBy, limit);
            return cursor;
        }
    }

    /**
     * Factory variant with cancellation; the null return and the closeCursor pairing are
     * unchanged.
     */
    @SuppressLint("NewApi")
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory,
            boolean distinct, Class<?> table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit, CancellationSignal cancellationSignal) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return null;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().queryWithFactory(cursorFactory, distinct,
                    DbInnerUtil.getTableName(table), columns, selection, selectionArgs, groupBy, having,
                    orderBy, limit, cancellationSignal);
            return cursor;
        }
    }

    /**
     * Without a limit, every matching row is returned; the cursor must still be released through
     * closeCursor.
     */
    public Cursor query(Class<?> table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return null;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().query(DbInnerUtil.getTableName(table), columns, selection,
                    selectionArgs, groupBy, having, orderBy);
            return cursor;
        }
    }

    /**
     * limit is a SQL LIMIT string passed through unchanged, for example "10" for ten rows, or
     * "20,10" to skip 20 rows and return 10.
     */
    public Cursor query(Class<?> table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return null;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().query(DbInnerUtil.getTableName(table), columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit);
            return cursor;
        }
    }

    /**
     * Raw SQL skips the class-map check, so any table named in sql reaches the database; only the
     * lock and connection handling are added.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().rawQuery(sql, selectionArgs);
            return cursor;
        }
    }

    /**
     * Cancellable raw query; as with the other cursor methods, the connection stays open until
     * closeCursor.
     */
    @SuppressLint("NewApi")
    public Cursor rawQuery(String sql, String[] selectionArgs,
            CancellationSignal cancellationSignal) {
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().rawQuery(sql, selectionArgs, cancellationSignal);
            return cursor;
        }
    }

    /**
     * editTable is passed straight to SQLiteDatabase and is not checked against the registered
     * classes.
     */
    @SuppressLint("NewApi")
    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql,
            String[] selectionArgs, String editTable) {
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
            return cursor;
        }
    }

    @SuppressLint("NewApi")
    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql,
            String[] selectionArgs, String editTable,
            CancellationSignal cancellationSignal) {
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            Cursor cursor = dbManager.getDb().rawQueryWithFactory(cursorFactory, sql, selectionArgs,
                    editTable, cancellationSignal);
            return cursor;
        }
    }

    /**
     * Returns -1 for an unregistered class, the same value SQLiteDatabase.insert returns when a
     * row cannot be inserted, so callers cannot tell the two apart. doEnd in finally releases the
     * connection after every attempt.
     */
    public long insert(Class<?> table, String nullColumnHack,
            ContentValues values) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return -1;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                long ret = dbManager.getDb().insert(DbInnerUtil.getTableName(table), nullColumnHack,
                        values);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * Unlike insert, SQL errors propagate as SQLException, but only after the finally block has
     * run doEnd.
     */
    public long insertOrThrow(Class<?> table, String nullColumnHack,
            ContentValues values) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return -1;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                long ret = dbManager.getDb().insertOrThrow(DbInnerUtil.getTableName(table), nullColumnHack,
                        values);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * replace runs INSERT OR REPLACE: a row that clashes on a unique or primary key is deleted and
     * the new row inserted. Here too, -1 covers both an unregistered class and a failure.
     */
    public long replace(Class<?> table, String nullColumnHack,
            ContentValues values) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return -1;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                long ret = dbManager.getDb().replace(DbInnerUtil.getTableName(table), nullColumnHack,
                        values);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * Throwing variant of replace; the exception leaves only after doEnd has run.
     */
    public long replaceOrThrow(Class<?> table, String nullColumnHack,
            ContentValues values) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return -1;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                long ret = dbManager.getDb().replaceOrThrow(DbInnerUtil.getTableName(table),
                        nullColumnHack, values);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * conflictAlgorithm is one of SQLiteDatabase's CONFLICT_* constants. For example,
     * CONFLICT_IGNORE makes a clashing insert return -1 instead of throwing.
     */
    @SuppressLint("NewApi")
    public long insertWithOnConflict(Class<?> table, String nullColumnHack,
            ContentValues initialValues, int conflictAlgorithm) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return -1;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                long ret = dbManager.getDb().insertWithOnConflict(DbInnerUtil.getTableName(table),
                        nullColumnHack, initialValues, conflictAlgorithm);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * Returns the number of deleted rows, and 0 for an unregistered class, which looks the same as
     * a delete that matched nothing. A null whereClause deletes every row.
     */
    public int delete(Class<?> table, String whereClause, String[] whereArgs) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return 0;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                int ret = dbManager.getDb().delete(DbInnerUtil.getTableName(table), whereClause, whereArgs);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * Returns the number of rows changed, and 0 both for an unregistered class and for a where
     * clause that matched nothing.
     */
    public int update(Class<?> table, ContentValues values, String whereClause,
            String[] whereArgs) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return 0;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                int ret = dbManager.getDb().update(DbInnerUtil.getTableName(table), values, whereClause,
                        whereArgs);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * Same counting as update, with the conflict rule chosen by a SQLiteDatabase CONFLICT_*
     * constant.
     */
    @SuppressLint("NewApi")
    public int updateWithOnConflict(Class<?> table, ContentValues values,
            String whereClause, String[] whereArgs, int conflictAlgorithm) {
        if(!dbManager.mClassTableMap.containsKey(table))
            return 0;
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                int ret = dbManager.getDb().updateWithOnConflict(DbInnerUtil.getTableName(table), values,
                        whereClause, whereArgs, conflictAlgorithm);
                return ret;
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * Runs any single statement with no table check; execSQL returns no data, so row-returning
     * statements belong in rawQuery.
     */
    public void execSQL(String sql) {
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                dbManager.getDb().execSQL(sql);
            } finally {
                dbManager.doEnd();
            }
        }
    }

    /**
     * bindArgs fill the ? placeholders in sql, in order.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        synchronized (dbManager.mSyncObject) {
            dbManager.doBegin();
            try {
                dbManager.getDb().execSQL(sql, bindArgs);
            }  finally {
                dbManager.doEnd();
            }
        }
    }
}
