// Stand-in for the QQ login SDK (com.tencent.tauth.Tencent), which no registry serves. There is
// no QQ client to sign in with: a session is never valid and login reports an error to its
// listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ login is not available", appId));
        return -1;
    }

    public void logout(Context context) {
    }

    public void clearCookies(Context context) {
    }
}
