/*
 * Exercises the annotation-driven ORM. DbManager creates a table for each class passed in and runs
 * its @DbInitTableMethod when the table is made. It runs @DbUpgradeTableMethod when an existing
 * file is opened at a higher version, and it maps rows to and from instances. SqlBuilder and
 * TableInfo turn the @DbTable and @DbField annotations into the SQL text checked in
 * sqlForKeysColumnsAndWhere. Each test uses its own database file name; only the upgrade test
 * opens one file twice, first at version 1 and then at version 2.
 */
package com.lenovo.common.ormdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbInitTableMethod;
import com.lenovo.common.ormdb.annotation.DbTable;
import com.lenovo.common.ormdb.annotation.DbUpgradeTableMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A caller's annotated class gets its table; rows go in, come back as objects, change and go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {

    /**
     * Table "song" has an auto-increment id. plays belongs to the schema only from version 2 on,
     * with a default of 7.
     */
    @DbTable(name = "song")
    public static class Song {
        @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
        long id;
        @DbField
        String title;
        @DbField
        boolean liked;
        @DbField(version = 2, defauleValue = "7")
        int plays;

        /**
         * This runs when the table is created, so a new database already holds one row, and the
         * first song inserted by a test gets id 2.
         */
        @DbInitTableMethod
        public static void fill(Context context, DbManager db) {
            Song first = new Song();
            first.title = "It's first";
            db.insert(first);
        }
    }

    /**
     * Version 1 of table "tune" has one column and a single seed row.
     */
    @DbTable(name = "tune")
    public static class TuneV1 {
        @DbField
        String title;

        @DbInitTableMethod
        public static void fill(Context context, DbManager db) {
            TuneV1 first = new TuneV1();
            first.title = "old";
            db.insert(first);
        }
    }

    /**
     * This uses the same table name as TuneV1 and adds plays at version 2, so opening a version 1
     * file with this class upgrades the existing table.
     */
    @DbTable(name = "tune")
    public static class TuneV2 {
        @DbField
        String title;
        @DbField(version = 2, defauleValue = "7")
        int plays;

        /**
         * The field is static so the static upgrade method can record that it ran; the upgrade
         * test sets it to 0 first.
         */
        static int upgradedTo;

        @DbUpgradeTableMethod(version = 2)
        public static void upgrade(Context context, DbManager db) {
            upgradedTo = 2;
        }
    }

    @DbTable
    public static class TwoKeys {
        @DbField(primaryKey = DbPrimaryKey.YES)
        String a;
        @DbField(primaryKey = DbPrimaryKey.YES, type = "VARCHAR(8)")
        String b;
        @DbField(defauleValue = "x", notNull = true)
        char c;
        Object notAColumn;
    }

    private static ArrayList<Class<?>> tables(Class<?>... classes) {
        ArrayList<Class<?>> list = new ArrayList<Class<?>>();
        for (Class<?> c : classes) {
            list.add(c);
        }
        return list;
    }

    @Test
    public void insertQueryUpdateDeleteRoundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        // The database is created directly at version 2, so the table has plays from the start,
        // and fill inserts its row.
        DbManager db = new DbManager(app, "round.db", 2, tables(Song.class), null);
        Song song = new Song();
        song.title = "Blue";
        song.liked = true;
        long id = db.insertAutoIncrement(song);
        // The id is 2 because fill's seed row already took id 1.
        assertEquals(2, id);

        // An empty where string selects every row, and ordering by id puts fill's row first.
        List<Song> all = db.query(Song.class, "", new DbManager.DbOrder[] {new DbManager.DbOrder("id")});
        assertEquals(2, all.size());
        assertEquals("It's first", all.get(0).title);
        Song read = all.get(1);
        assertEquals(2, read.id);
        assertEquals("Blue", read.title);
        assertTrue(read.liked);

        read.title = "Green";
        read.liked = false;
        // read still carries id 2 from the query, and the changed row is found afterwards under
        // that same id.
        assertTrue(db.update(read));
        List<Song> found = db.query(Song.class,
                new DbManager.DbFieldValue[] {new DbManager.DbFieldValue("title", "Green")}, null);
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).id);
        assertFalse(found.get(0).liked);

        assertTrue(db.delete(Song.class, new DbManager.DbFieldValue[] {
                new DbManager.DbFieldValue("id", 2L, DbManager.DbFieldValue.OPERATION_BIGGER_OR_EQUAL)}));
        assertEquals(1, db.query(Song.class).size());
        assertTrue(db.delete(Song.class));
        // With no rows left, query returns null rather than an empty list.
        assertNull(db.query(Song.class));
    }

    @Test
    public void transactionKeepsItsRowsOnlyWhenMarkedSuccessful() {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication(), "tx.db", 1, tables(TuneV1.class), null);
        // The seed row from fill is already there before any insert.
        assertEquals(1, db.query(TuneV1.class).size());
        TuneV1 tune = new TuneV1();
        tune.title = "new";

        db.beginTransaction();
        db.insert(tune);
        // The transaction ends without setTransactionSuccessful, so the insert is rolled back and
        // the count stays at 1.
        db.endTransaction();
        assertEquals(1, db.query(TuneV1.class).size());

        db.beginTransaction();
        db.insert(tune);
        // Marking success before endTransaction commits the insert, so the count goes up to 2.
        db.setTransactionSuccessful();
        db.endTransaction();
        assertEquals(2, db.query(TuneV1.class).size());
    }

    @Test
    public void noTransactionIsReportedOnceAnOperationHasClosedTheDatabase() {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication(), "closed.db", 1, tables(TuneV1.class), null);
        assertEquals(1, db.query(TuneV1.class).size());
        assertFalse(db.inTransaction());
    }

    @Test
    public void upgradeAddsTheNewColumnsAndCallsTheUpgradeMethod() {
        Application app = RuntimeEnvironment.getApplication();
        TuneV2.upgradedTo = 0;
        DbManager v1 = new DbManager(app, "up.db", 1, tables(TuneV1.class), null);
        assertEquals(1, v1.query(TuneV1.class).size());
        // Creating the table at version 1 runs no upgrade method.
        assertEquals(0, TuneV2.upgradedTo);

        DbManager v2 = new DbManager(app, "up.db", 2, tables(TuneV2.class), null);
        // The assertions that follow show that by the time this first query returns, the version 1
        // file has been upgraded and TuneV2.upgrade has run.
        List<TuneV2> rows = v2.query(TuneV2.class);
        assertEquals(1, v2.getOldVersion());
        assertEquals(2, TuneV2.upgradedTo);
        assertEquals("old", rows.get(0).title);
        assertEquals(1, rows.size());
        // The old row gets plays = 7, the new column's default.
        assertEquals(7, rows.get(0).plays);
    }

    @Test
    public void sqlForKeysColumnsAndWhere() throws DbException {
        TableInfo song = new TableInfo(Song.class);
        // At version 1 plays is left out, because its field is marked version 2.
        assertEquals("CREATE TABLE song(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,liked INT);",
                SqlBuilder.getCreateTableSql(song, 1));
        assertEquals("CREATE TABLE song(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,liked INT,plays INT DEFAULT 7);",
                SqlBuilder.getCreateTableSql(song, 2));
        // Inside strings, a quote is doubled; a boolean is written as 1; and the conditions are
        // joined with AND.
        assertEquals("title='a''b' AND liked=1 AND id<3", SqlBuilder.getWhere(song, new DbManager.DbFieldValue[] {
                new DbManager.DbFieldValue("title", "a'b"), new DbManager.DbFieldValue("liked", true),
                new DbManager.DbFieldValue("id", 3, DbManager.DbFieldValue.OPERATION_SMALLER)}));
        DbManager.DbOrder[] newest = {new DbManager.DbOrder("id", false)};
        // A limit of 2 with offset 0 gives only a LIMIT clause, and the false flag makes the order
        // descending.
        assertEquals("SELECT * FROM song WHERE liked=1 ORDER BY id DESC LIMIT 2;",
                SqlBuilder.getQuerySql(song, "liked=1", newest, 2, 0));
        // An offset with no limit still needs the LIMIT clause that SQLite requires before it.
        assertEquals("SELECT * FROM song LIMIT -1 OFFSET 3;", SqlBuilder.getQuerySql(song, "", null, -1, 3));

        TableInfo pair = new TableInfo(TwoKeys.class);
        // The non-key column c comes first with its quoted default and NOT NULL. Then come the two
        // keys, and b uses its explicit type. Because two fields are marked YES, the key is
        // declared as a composite PRIMARY KEY clause.
        assertEquals("CREATE TABLE TwoKeys(c TEXT DEFAULT 'x' NOT NULL,a TEXT,b VARCHAR(8),PRIMARY KEY(a,b));",
                SqlBuilder.getCreateTableSql(pair, 1));
        assertNull(pair.getColumnInfo("notAColumn"));
    }
}
