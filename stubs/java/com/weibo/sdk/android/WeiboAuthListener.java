// Stand-in for the Weibo SDK's callback (com.weibo.sdk.android.WeiboAuthListener), which no
// registry serves. Nothing calls back here: there is no Weibo client to sign in with.
package com.weibo.sdk.android;

public interface WeiboAuthListener {
}
