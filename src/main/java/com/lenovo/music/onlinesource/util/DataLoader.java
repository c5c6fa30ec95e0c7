/*
 * Base for loaders that turn token cache state and network state into a BaseObject2 built by the
 * subclass's createResult. It reads the OAuth cache time through OnlineSourceManager and refreshes
 * the token when nothing is cached. The outcome goes into the public result field. load always
 * takes the asynchronous path, where result is written later from the token callback; loadData can
 * also run the check synchronously.
 */
package com.lenovo.music.onlinesource.util;

import android.content.Context;

import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.model.BaseObject2;

public abstract class DataLoader {

    /**
     * Stays null until updateResult runs; after an asynchronous load it can still be null when
     * load returns.
     */
    public BaseObject2 result = null;

    /**
     * Precedence: when isWork is false, the caller's errorCode is used; otherwise a missing
     * network gives -900; otherwise the result is success with -1. For example, updateResult(ctx,
     * true, 50000) with the network down yields createResult(false, -900), and the 50000 is never
     * used on the isWork-true path.
     */
    public void updateResult(Context context, boolean isWork, int errorCode) {
        if (!isWork) {
            result = createResult(false, errorCode);
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            result = createResult(false, -900);
        } else {
            result = createResult(true, -1);
        }
    }

    private boolean hasCachedData(Context context) {
        // A cache time above zero counts as having cached token data.
        return OnlineSourceManager.getInstance(context).getOAuth(context).getCacheTime() > 0L;
    }

    private void loadCache(final Context context, boolean isSync) {
        // 已有数据时直接成功，否则先刷新再判断
        if (hasCachedData(context)) {
            updateResult(context, true, 50000);
        } else {
            if (isSync) {
                // refreshSync runs on the calling thread, and the cache time is checked again
                // afterward; if it is still zero, the result is a failure with -905.
                OnlineSourceManager.getInstance(context).getOAuth(context).refreshSync();
                if (hasCachedData(context)) {
                    updateResult(context, true, 50000);
                } else {
                    updateResult(context, false, -905);
                }
            } else {
                // In the asynchronous path, result is set only inside this callback: status 0
                // means success, and any other status fails with -905.
                OnlineSourceManager.getInstance(context).getOAuth(context)
                        .refreshAsync(new TokenCallbacks.TokenListener() {
                    @Override
                    public void onTokenResult(int status) {
                        switch (status) {
                            case 0:
                                updateResult(context, true, 50000);
                                break;
                            default:
                                updateResult(context, false, -905);
                                break;
                        }
                    }
                });
            }
        }
    }

    public void loadData(final Context context, boolean isSync) {
        loadCache(context, isSync);
    }

    public void load(Context context) {
        loadData(context, false);
    }

    public abstract BaseObject2 createResult(boolean ok, int errorCode);
}
