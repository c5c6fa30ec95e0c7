/*
 * Builds, once per process, a fixed, ordered table of four navigation entries, each pairing a
 * label string, an icon drawable, a target activity class and a hint flag. getInstance creates the
 * single table on its first call and returns that same table afterwards. Callers read entries
 * through getNavItems and turn one into a launch Intent with createIntent, which resolves against
 * the Context captured when the table was built.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.content.Intent;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.AllSongsActivity;
import com.lenovo.music.activity.pad.DownloadManagementActivity;
import com.lenovo.music.activity.pad.MyPlaylistsActivity;
import com.lenovo.music.activity.pad.OnlineMusicActivity;

import java.util.LinkedHashMap;

public class NavigationItems {

    /**
     * LinkedHashMap keeps insertion order, so iteration yields keys 0, 1, 2, 3 in that order, and
     * each key equals its item's id.
     */
    private final LinkedHashMap<Integer , NavItem> navItems = new LinkedHashMap<Integer , NavItem>();
    
    private Context context;
    
    private NavigationItems(Context context){
    	this.context = context;
    	
    	 navItems.put(0, new NavItem(0, R.string.nav_item_0, R.drawable.ic_navigation_item_0, AllSongsActivity.class , false));
         navItems.put(1, new NavItem(1, R.string.nav_item_2, R.drawable.ic_navigation_item_2, MyPlaylistsActivity.class, false));
         // Only this entry is created with hasHint set to true.
         navItems.put(2, new NavItem(2, R.string.nav_item_3, R.drawable.ic_navigation_item_3,DownloadManagementActivity.class,true));
         navItems.put(3, new NavItem(3, R.string.nav_item_4, R.drawable.ic_navigation_item_4,OnlineMusicActivity.class,false));
    }
    
    private static NavigationItems instance = null;
    /**
     * The Context passed on the first call is kept for the life of the singleton; contexts passed
     * on later calls are ignored.
     */
    public static synchronized NavigationItems getInstance(Context context){
        if(instance == null){
            instance = new NavigationItems(context);
        }
        return instance;
    }

    public LinkedHashMap<Integer, NavItem> getNavItems() {
        // Returns the live map, not a copy, so a change made by one caller is seen by every other.
        return navItems;
    }

    /**
     * An item of the navigation.
     */
    public final class NavItem {
        private final int id;
        private final int textResId;
        private final int iconResId;
        private final boolean hasHint;
        private final Class<?> activityClass;
        
        NavItem(int id, int text, int icon , Class<?> activity , boolean hint){
            this.id = id;
            this.textResId = text;
            this.iconResId = icon;
            this.activityClass = activity;
            this.hasHint = hint;
        }

        public int getId() {
            return id;
        }

        public int getTextResId() {
            return textResId;
        }

        public int getIconResId() {
            return iconResId;
        }       
        
        public boolean hasHint() {
            return hasHint;
        }

        public Intent createIntent() {
        	Intent intent = new Intent();
        	// NavItem is an inner class, so context here is the enclosing NavigationItems
        	// instance's field.
        	intent.setClass(context, activityClass);
        	return intent;
        }
    }
}
