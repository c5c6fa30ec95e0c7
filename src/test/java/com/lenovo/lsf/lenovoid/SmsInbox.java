package com.lenovo.lsf.lenovoid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's SMS inbox (content://sms) for tests: received messages, newest first. */
public class SmsInbox extends ContentProvider {

    /**
     * Each row holds _id, address, body, date, type and read, in the order of the column list in
     * query.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public static SmsInbox install() {
        return Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }

    /** An SMS arrives: stored unread and the observers of content://sms are told. */
    public void receive(String from, String body) {
        // The _id is the count before adding plus one, so the first message gets 1 and the second
        // 2. Inserting at index 0 keeps the newest first; type is 1 and read is 0.
        rows.add(0, new Object[] { rows.size() + 1, from, body, System.currentTimeMillis(), 1, 0 });
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] all = { "_id", "address", "body", "date", "type", "read" };
        // A null projection means all six columns.
        MatrixCursor c = new MatrixCursor(projection == null ? all : projection);
        for (Object[] row : rows) {
            List<Object> out = new ArrayList<Object>();
            for (String col : c.getColumnNames()) {
                int i = java.util.Arrays.asList(all).indexOf(col);
                // A column the inbox lacks comes back as null; selection, arguments and sort order
                // are ignored.
                out.add(i < 0 ? null : row[i]);
            }
            c.addRow(out);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
