/*
 * Caches the single focus list under the "focus" namespace. The constructor registers one template
 * with no %d slot. The getter and the setter both build its key from that template with one
 * empty-string argument, then load into a fresh FocusList2 or save.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.FocusList2;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FocusCache extends CacheClient{

    public FocusCache(Context context) {
        super(context);
        this.namespace = "focus";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("FocusList", new String[] {"1"});     
    }     
    
    public FocusList2 getFocusList(Context context,Job2 job){
    	FocusList2 mFocusList = new FocusList2() ;
    	List<String> mList  = new ArrayList<String>();
    	// setFocusList adds the same single empty argument, so both methods ask buildKey for the
    	// same key.
    	mList.add("");
    	String key = buildKey("FocusList", mList);
    	LogHelper.info("FocusManager", "getFocusList key = "+ key );
    	FocusList2 focusList = (FocusList2) load(key,mFocusList,job);
    	return focusList;
    }     
    
    public void setFocusList(Context context,FocusList2 mFocusList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add("");    	
    	String key = buildKey("FocusList", mList);
    	LogHelper.info("FocusManager", "setFocusList key = "+ key );    	
    	save(key, mFocusList);
    } 
    
}
