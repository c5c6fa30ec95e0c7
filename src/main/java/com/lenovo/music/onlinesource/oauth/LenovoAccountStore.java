package com.lenovo.music.onlinesource.oauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.accountstore.SharedPrefsStore;

/**
 * The Lenovo account id and sign-in ticket as the account part keeps them in its store (user data
 * "LenovoUser#Userid" and "LenovoUser#TgtData"); the cloud playlist server keys its lists by them.
 */
public class LenovoAccountStore {

    private static LenovoAccountStore instance;
    private final Context context;

    private LenovoAccountStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LenovoAccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new LenovoAccountStore(context);
        }
        return instance;
    }

    public String getLenovoId() {
        return SharedPrefsStore.getUserData(context, "LenovoUser", "Userid", null);
    }

    public String getLenovoToken() {
        return SharedPrefsStore.getUserData(context, "LenovoUser", "TgtData", null);
    }
}
