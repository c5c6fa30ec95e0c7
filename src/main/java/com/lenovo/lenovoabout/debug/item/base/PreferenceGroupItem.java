/*
 * Group that lists every entry of one SharedPreferences file as a child, with the key as title and
 * the value's toString as summary.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.Map;
import java.util.Set;

public class PreferenceGroupItem extends DebugGroupItem {
    SharedPreferences preferences;
    public PreferenceGroupItem(Context context, String prefs_name) {
        super("Preference-"+prefs_name, "Preference 配置信息");
        // Mode 0 is MODE_PRIVATE. The children follow whatever order the key set of the returned
        // map yields.
        preferences = context.getSharedPreferences(prefs_name, 0);
        Map<String,?> props = preferences.getAll();
        Set<String> keys = props.keySet();
        for(String k : keys){
            Object v = props.get(k);
            addChild(k, v.toString());
        }
    }

}
