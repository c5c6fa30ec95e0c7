/*
 * Persists account data in a local SQLite database: account names, per-account auth tokens,
 * per-account key/value extras, a meta table of cached values, and a login history. Each static
 * entry point builds its own AccountsDbHelper and opens and closes the database itself, so no
 * connection is held between calls. Most writes run in a transaction that commits only if
 * setTransactionSuccessful is reached. The private find helpers work on an already open database
 * inside those transactions to choose between insert and update. Deleting an accounts row cascades
 * to its tokens and extras through a trigger.
 */
package com.lenovo.lsf.lenovoid.accountstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lsf.lenovoid.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores accounts, auth tokens, extras, cached values and login history in the local accounts database.
 */
public class DbDataStorage {


    /**
     * Projection for getUserData; the order matters because the value is read back by index 1.
     */
    private static final String[] EXTRAS_COLUMNS = new String[] {
            "key",
            "value"
    };

    /**
     * Schema version 7 goes to the base class: a new file runs onCreate, and a file stored at a
     * lower version runs onUpgrade.
     */
    static class AccountsDbHelper extends SQLiteOpenHelper {
        public AccountsDbHelper(Context context) {
            super(context, "accounts.db", null, 7);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Accounts rows are unique per name and type, and the generated _id is what authtokens
            // and extras refer to.
            db.execSQL("CREATE TABLE accounts ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + "password TEXT, "
                    + "UNIQUE(name,type))");

            // Both token tables allow one row per account and type. authtokens keys on the
            // accounts row id, while authtokens_sso keys on the plain name, so SSO tokens need no
            // accounts row.
            db.execSQL("CREATE TABLE authtokens ( "
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " accounts_id INTEGER NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + " authtoken TEXT, "
                    + " authtokenTtl TEXT, "
                    + " authtokenTime TEXT, "
                    + " UNIQUE (accounts_id,type))");

            db.execSQL("CREATE TABLE authtokens_sso ( "
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " accounts_name TEXT NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + " authtoken TEXT, "
                    + " authtokenTtl TEXT, "
                    + " authtokenTime TEXT, "
                    + " UNIQUE (accounts_name,type))");

            // extras holds per-account pairs, one per key per account; meta holds global pairs
            // with the key as primary key.
            db.execSQL("CREATE TABLE extras ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "accounts_id INTEGER, " + "key TEXT NOT NULL, " + "value TEXT, "
                    + "UNIQUE(accounts_id,key))");

            db.execSQL("CREATE TABLE meta ( " + "key TEXT PRIMARY KEY NOT NULL, "
                    + "value TEXT)");

            // time is the primary key, which recordHistory fills with current milliseconds; name
            // is read back by index 1.
            db.execSQL("CREATE TABLE history ( "+"time INTEGER PRIMARY KEY, name TEXT)");

            createTriggers(db);
        }

        /**
         * Deleting an accounts row removes its authtokens and extras rows; authtokens_sso and meta
         * are not keyed by account id and are left alone.
         */
        private void createTriggers(SQLiteDatabase db) {
            db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN" +
                    "   DELETE FROM authtokens" +
                    "     WHERE accounts_id=OLD._id ;" +
                    "   DELETE FROM extras" +
                    "     WHERE accounts_id=OLD._id ;" +
                    " END");
        }

