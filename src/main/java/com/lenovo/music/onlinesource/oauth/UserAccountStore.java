/*
 * Keeps one signed-in user, mirrored from the first row of the login-user content provider. load
 * reads that row by column position into a new object. save deletes all rows, inserts a logged-in
 * row and reads it back through load. The two setters change the field and then write that one
 * column to the row whose _id equals userId. An object made by the constructor alone keeps
 * defaults: id 0, null strings, not logged in.
 */
package com.lenovo.music.onlinesource.oauth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.music.onlinesource.db.LoginUserContract;

/**
 * The signed-in online user as kept in the loginuser table (LoginUserProvider). Setters write
 * through to the stored row.
 */
public class UserAccountStore {

    private final Context context;
    private int userId;
    private String userName;
    private String nickName;
    private String avatarBig;
    private String avatarSmall;
    private boolean loggedIn;

    UserAccountStore(Context context) {
        // Keeps the application context rather than the caller's, because the object holds on to
        // it for every later update.
        this.context = context.getApplicationContext();
    }

    /** The first stored user, or an empty, logged-out one. */
    static UserAccountStore load(Context context) {
        UserAccountStore user = new UserAccountStore(context);
        Cursor c = context.getContentResolver().query(LoginUserContract.CONTENT_URI,
                LoginUserContract.PROJECTION_COLUMNS, null, null, null);
        if (c != null) {
            try {
                // Only the first row counts; with no rows or a null cursor the defaults are
                // returned. Columns are read by index in PROJECTION_COLUMNS order, and only a
                // stored login_state of 1 reads as logged in.
                if (c.moveToFirst()) {
                    user.userId = c.getInt(0);
                    user.userName = c.getString(1);
                    user.avatarBig = c.getString(3);
                    user.avatarSmall = c.getString(4);
                    user.loggedIn = c.getInt(5) == 1;
                    user.nickName = c.getString(7);
                }
            } finally {
                c.close();
            }
        }
        return user;
    }

    /** Replaces the stored user with this name and pictures, logged in. */
    static UserAccountStore save(Context context, String userName, String avatarBig,
            String avatarSmall) {
        ContentResolver resolver = context.getContentResolver();
        // Deleting every row first leaves the new insert as the only row, so it is the one load
        // finds first.
        resolver.delete(LoginUserContract.CONTENT_URI, null, null);
        ContentValues values = new ContentValues();
        values.put("user_name", userName);
        // The nickname starts equal to the user name until setNickName changes it.
        values.put("nick_name", userName);
        values.put("avatar_big", avatarBig);
        values.put("avatar_small", avatarSmall);
        values.put("login_state", 1);
        resolver.insert(LoginUserContract.CONTENT_URI, values);
        return load(context);
    }

    private void update(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        context.getContentResolver().update(LoginUserContract.CONTENT_URI, values, "_id = ?",
                new String[] { String.valueOf(userId) });
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        update("nick_name", nickName);
    }

    public String getAvatarBig() {
        return avatarBig;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
        update("avatar_small", avatarSmall);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
