package com.lenovo.music.onlinesource.oauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.LenovoIdFacade;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;

/**
 * The Lenovo account id and sign-in ticket of the account that the account part (LenovoIDApi)
 * has signed in; null while signed out. The cloud playlist server keys its lists by them.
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
        return LenovoIDApi.getUserId(context, null, null).getUserId();
    }

    public String getLenovoToken() {
        String user = LenovoIdFacade.getLoginUser(context);
        return user == null ? null : AccountStore.getInstance().getUserInfo(context, "TgtData", user);
    }
}
