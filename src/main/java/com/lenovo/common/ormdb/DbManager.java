/*
 * Maps annotated entity classes to SQLite tables and runs inserts, updates, deletes and reflective
 * queries on them, while also acting as the SQLiteOpenHelper that creates and upgrades the schema.
 * The constructor builds a TableInfo for each annotated class, and onCreate and onUpgrade use
 * these to issue DDL and call each table's static init or upgrade methods. Every operation takes
 * mSyncObject and brackets its work with doBegin and doEnd. These open and close the database
 * around each call when CLOSE_DB is true, keep it open while a beginTransaction* transaction is
 * active, and do nothing while mInited is false. With CLOSE_DB false the connection stays open,
 * and doException reopens it after a failure.
 */
package com.lenovo.common.ormdb;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@TargetApi(11)
public class DbManager extends SQLiteOpenHelper {
    private final String TAG = DbManager.class.getSimpleName();
    private Context mContext;

    /**
     * Version given to the constructor; onCreate passes it to SqlBuilder when creating tables.
     */
    private int mCurVersion;
    /**
     * Stays 0 unless onUpgrade runs on this instance; it then holds the version the file was
     * upgraded from, which upgrade hooks can read through getOldVersion.
     */
    private int mOldVersion = 0;

    /**
     * Registered classes in registration order (LinkedHashMap), so onCreate and onUpgrade visit
     * tables in the order of the constructor's list. It is package-private so DbManager$Database
     * can check membership. Lookup uses the exact class, so an instance of a subclass is not
     * found.
     */
    HashMap<Class<?>, TableInfo> mClassTableMap = new LinkedHashMap<Class<?>, TableInfo>();
    /**
     * Same TableInfo objects keyed by table name; a later class with the same table name replaces
     * the earlier entry here, while both stay in mClassTableMap.
     */
    private HashMap<String, TableInfo> mNameTableMap = new LinkedHashMap<String, TableInfo>();

    /**
     * Single lock for every database call here and in DbManager$Database; getSyncLock exposes it
     * so a caller can hold it across several calls.
     */
    Object mSyncObject = new Object();
    private DbManager$Database mDatabase;
    public DbManager(Context context, String dbName, int dbVersion,
                     ArrayList<Class<?>> tables, DbLog log) {
        // The application context is kept rather than the caller's, so the helper and the
        // reflected init and upgrade hooks never hold a shorter-lived context.
        super(context.getApplicationContext(), dbName, null, dbVersion);
        mContext = context.getApplicationContext();
        LogUtil.setLog(log);
        mCurVersion = dbVersion;

        LogUtil.log(TAG, "init:1.0.2");

        // Classes that are null or lack @DbTable are skipped without a log. A class whose
        // TableInfo constructor throws DbException is logged and left unregistered, so later calls
        // for it return false, null or -1.
        if (tables != null && tables.size() > 0) {
            for (Class<?> clazz : tables) {
                if (clazz == null)
                    continue;
                if (!clazz.isAnnotationPresent(DbTable.class))
                    continue;
                try {
                    TableInfo ti = new TableInfo(clazz);
                    mClassTableMap.put(clazz, ti);
                    mNameTableMap.put(ti.getTableName(), ti);
                } catch (DbException e) {
                    LogUtil.error(TAG, "DbManager", e);
                }
            }
        }
        mDatabase = new DbManager$Database(this);
    }

    public Object getSyncLock() {
        return mSyncObject;
    }

    public int getOldVersion() {
        return mOldVersion;
    }

    public int getCurVersion() {
        return mCurVersion;
    }

    /**
     * When true (the default), the database is opened before each operation and closed after it;
     * when false it stays open and is only closed and reopened by doException.
     */
    private boolean CLOSE_DB = true;// 是否关闭数据库

    /**
     * Switching to true while the database is open does not close it at once; the next doEnd
     * outside a transaction does.
     */
    public void setClose(boolean isClose) {
        CLOSE_DB = isClose;
    }

