package com.lenovo.music.onlinesource.oauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.LenovoIdFacade;

/**
 * The Lenovo account id and token, as the account part hands them out; the cloud playlist
 * server keys its lists by them.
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
        return LenovoIdFacade.getLoginUser(context);
    }

    public String getLenovoToken() {
        return LenovoIDApi.getStData(context, context.getPackageName());
    }
}
