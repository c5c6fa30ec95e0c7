// Stand-in for the Weibo SDK's single sign-on (com.weibo.sdk.android.sso.SsoHandler), which no
// registry serves. There is no Weibo client on the device, so authorize starts nothing.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, Weibo weibo) {
    }

    public void authorize(WeiboAuthListener listener) {
    }

    public void authorize(WeiboAuthListener listener, String packageName) {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
