/*
 * Holds the context and the listener list shared by the local data managers. Subclasses append
 * listeners, removeListener drops one occurrence, and getListeners returns the live list itself.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.localdata.listener.DataSource.Listener;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalDataBase {
    
    protected Context mContext;
    
    protected List<Listener> listeners = new ArrayList<Listener>();
    
    public boolean removeListener(Listener listener) {
    	return listeners.remove(listener);
  	}
    
    public List<Listener> getListeners() {
    	return listeners;
    }
    
}
