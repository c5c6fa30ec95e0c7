// Stand-in for the Weibo SDK (com.weibo.sdk.android.Weibo), which no registry serves: the app key,
// redirect URL and scope of a Weibo sign-in.
package com.weibo.sdk.android;

public class Weibo {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    private Weibo(String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
        return new Weibo(appKey, redirectUrl, scope);
    }
}
