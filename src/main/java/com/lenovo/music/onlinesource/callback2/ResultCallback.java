/*
 * Callback interface that delivers one UserInfo result through onResult.
 */
package com.lenovo.music.onlinesource.callback2;

import com.lenovo.music.onlinesource.model.UserInfo;

public interface ResultCallback {
    public void onResult(UserInfo result);
}
