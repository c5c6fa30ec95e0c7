/*
 * A Service that does nothing and rejects binding, since onBind returns null.
 */
package com.lenovo.music.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 空Service
 */
public class EmptyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