    /**
     * False only while onCreate or onUpgrade runs. During that time doBegin, doEnd, doException
     * and the transaction helpers leave the connection alone, because the helper is still inside
     * getWritableDatabase and the callback's db must stay open.
     */
    private boolean mInited = true;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With no registered classes nothing is created and mInited is left unchanged.
        if (null == mClassTableMap || mClassTableMap.isEmpty()) {
            return;
        }
        mInited = false;
        // Storing the callback's db makes isOpened true, so getDb calls from init hooks reuse it
        // instead of entering getWritableDatabase again.
        this.db = db;
        // A failure for one table is logged and the loop moves on, so the other tables are still
        // created; the failed table's init hook is skipped because initTable comes after execSQL.
        for (Map.Entry<Class<?>, TableInfo> entry : mClassTableMap.entrySet()) {
            try {
                db.execSQL(SqlBuilder.getCreateTableSql(entry.getValue(),
                        mCurVersion));
                initTable(entry.getValue());
            } catch (Exception e) {
                LogUtil.error(TAG, "onCreate", e);
            }
        }
        mInited = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mInited = false;
        mOldVersion = oldVersion;
        // As in onCreate, the callback's db is stored so upgrade hooks calling back into this
        // manager reuse it.
        this.db = db;
        // Walks each version step above the old one. For example, old 2 and new 4 run steps 3 and
        // 4. Steps start at 2 because no step leads to version 1.
        for (int i = 2; i <= newVersion; i++) {
            if (oldVersion < i) {
                for (Map.Entry<Class<?>, TableInfo> entry : mClassTableMap
                        .entrySet()) {
                    try {
                        TableInfo ti = entry.getValue();
                        // A table first appearing at step i is created whole and initialised; the
                        // continue skips any upgrade entry for that same step.
                        if (ti.getCreateVersion() == i) {
                            db.execSQL(SqlBuilder.getCreateTableSql(ti, i));
                            initTable(ti);
                            continue;
                        }
                        SparseArray<TableInfo.TableUpgrade> upgrades = ti
                                .getUpgrades();
                        if (null == upgrades)
                            continue;
                        TableInfo.TableUpgrade upgrade = upgrades.get(i);
                        if (null == upgrade)
                            continue;
                        // Each column listed for this step becomes one ALTER statement built by
                        // getAddColumnSql.
                        if (null != upgrade.columns
                                && upgrade.columns.size() > 0) {
                            for (ColumnInfo ci : upgrade.columns) {
                                db.execSQL(SqlBuilder.getAddColumnSql(ti, ci));
                            }
                        }
                        if (null != upgrade.upgradeMethod) {
                            // The static upgrade hook gets the context and this manager, and runs
                            // after the step's columns have been added, so it can fill them.
                            upgrade.upgradeMethod.invoke(null, mContext, this);
                        }
                    } catch (Exception e) {
                        LogUtil.error(TAG, "onUpgrade", e);
                    }
                }
            }
        }
        mInited = true;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding with only a log replaces SQLiteOpenHelper's default, which throws on a
        // downgrade; the schema is left as it is while the stored version is lowered.
        LogUtil.log(TAG, "onDowngrade the oldVersion is " + oldVersion + " ,the newVersion is " + newVersion);
    }

    /**
     * Invokes the table's init method with a null receiver, so it must be static and take
     * (Context, DbManager). Any exception, including a wrong signature, is logged rather than
     * thrown.
     */
    private void initTable(TableInfo ti) {
        if (ti == null)
            return;
        if (ti.getInitMethod() != null) {
            try {
                ti.getInitMethod().invoke(null, mContext, this);
            } catch (Exception e) {
                LogUtil.error(TAG, "initTable", e);
            }
        }
    }

    /**
     * Opening the helper runs onCreate or onUpgrade when needed, then closes again when CLOSE_DB
     * is true; this lets schema work happen before the first operation.
     */
    public void openDB() {
        synchronized (mSyncObject) {
            _openDB();
            if (CLOSE_DB) {
                _closeDB();
            }
        }
    }

    public void closeDB() {
        synchronized (mSyncObject) {
            _closeDB();
        }
    }

    /**
     * Pairs with the cursor-returning methods of DbManager$Database, which call doBegin without
     * doEnd. It closes the cursor first and then lets doEnd close the connection; a null cursor
     * still gets its doEnd.
     */
    public void closeCursor(Cursor cursor) {
        synchronized (mSyncObject) {
            if (cursor != null)
                cursor.close();
            doEnd();
        }
    }

    /**
     * Opens only when no open db is held. On failure the error is logged and db keeps its previous
     * value, which may be null, so getDb can return null.
     */
    private void _openDB() {
        try {
            if (!isOpened()) {
                db = getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "_openDB", e);
        }
    }

    /**
     * close() is SQLiteOpenHelper.close, which closes its open database; db is cleared even when
     * it was already closed.
     */
    private void _closeDB() {
        try {
            if (isOpened()) {
                close();
            }
            db = null;
        } catch (Exception e) {
            LogUtil.error(TAG, "_closeDB", e);
        }
    }

    /**
     * Sets the flag that stops doEnd from closing the connection mid-transaction; the flag only
     * matters when CLOSE_DB is true.
     */
    private void _beginTransaction() {
        if (CLOSE_DB) {
            mInTransaction = true;
            if (mInited)
                _openDB();
        }
    }

    /**
     * Clears the flag and closes the connection the transaction kept open.
     */
    private void _endTransaction() {
        if (CLOSE_DB) {
            mInTransaction = false;
            if (mInited)
                _closeDB();
        }
    }

    /**
     * mSyncObject is a reentrant monitor, so callers already holding it can call this.
     */
    public boolean isOpened() {
        synchronized (mSyncObject) {
            return null != db && db.isOpen();
        }
    }

    /**
     * Current connection, null when closed; set by _openDB and by the schema callbacks.
     */
    private SQLiteDatabase db;

    /**
     * Opens on demand regardless of CLOSE_DB. It does not lock; every caller in this class and in
     * DbManager$Database calls it inside a synchronized block on mSyncObject.
     */
    final SQLiteDatabase getDb() {
        _openDB();
        return db;
    }

    /**
     * Starts the SQLite transaction first and then sets mInTransaction, so each later operation's
     * doEnd leaves the connection open until endTransaction.
     */
    public void beginTransaction() {
        synchronized (mSyncObject) {
            getDb().beginTransaction();

            _beginTransaction();
        }
    }

    public void beginTransactionNonExclusive() {
        synchronized (mSyncObject) {
            getDb().beginTransactionNonExclusive();

            _beginTransaction();
        }
    }

    public void beginTransactionWithListener(
            SQLiteTransactionListener transactionListener) {
        synchronized (mSyncObject) {
            getDb().beginTransactionWithListener(transactionListener);

            _beginTransaction();
        }
    }

    public void beginTransactionWithListenerNonExclusive(
            SQLiteTransactionListener transactionListener) {
        synchronized (mSyncObject) {
            getDb().beginTransactionWithListenerNonExclusive(transactionListener);

            _beginTransaction();
        }
    }

    /**
     * Uses db directly, so a begin* call must have opened it first; once SQLite ends the
     * transaction, the connection is closed if CLOSE_DB is true.
     */
    public void endTransaction() {
        synchronized (mSyncObject) {
            db.endTransaction();
            _endTransaction();
        }
    }

    /**
     * Does nothing when the database is not open.
     */
    public void setTransactionSuccessful() {
        synchronized (mSyncObject) {
            if (isOpened())
                db.setTransactionSuccessful();

        }
    }

    /**
     * False whenever the database is closed, even if a begin call was made earlier.
     */
    public boolean inTransaction() {
        synchronized (mSyncObject) {
            return isOpened() && db.inTransaction();
        }
    }

    /**
     * 获得当前数据库信息
     */
    public DbManager$Database getDatabase() {
        return mDatabase;
    }


    /**
     * insert one data
     *
     * @param object
     *            一条数据
     * @return 插入是否成功
     */
    public boolean insert(Object object) {
        // Only instances whose exact class was registered are accepted; null gives false without
        // touching the database.
        if (null == object
                || !mClassTableMap.containsKey(object.getClass()))
            return false;

        synchronized (mSyncObject) {
            doBegin();
            TableInfo ti = getTableInfo(object.getClass());
            try {
                String sql = SqlBuilder.getInsertSql(ti, object);
                // An empty statement from SqlBuilder counts as a failure; the finally block still
                // runs doEnd.
                if (TextUtils.isEmpty(sql))
                    return false;
                getDb().execSQL(sql);
                return true;
            } catch (Exception e) {
                LogUtil.error(TAG, "insert" + ti.getTableName(), e);
                // With CLOSE_DB false this closes and reopens the connection; with it true, doEnd
                // already closes it.
                doException();
            } finally {
                doEnd();
            }
            return false;
        }
    }

    public long insertAutoIncrement(Object object){
        // Holds the lock across the insert and the follow-up query, so no other call through this
        // manager can insert in between. Because the lock is reentrant, insert and query can take
        // it again.
        synchronized (mSyncObject) {
            long id = -1;
            if(!insert(object)){
                return id;
            }
            TableInfo ti = mClassTableMap.get(object.getClass());
            if(!ti.isPrimaryKeyAutoIncrement()){
                return id;
            }
            ColumnInfo ci = ti.getAutoIncrementPrimaryKey();
            String orderName = ci.field.getName();
            // Reads back the newest row: ordered by the auto-increment key field descending (asc
            // false) with limit 1, and its key is taken as the inserted id.
            List<?> obs = query(object.getClass(),"",new DbOrder[]{new DbOrder(orderName, false)},1);
            if(obs==null || obs.isEmpty()){
                return id;
            }
            Object ob = obs.get(0);
            try {
                Object val = ci.field.get(ob);
                // The key may be int or long: an Integer is unboxed and widened, anything else is
                // cast to Long. A failed cast, or a null value failing on getClass, ends in the
                // catch with -1.
                if (ClassUtil.isInteger(val.getClass())) {
                    id = (Integer) val;
                } else {
                    id = (Long) val;
                }
            }catch (Exception e) {
                LogUtil.error(TAG,"insertAutoIncrement" + ti.getTableName(),e);
                id = -1;
            }
            return id;
        }
    }

    /**
     * batch insert datas
     */
    public boolean batchInsert(Collection<?> list) {
        return batchInsert(list, null);
    }

    /**
     * batch insert datas
     *
     * @param checkFields
     *            根据指定名称的字段值是否相同来判断是否覆盖
     */
    public boolean batchInsert(Collection<?> list, String[] checkFields) {
        // All rows go into one SQLite transaction, committed only when every row succeeds. Any
        // early return or exception skips setTransactionSuccessful, so endTransaction in finally
        // rolls the whole batch back.
        synchronized (mSyncObject) {
            doBegin();
            TableInfo ti = null;
            boolean failed = false;
            try {
                // Calls SQLiteDatabase directly, so mInTransaction stays false; the lock held for
                // the whole batch keeps other calls out.
                getDb().beginTransaction();
                // An empty list commits nothing and returns true; a null list throws inside the
                // try and returns false.
                for (Object ob : list) {
                    // TableInfo comes from the first element and is reused, so every element is
                    // written to that element's table. If the first class is unregistered, the
                    // method returns false and rolls back.
                    if (ti == null) {
                        ti = getTableInfo(ob.getClass());
                    }
                    if (ti == null)
                        return false;
                    // Before each insert, rows whose named fields equal this object's values are
                    // deleted, which gives replace-by-key behaviour. For example, checkFields
                    // {"id"} and an object with id 7 delete the rows with id 7 and then insert the
                    // object.
                    if (null != checkFields && checkFields.length > 0) {
                        DbFieldValue[] dfvs = new DbFieldValue[checkFields.length];
                        try {
                            for (int i = 0; i < checkFields.length; i++) {
                                // getField finds public fields only; a name it cannot find throws,
                                // and the empty catch turns that row into a plain insert without
                                // the delete.
                                Field field = ob.getClass().getField(
                                        checkFields[i]);
                                dfvs[i] = new DbFieldValue(checkFields[i], field.get(ob));
                            }
                            String sql = SqlBuilder.getDeleteSql(ti, dfvs);
                            getDb().execSQL(sql);
                        } catch (Exception e) {
                            // a row that cannot be matched is just inserted
                        }
                    }
                    String insertSql = SqlBuilder.getInsertSql(ti, ob);
                    if (TextUtils.isEmpty(insertSql))
                        return false;
                    getDb().execSQL(insertSql);
                }
                getDb().setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                LogUtil.error(TAG, "batchInsert", e);
                failed = true;
            } finally {
                getDb().endTransaction();
                if (failed)
                    doException();
                doEnd();
            }
            return false;
        }
    }

    /**
     * 删除表内所有数据
     */
    public boolean delete(Class<?> clazz) {
        return delete(clazz, "");
    }

    /**
     * 按条件删除数据
     */
    public boolean delete(Class<?> clazz, DbFieldValue[] dfvs) {
        String strWhere = SqlBuilder.getWhere(getTableInfo(clazz), dfvs);
        return delete(clazz, strWhere);
    }

    /**
     * 删除数据
     *
     * @param strWhere
     *            删除条件
     */
    public boolean delete(Class<?> clazz, String strWhere) {
        if (!mClassTableMap.containsKey(clazz))
            return false;
        synchronized (mSyncObject) {
            doBegin();
            TableInfo ti = mClassTableMap.get(clazz);
            try {
                String sql = SqlBuilder.getDeleteSql(ti, strWhere);
                if (TextUtils.isEmpty(sql))
                    return false;
                // Returns true once the statement runs, whether or not any row matched, since
                // execSQL gives no row count.
                getDb().execSQL(sql);
                return true;
            } catch (Exception e) {
                LogUtil.error(TAG, "delete" + ti.getTableName(), e);
                doException();
            } finally {
                doEnd();
            }
            return false;
        }
    }

    /**
     * 更新数据
     */
    public boolean update(Class<?> clazz, DbFieldValue[] dfvs,
                          DbFieldValue[] whereDfvs) {
        String strWhere = SqlBuilder.getWhere(getTableInfo(clazz), whereDfvs);
        return update(clazz, dfvs, strWhere);
    }

    public boolean update(Object ob) {
        Class<?> clazz = ob.getClass();

        TableInfo ti = mClassTableMap.get(clazz);
        if (null == ti)
            return false;
        ColumnInfo aiPrimary = ti.getAutoIncrementPrimaryKey();
        ColumnInfo[] otherPrimarys = ti.getOtherPrimaryKeys();
        ColumnInfo[] columns = ti.getOtherColumns();
        // With no key no row can be targeted, and with no other columns there is nothing to set;
        // both cases return false without touching the database.
        if ((null == aiPrimary)
                && (null == otherPrimarys || 0 == otherPrimarys.length))
            return false;
        if (null == columns || 0 == columns.length)
            return false;

        // SET values come from the non-key columns and the WHERE from the auto-increment key, or
        // else from all other primary keys. For example, key id=5 with columns name and age gives
        // SET name, age WHERE id=5.
        DbFieldValue[] dfvs = new DbFieldValue[columns.length];
        DbFieldValue[] whereDfvs = null;
        String fieldName = null;
        try {
            if (null != aiPrimary) {
                fieldName = aiPrimary.field.getName();
                whereDfvs = new DbFieldValue[]{new DbFieldValue(fieldName, aiPrimary.field.get(ob))};
            } else {
                whereDfvs = new DbFieldValue[otherPrimarys.length];
                for (int i = 0; i < whereDfvs.length; i++) {
                    fieldName = otherPrimarys[i].field.getName();
                    whereDfvs[i] = new DbFieldValue(fieldName,
                            otherPrimarys[i].field.get(ob));
                }
            }
            for (int i = 0; i < dfvs.length; i++) {
                fieldName = columns[i].field.getName();
                dfvs[i] = new DbFieldValue(fieldName, columns[i].field.get(ob));
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "update:" + ti.getTableName(), e);
        }

        return update(clazz, dfvs, whereDfvs);
    }

    /**
     * 更新数据
     */
    public boolean update(Class<?> clazz, DbFieldValue[] dfvs, String strWhere) {
        // As with delete, true means the statement ran, not that any row changed.
        if (!mClassTableMap.containsKey(clazz))
            return false;

        synchronized (mSyncObject) {
            doBegin();
            TableInfo ti = getTableInfo(clazz);
            try {
                String sql = SqlBuilder.getUpdateSql(ti, dfvs, strWhere);
                if (TextUtils.isEmpty(sql))
                    return false;
                getDb().execSQL(sql);
                return true;
            } catch (Exception e) {
                LogUtil.error(TAG, "update" + ti.getTableName(), e);
                doException();
            } finally {
                doEnd();
            }
            return false;
        }
    }

    /**
     * 查询表内所有数据
     */
    public <T> List<T> query(Class<T> clazz) {
        // Empty condition and no order; an empty table gives null rather than an empty list.
        return query(clazz, "", null);
    }

    /**
     * 查询表内数据
     */
    public <T> List<T> query(Class<T> clazz, DbFieldValue[] dfvs, DbOrder[] dos) {
        return query(clazz, dfvs, dos, -1);
    }

    /**
     * 查询表内数据
     *
     * @param strWhere
     *            格式:1=1 and field1='1' or field2>2 and fieldx<100
     */
    public <T> List<T> query(Class<T> clazz, String strWhere, DbOrder[] dos) {
        return query(clazz, strWhere, dos, -1);
    }

    /**
     * 查询表内数据
     */
    public <T> List<T> query(Class<T> clazz, DbFieldValue[] dfvs, DbOrder[] dos,
                             int limit) {
        String where = SqlBuilder.getWhere(getTableInfo(clazz), dfvs);
        return query(clazz, where, dos, limit);
    }

    /**
     * 查询表内数据
     *
     * @param strWhere
     *            格式:1=1 and field1='1' or field2>2 and fieldx<100
     */
    public <T> List<T> query(Class<T> clazz, String strWhere, DbOrder[] dos,
                             int limit) {
        if (!mClassTableMap.containsKey(clazz))
            return null;
        TableInfo ti = mClassTableMap.get(clazz);
        // Builds the full SELECT with offset 0 and runs it through query(Class, String), which
        // maps the rows.
        String sql = SqlBuilder.getQuerySql(ti, strWhere, dos, limit, 0);
        return query(clazz, sql);
    }

    /**
     * 查询表内数据
     */
    public <T> List<T> query(Class<T> clazz, DbFieldValue[] dfvs, DbOrder[] dos,
                               int limit, int offset) {
        String where = SqlBuilder.getWhere(getTableInfo(clazz), dfvs);
        return query(clazz, where, dos, limit, offset);
    }

    public <T> List<T> query(Class<T> clazz, String strWhere, DbOrder[] dos,
                               int limit, int offset) {
        if (!mClassTableMap.containsKey(clazz))
            return null;
        TableInfo ti = mClassTableMap.get(clazz);
        String sql = SqlBuilder.getQuerySql(ti, strWhere, dos, limit, offset);
        return query(clazz, sql);
    }

    /**
     * 查询
     */
    public <T> List<T> query(Class<T> clazz, String sql) {
        // Stays null until the first row. An empty result, an unregistered class, an empty sql or
        // an immediate error therefore all return null, and an error after some rows returns the
        // rows read so far.
        List<T> list = null;
        Field field = null;
        if (mClassTableMap.containsKey(clazz) && !TextUtils.isEmpty(sql)) {
            synchronized (mSyncObject) {
                doBegin();
                Cursor cursor = null;
                try {
                    TableInfo ti = mClassTableMap.get(clazz);
                    cursor = getDb().rawQuery(sql, null);
                    while (cursor != null && cursor.moveToNext()) {
                        // Each row becomes a new instance, with every registered column copied
                        // from the cursor by DbInnerUtil.setValue.
                        T object = ReflectionUtil.newInstance(clazz);
                        for (ColumnInfo column : ti.getAllColumns()) {
                            // Remembered so the error log names the column being set when a
                            // failure occurs.
                            field = column.field;
                            DbInnerUtil.setValue(object, column.field,
                                    column.javaType, cursor);
                        }
                        if (list == null) {
                            list = new ArrayList<T>();
                        }
                        list.add(object);
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, (null == field ? "query" : "query:"
                            + field.getName()), e);
                    doException();
                } finally {
                    // The cursor is closed before doEnd, so the connection is never closed under
                    // an open cursor.
                    if(cursor!=null){
                        cursor.close();
                    }

                    doEnd();
                }
            }
        }
        return list;
    }

    /**
     * original query
     *
     * @param clazz
     *            查询的数据元类
     * @param selection
     *            条件
     * @param selectionArgs
     *            条件参数
     */
    public <T> List<T> query(Class<T> clazz, String selection,
                               String[] selectionArgs, String groupBy, String having,
                               String orderBy, String limit) {
        if (!mClassTableMap.containsKey(clazz))
            return null;
        List<T> list = null;
        synchronized (mSyncObject) {
            doBegin();
            Cursor cursor = null;
            try {
                TableInfo ti = mClassTableMap.get(clazz);
                // Goes through DbManager$Database, whose own doBegin nests inside this one. Null
                // columns selects every column, and the cursor is closed here in finally rather
                // than through closeCursor.
                cursor = getDatabase().query(clazz, null, selection,
                        selectionArgs, groupBy, having, orderBy, limit);
                while (cursor != null && cursor.moveToNext()) {
                    T object = ReflectionUtil.newInstance(clazz);
                    for (ColumnInfo column : ti.getAllColumns()) {
                        DbInnerUtil.setValue(object, column.field,
                                column.javaType, cursor);
                    }
                    if (list == null) {
                        list = new ArrayList<T>();
                    }
                    list.add(object);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "query", e);
                doException();
            } finally {
                if(cursor!=null){
                    cursor.close();
                }
                doEnd();
            }
        }
        return list;
    }

    /**
     * drop table
     *
     * @return success or failed , default failed
     */
    public boolean dropTable(Class<?> clazz) {
        // The class stays in mClassTableMap after the drop, so later calls for it still pass the
        // registration check and reach the database.
        if (!mClassTableMap.containsKey(clazz))
            return false;
        synchronized (mSyncObject) {
            doBegin();
            try {
                TableInfo ti = getTableInfo(clazz);
                String sql = SqlBuilder.getDropTableSql(ti);
                if (TextUtils.isEmpty(sql))
                    return false;
                getDb().execSQL(sql);
                return true;
            } catch (Exception e) {
                LogUtil.error(TAG, "dropTable", e);
                doException();
            } finally {
                doEnd();
            }
            return false;
        }
    }

    private TableInfo getTableInfo(Class<?> clazz) {
        return mClassTableMap.get(clazz);
    }

    private boolean mInTransaction;

    /**
     * Opens only when CLOSE_DB is true and no schema callback is running; with CLOSE_DB false,
     * getDb opens lazily on first use.
     */
    final void doBegin() {
        if (mInited) {
            if (CLOSE_DB)
                _openDB();
        }
    }

    /**
     * Closes after each operation unless a beginTransaction* transaction is active, so calls made
     * inside such a transaction share one connection.
     */
    final void doEnd() {
        if (mInited) {
            if (CLOSE_DB && !mInTransaction) {
                _closeDB();
            }
        }
    }

    /**
     * Only with CLOSE_DB false, where the connection would otherwise outlive the failure: it is
     * closed and reopened. With CLOSE_DB true, doEnd closes it anyway.
     */
    private void doException() {
        if (mInited) {
            if (!CLOSE_DB) {
                _closeDB();
                _openDB();
            }
        }
    }

    /**
     * Sort key for queries, where asc false means descending; insertAutoIncrement uses that to
     * fetch the newest row.
     */
    public static class DbOrder {
        public String name;
        public boolean asc;

        /**
         * constractor
         *
         * @param name
         *            field name
         * @param asc
         *            asc or desc
         */
        public DbOrder(String name, boolean asc) {
            this.name = name;
            this.asc = asc;
        }

        /**
         * constractor, default order is asc
         *
         * @param name
         *            field name
         */
        public DbOrder(String name) {
            this(name, true);
        }
    }

    /**
     * database query where value
     *
     */
    public static class DbFieldValue {
        public String name;
        public Object value;
        /**
         * Derived from the value's class in the constructor; a null value gives JavaType.OTHER.
         */
        JavaType javaType;
        /**
         * Holds one of the OPERATION_* codes; nothing here limits it to 0 through 5.
         */
        public int operation = OPERATION_EQUAL;
        /**
         * friendly constractor
         */
        public DbFieldValue(String name, Object value) {
            this(name, value, OPERATION_EQUAL);
        }

        /**
         * friendly constractor
         */
        public DbFieldValue(String name, Object value,  int operation) {
            this.name = name;
            this.value = value;
            this.operation = operation;
            javaType = null!=value?JavaType.getType(value.getClass()):JavaType.OTHER;
        }


        /**
         * operation indicating equals
         */
        public static final int OPERATION_EQUAL = 0;

        /**
         * operation indicating bigger or equals
         */
        public static final int OPERATION_BIGGER_OR_EQUAL = 1;

        /**
         * Codes 2 to 5 continue the same numbering and must stay distinct from 0 and 1 and from
         * each other.
         */
        public static final int OPERATION_SMALLER_OR_EQUAL = 2;

        public static final int OPERATION_BIGGER = 3;

        public static final int OPERATION_SMALLER = 4;

        public static final int OPERATION_LIKE = 5;
    }
}
