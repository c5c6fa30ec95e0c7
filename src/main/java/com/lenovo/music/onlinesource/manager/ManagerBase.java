/*
 * Holds state shared by the managers: their context and whether cached reads are enabled.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.config.ServiceCategories;

public abstract class ManagerBase {
    public boolean cacheEnabled = ServiceCategories.cacheEnabled;
    public Context context;
}