        /**
         * Steps fall through by bumping oldVersion: from version 2 the history table is recreated,
         * the trigger is rebuilt (becoming 3), then the type rename runs (becoming 4). From
         * version 6 nothing happens.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info("DBDataStorage", "upgrade from version " + oldVersion + " to version "
                    + newVersion);
            // Any database at version 5 or below loses its history rows, since the table is
            // dropped and recreated empty.
            if (oldVersion <= 5) {
                db.execSQL("DROP TABLE IF EXISTS history");
                db.execSQL("CREATE TABLE history ( time INTEGER PRIMARY KEY, name TEXT)");
            }

            if (oldVersion == 1) {
                oldVersion++;
            }
            if (oldVersion == 2) {
                db.execSQL("DROP TRIGGER accountsDelete");
                createTriggers(db);
                oldVersion++;
            }
            if (oldVersion == 3) {
                db.execSQL("UPDATE accounts SET type = 'com.google' WHERE type == 'com.google.GAIA'");
                oldVersion++;
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Logger.verbose("DBDataStorage", "opened database " + "accounts.db");
        }
    }

    /**
     * Stores userid under meta key "Userid#"+account. In LIKE, "_" matches any one character, so
     * "Userid_%" counts every "Userid#" key. At ten or more, rows already holding this userid are
     * removed first. If none were removed and this account has no entry, the row with the smallest
     * rowid, the oldest insert, is dropped. Example: with ten entries, a new account with a new id
     * drops the oldest row and then inserts, leaving ten.
     */
    static void cacheUserId(Context mContext,String account, String userid) {
        Logger.debug("DBDataStorage", "catcheUserId: key == " + account);
        Logger.debug("DBDataStorage", "catcheUserId: value == " + userid);
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            long userIdCount = DatabaseUtils.longForQuery(db,"select count(*) from meta WHERE key like 'Userid_%'",null);
            if(userIdCount >= 10) {
                int removed = db.delete("meta", "key like 'Userid_%'  AND value=?", new String[]{userid});
                if (removed == 0 && findMetaKey(db, "Userid#" + account) == null) {
                    db.delete("meta", "rowid = (select min(rowid) from meta WHERE key like 'Userid_%')", null);
                }
            }
            // Queried again after eviction, because that step may have deleted this account's own
            // row when its value equalled userid.
            final String key = findMetaKey(db, "Userid#" + account);
            Logger.debug("DBDataStorage", "k == " + key);
            if (key == null) {
                Logger.debug("DBDataStorage", "k case 1");
                ContentValues values = new ContentValues();
                values.put("key", "Userid#"+account);
                values.put("value", userid);
                db.insert("meta", null, values);
            } else {
                Logger.debug("DBDataStorage", "k case 2");
                ContentValues values = new ContentValues();
                values.put("value", userid);
                db.update("meta", values, "key = ?", new String[]{"Userid#"+account});
            }
            // Reached only when every statement succeeded; an exception skips it, so
            // endTransaction rolls back and the cache keeps its previous state.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * Reads the value stored by cacheUserId for this account, or null when there is none.
     */
    static String getUserId(Context mContext, String account) {
        Logger.debug("DBDataStorage", "HHHH getUserId token = " + account);
        String userid = null;
        final AccountsDbHelper accountsDbHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = accountsDbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "meta",
                new String[] { "value" },
                "key = ?",
                new String[] { "Userid#" + account }, null, null, null);
        try {
            if (cursor.moveToNext()) {
                userid = cursor.getString(0);
            }
        } finally {
            Logger.debug("DBDataStorage", "HHHH getUserId value = " + userid);
            cursor.close();
            db.close();
            accountsDbHelper.close();
        }
        return userid;
    }

