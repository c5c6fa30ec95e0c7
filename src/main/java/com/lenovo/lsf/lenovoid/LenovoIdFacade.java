/*
 * Static entry points that forward each request to the UserAuthManager singleton and add no logic
 * of their own, so behaviour and threading come from the manager.
 */
package com.lenovo.lsf.lenovoid;

import android.content.Context;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

public class LenovoIdFacade {
    public LenovoIdFacade() {
    }

    /**
     * 初始化指定realm的认证，完成后通过inicallback回调
     */
    public static void init(final Context ctx,final String realmID,AuthCompleteListener inicallback) {
        UserAuthManager.getInstance().init(ctx, realmID,inicallback);
    }

    /**
     * 获取当前登录用户
     */
    public static String getLoginUser(final Context context) {
        return UserAuthManager.getInstance().getAccount(context);
    }

    /**
     * 获取指定st所对应的userId
     *
     * @return 返回userId
     */
    public static String getUserId(final Context context, final String st, final String realmID) {
        return UserAuthManager.getInstance().getUserId(context, st, realmID);
    }


    /**
     * 登录指定realm，结果通过callback返回
     */
    public static void login(final Context context, final String realmID, AuthResultCallback callback, final boolean forcefetch) {
        // The manager's login takes forcefetch before the callback, plus a trailing null argument.
        UserAuthManager.getInstance().login(context, realmID,forcefetch,callback,null);
    }

    public static void openSettings(Context context, String realmID) {
        UserAuthManager.getInstance().openSettings(context, realmID);
    }

    public static final String VALUE_ONE = String.valueOf(1);
    public static final String VALUE_TWO = String.valueOf(2);

    public static void registerListener(AuthReadyListener listener) {
        UserAuthManager.getInstance().setStatusListener(listener);
    }
}
