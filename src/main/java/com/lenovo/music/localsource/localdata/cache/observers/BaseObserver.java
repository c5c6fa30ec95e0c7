package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Root class of the different observers used to be aware of changes on the cached data.
 */

public abstract class BaseObserver extends ContentObserver {

    protected Context context;

    /**
     * The handler decides which thread onChange() runs on. Subclasses must also set context.
     */
    protected BaseObserver(Handler handler) {
        super(handler);
    }

}