    /**
     * Same capped upsert as cacheUserId, applied to "Location#"+account keys with their own limit
     * of ten. Each LIKE pattern matches only its own prefix, so the two groups don't evict each
     * other.
     */
    static void cacheLocation(Context mContext, String account, String location) {
        Logger.debug("DBDataStorage", "catcheLocation: key == " + account);
        Logger.debug("DBDataStorage", "catcheLocation: value == " + location);
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            long userIdCount = DatabaseUtils.longForQuery(db,"select count(*) from meta WHERE key like 'Location_%'",null);
            if(userIdCount >= 10) {
                int removed = db.delete("meta", "key like 'Location_%'  AND value=?", new String[]{location});
                if (removed == 0 && findMetaKey(db, "Location#" + account) == null) {
                    db.delete("meta", "rowid = (select min(rowid) from meta WHERE key like 'Location_%')", null);
                }
            }
            final String key = findMetaKey(db, "Location#" + account);
            Logger.debug("DBDataStorage", "k == " + key);
            if (key == null) {
                Logger.debug("DBDataStorage", "k case 1");
                ContentValues values = new ContentValues();
                values.put("key", "Location#"+account);
                values.put("value", location);
                db.insert("meta", null, values);
            } else {
                Logger.debug("DBDataStorage", "k case 2");
                ContentValues values = new ContentValues();
                values.put("value", location);
                db.update("meta", values, "key = ?", new String[]{"Location#"+account});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * Returns true only when a new row was inserted. A null name, an existing name and type pair,
     * or a failed insert returns false, and those early returns skip setTransactionSuccessful, so
     * the transaction rolls back.
     */
    static boolean addAccount(Context mContext, String username) {
        Logger.debug("DBDataStorage", "addAccount : username ==" + username);
        if (username == null) {
            return false;
        }
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
                // Checked first so a duplicate is reported as such, rather than surfacing as a -1
                // from the UNIQUE(name,type) constraint.
                long numMatches = DatabaseUtils.longForQuery(db,
                        "select count(*) from accounts WHERE name=? AND type=?",
                        new String[]{username, "com.lenovo.lsf.account"});
                if (numMatches > 0) {
                    Logger.warn("DBDataStorage", "insertAccountIntoDatabase: " + username
                            + ", skipping since the account already exists");
                    return false;
                }
                ContentValues values = new ContentValues();
                values.put("name", username);
                values.put("type", "com.lenovo.lsf.account");
                long accountId = db.insert("accounts", "name", values);
                if (accountId < 0) {
                    Logger.warn("DBDataStorage", "insertAccountIntoDatabase: " + username
                            + ", skipping the DB insert failed");
                    return false;
                }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * Deletes by name alone, whatever the type, and the accountsDelete trigger then clears that
     * account's authtokens and extras. An unknown name deletes nothing and still commits.
     */
    static void removeAccount(Context mContext, String username) {
        Logger.debug("DBDataStorage", "removeAccount : username ==" + username);
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("accounts", "name=?", new String[]{username});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * Replaces one token type for an existing account: the old row for that account and type is
     * deleted, then a new row with ttl and time is inserted. A null name, an unknown account or a
     * failed insert returns false without committing.
     */
    static boolean setAuthToken(Context mContext,
                         String username, String authTokenType, String authToken,
                         String ttl, String time
                         ) {
        Logger.debug("DBDataStorage", "setAuthToken : username ==" + username);
        if (username == null) {
            return false;
        }
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            long accountId = findAccountId(db, username);
            if (accountId < 0) {
                return false;
            }
            
            // Deleting first keeps UNIQUE(accounts_id,type) from rejecting the new row.
            db.delete("authtokens", "accounts_id=" + accountId + " AND type=?",
                    new String[]{authTokenType});

            ContentValues values = new ContentValues();
            values.put("accounts_id", accountId);
            values.put("type", authTokenType);
            values.put("authtoken", authToken);
            values.put("authtokenTtl", ttl);
            values.put("authtokenTime", time);
            long authTokenId = db.insert("authtokens", "authtoken", values);
            if (authTokenId < 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * columnName picks which column of the matching row to return, such as authtoken, authtokenTtl
     * or authtokenTime. It must name an authtokens column for the query to work. Returns null when
     * the account or type has no row.
     */
    static String getAuthTokenByColumnName(Context mContext,String username, String authTokenType,String columnName) {
        Logger.debug("DBDataStorage", "getAuthTokenByColumName : username ==" + username);
        String authToken = null;
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("authtokens",new String[] {columnName},
                    "type = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
                    new String[]{authTokenType,username,"com.lenovo.lsf.account"},null,null,null);
        try {
            if (cursor.moveToNext()) {
                authToken = cursor.getString(0);
            }
        } finally {
            cursor.close();
            db.close();
            mOpenHelper.close();
        }
        return authToken;
    }

    /**
     * Same lookup against authtokens_sso, which is keyed directly by account name, so no accounts
     * row is required.
     */
    static String getSsoAuthTokenByColumnName(Context mContext,String username, String authTokenType,String columnName) {
        Logger.debug("DBDataStorage", "getSsoAuthTokenByColumName : username ==" + username);
        String authToken = null;
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("authtokens_sso",new String[] {columnName},
                "type = ? and accounts_name = ?",
                new String[]{authTokenType,username},null,null,null);
        try {
            if (cursor.moveToNext()) {
                authToken = cursor.getString(0);
            }
        } finally {
            cursor.close();
            db.close();
            mOpenHelper.close();
        }
        return authToken;
    }

    /**
     * Deletes rows whose authtoken equals the given value, from authtokens_sso when sso is true
     * and from authtokens otherwise. With a null authToken the where clause is null, which deletes
     * every row of the chosen table.
     */
    static void deleteAuthToken(Context mContext,
                          String authToken , boolean sso) {
        Logger.debug("DBDataStorage", "deleteAuthToken()");
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String table = null;
            if(sso) {
                table = "authtokens_sso";
            } else {
                table = "authtokens";
            }
            String where = null;
            if(authToken != null) {
                where = "authtoken= ?";
            }
            db.delete(table, where, authToken != null ? new String[]{authToken} : null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * Returns the names of every type ordered by _id, which is insertion order. Returns null, not
     * an empty array, when the table is empty.
     */
    static  String[] getAccounts(Context mContext) {
        String[] accounts ;
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {

            String[] projection = new String[] {
                    "name"
            };
            cursor = db.query("accounts", projection, null, null, null, null, "_id");
            int count = cursor.getCount();
            Logger.debug("DBDataStorage", "getAccounts : count == " + count);
            if(count == 0) {
                return null;
            } else {
                accounts = new String[cursor.getCount()];
                int i = 0;
                // The count check above guarantees a first row, so moveToFirst followed by
                // do/while visits each row exactly once.
                cursor.moveToFirst();
                do {
                    String authToken = cursor.getString(cursor.getColumnIndex("name"));
                    accounts[i] = authToken;
                    i++;
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            mOpenHelper.close();
        }
        return accounts;
    }

    /**
     * Upserts an extra for a stored account: it updates the value if the key exists and inserts it
     * otherwise. A null or unknown account, a failed insert or an exception leaves the transaction
     * uncommitted, and nothing changes.
     */
    static  void setUserData(Context mContext,String key, String value, String account) {
        if (account == null) {
            Logger.warn("DBDataStorage", "setUserData : accountName is null!");
            return;
        }
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            final long accounts_id = findAccountId(db, account);
            if (accounts_id < 0) {
                return;
            }
            long extras_id = findExtraId(db, accounts_id, key);
            if (extras_id < 0) {
                extras_id = insertExtra(db, accounts_id, key, value);
                if (extras_id < 0) {
                    return;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("value", value);
                db.update("extras", values, "_id=" + extras_id, null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * Reads an account's extra in one query, matching the name plus the fixed type. Returns null
     * when the account is null or unknown, or has no such key.
     */
    static String getUserData(Context mContext, String key, String account) {
        if (account == null) {
            Logger.warn("DBDataStorage", "getUserData : accountName is null!");
            return null;
        }
        AccountsDbHelper mOpenHelper = new AccountsDbHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("extras", EXTRAS_COLUMNS,
                "key = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
                new String[]{key, account, "com.lenovo.lsf.account"}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(1);
            }
            return null;
        } finally {
            cursor.close();
            db.close();
            mOpenHelper.close();
        }
    }

    /**
     * This assumes that the caller has already checked that the key is not already present.
     *
     * @param db the database
     * @param accounts_id the accounts id
     * @param key the key
     * @param value the value
     * @return the row id of the newly inserted row, or -1 if the insert failed
     */
    private static long insertExtra(SQLiteDatabase db, long accounts_id,
                                    String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("accounts_id", accounts_id);
        values.put("value", value);
        return db.insert("extras", "key", values);
    }

    /**
     * Returns the _id for this name with the fixed type, or -1, which callers treat as not found.
     * The caller owns the open database and its transaction.
     */
    private static long findAccountId(SQLiteDatabase db, String account) {
        Cursor cursor = db.query("accounts", new String[] { "_id" },
                    "name=? AND type=?",
                    new String[]{account, "com.lenovo.lsf.account"}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the extras row id for the account and key, or -1; setUserData uses it to choose
     * update over insert.
     */
    private static long findExtraId(SQLiteDatabase db, long accounts_id, String key) {
        Cursor cursor = db.query("extras", new String[] { "_id" },
                "accounts_id=" + accounts_id + " AND key=?",
                new String[]{key}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Existence test for a meta key: returns the key itself when it is present, and null
     * otherwise.
     */
    private static String findMetaKey(SQLiteDatabase db, String key) {
        Cursor cursor = db.query("meta", new String[] { "key" },
                "key= ?",
                new String[]{key}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Plain upsert of any meta key with no count limit; failures are printed and rolled back. Keys
     * share the table with the Userid and Location entries, so a key starting with those prefixes
     * counts toward their caps.
     */
    static void cacheValue(Context context,String key, String value) {
        final AccountsDbHelper accountsDbHelper =  new AccountsDbHelper(context);
        SQLiteDatabase db = accountsDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final String key_getvalues = findMetaKey(db, key);
            if (key_getvalues == null) {
                Logger.verbose("DBDataStorage", "insert value:"+value);
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                db.insert("meta", null, values);
                Logger.verbose("DBDataStorage", "value:"+value);
            } else {
                Logger.verbose("DBDataStorage", "update value:"+value);
                ContentValues values = new ContentValues();
                values.put("value", value);
                db.update("meta", values, "key = ?", new String[]{key});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
            accountsDbHelper.close();
        }
    }

    /**
     * Moves name to the newest place in history. Rows are read oldest first, and until name is
     * found each row is deleted while count is above 10, with count dropping by one per deletion.
     * Example: twelve rows without name lose the two oldest, then a new row is inserted. If name
     * exists, its row gets a fresh time instead. Errors in the scan or the write are caught and
     * dropped.
     */
    static void recordHistory(Context context,String name) {
        final AccountsDbHelper accountsDbHelper =  new AccountsDbHelper(context);
        SQLiteDatabase db = accountsDbHelper.getWritableDatabase();
        boolean flag = false;
        int count = 0;
        Cursor cursor = db.query("history",null,null,null,null,null,"time asc");
        try {
            if(cursor != null) {
                count = cursor.getCount();
                // keep at most 10 history entries, dropping the oldest ones
                while(cursor.moveToNext()) {
                    String accountName = cursor.getString(1);
                    if(name.equals(accountName)) {
                        flag = true;
                        break;
                    }
                    if(count > 10) {
                        db.delete(
                                "history",
                                "name=?"
                                ,new String[] {accountName}
                        );
                        count--;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        try {
            ContentValues values = new ContentValues();
            values.put("name",name);
            // Milliseconds serve both as primary key and as the ordering used by the scan above.
            values.put("time", System.currentTimeMillis());
            if(flag) {
                db.update("history",values,"name=?",new String[]{name});
            } else {
                db.insert("history",null,values);
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    /**
     * Returns history names in whatever order SQLite yields, since no ORDER BY is given. The list
     * is empty, never null, when the table is empty or a query inside the try fails.
     */
    static List<String> getHistories(Context context) {
        List<String> hisAccounts =  new ArrayList<String>();
        final AccountsDbHelper accountsDbHelper =  new AccountsDbHelper(context);
        SQLiteDatabase db = accountsDbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query("history",null,null,null,null,null,null);
            try {
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        String accountName = cursor.getString(1);
                        hisAccounts.add(accountName);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }
        return hisAccounts;
    }
}
